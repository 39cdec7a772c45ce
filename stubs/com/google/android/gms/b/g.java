// Stand-in for Play Services' completion-listener entry, not the real SDK: hands the finished task to
// its a_2 on the executor.
package com.google.android.gms.b;

import java.util.concurrent.Executor;

final class g<TResult> implements l.Entry<TResult> {
    private final Executor a;
    private final a_2<TResult> b;

    g(Executor executor, a_2<TResult> listener) {
        this.a = executor;
        this.b = listener;
    }

    @Override
    public final void a(final d_2<TResult> task) {
        this.a.execute(new Runnable() {
            @Override
            public void run() {
                g.this.b.a(task);
            }
        });
    }
}
