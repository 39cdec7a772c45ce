// Stand-in for Play Services' task listener queue, not the real SDK: entries wait until a flush with the
// completed task, and each entry is run once.
package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

final class l<TResult> {
    interface Entry<TResult> {
        void a(d_2<TResult> task);
    }

    private final Queue<Entry<TResult>> a = new ArrayDeque<>();

    final void a(Entry<TResult> entry) {
        synchronized(this.a) {
            this.a.add(entry);
        }
    }

    final void a(d_2<TResult> task) {
        while(true) {
            Entry<TResult> entry;
            synchronized(this.a) {
                entry = this.a.poll();
            }
            if(entry == null) {
                return;
            }
            entry.a(task);
        }
    }
}
