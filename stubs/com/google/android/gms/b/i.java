// Stand-in for Play Services' success-listener entry, not the real SDK: for a successful task, runs j on
// the executor, which hands the result to c.
package com.google.android.gms.b;

import java.util.concurrent.Executor;

final class i<TResult> implements l.Entry<TResult> {
    private final Executor a;
    final Object b = new Object();
    b_2<? super TResult> c;

    i(Executor executor, b_2<? super TResult> listener) {
        this.a = executor;
        this.c = listener;
    }

    @Override
    public final void a(d_2<TResult> task) {
        if(task.a()) {
            this.a.execute(new j(this, task));
        }
    }
}
