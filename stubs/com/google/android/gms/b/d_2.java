// Stand-in for Play Services' Task (com.google.android.gms.b.d_2), not the real SDK: the methods its
// one implementation n overrides.
package com.google.android.gms.b;

import java.util.concurrent.Executor;

public abstract class d_2<TResult> {
    public abstract d_2<TResult> a(a_2<TResult> listener);

    public abstract d_2<TResult> a(b_2<? super TResult> listener);

    public abstract d_2<TResult> a(Executor executor, a_2<TResult> listener);

    /** True once the task completed without an exception. */
    public abstract boolean a();

    /** The result; throws c_2 around the failure of a failed task. */
    public abstract TResult b();

    public abstract Exception c();
}
