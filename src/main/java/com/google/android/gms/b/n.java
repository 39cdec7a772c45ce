package com.google.android.gms.b;

import com.google.android.gms.common.internal.ab;

import java.util.concurrent.Executor;

/**
 * Task state guarded by lock a: c marks completion, d holds the result and e the failure; at most
 * one completion is accepted.
 */
final class n<TResult> extends d_2<TResult> {
    private final Object a = new Object();
    private final l<TResult> b = new l<>();
    private boolean c;
    private TResult d;
    private Exception e;

    n() {
    }

    private final void d() {
        ab.a(this.c, "Task is not yet complete");
    }

    private final void e() {
        ab.a(!this.c, "Task is already complete");
    }

    /**
     * Checks completion under the lock but calls b outside it, so a listener added after
     * completion is handed on straight away.
     */
    private final void f() {
        synchronized(this.a) {
            if(!this.c) {
                return;
            }
        }

        this.b.a(this);
    }

    @Override
    public final d_2<TResult> a(a_2<TResult> listener) {
        return this.a(f.a, listener);
    }

    @Override
    public final d_2<TResult> a(b_2<? super TResult> listener) {
        return this.a(f.a, listener);
    }

    @Override
    public final d_2<TResult> a(Executor executor, a_2<TResult> listener) {
        // Registering a listener on a finished task still reaches b, through f.
        this.b.a(new g(executor, listener));
        this.f();
        return this;
    }

    public final d_2<TResult> a(Executor executor, b_2<? super TResult> listener) {
        this.b.a(new i(executor, listener));
        this.f();
        return this;
    }

    /**
     * Completion calls e() inside the lock before setting c, so a second completion is refused
     * there rather than overwriting the result.
     */
    public final void a(Exception exception) {
        ab.a(exception, "Exception must not be null");
        synchronized(this.a) {
            this.e();
            this.c = true;
            this.e = exception;
        }

        this.b.a(this);
    }

    /**
     * A null result is accepted; a() is then still true.
     */
    public final void a(TResult result) {
        synchronized(this.a) {
            this.e();
            this.c = true;
            this.d = result;
        }

        this.b.a(this);
    }

    @Override
    public final boolean a() {
        synchronized(this.a) {
            // True only for a completed task with no exception.
            return this.c && this.e == null;
        }
    }

    @Override
    public final TResult b() {
        synchronized(this.a) {
            // Reading before completion is refused; a stored failure is thrown inside a c_2
            // instead of returning d.
            this.d();
            if(this.e != null) {
                throw new c_2(this.e);
            } else {
                return this.d;
            }
        }
    }

    /**
     * Checks c itself, so failing an already completed task returns false and leaves the first
     * outcome unchanged.
     */
    public final boolean b(Exception exception) {
        ab.a(exception, "Exception must not be null");
        synchronized(this.a) {
            if(this.c) {
                return false;
            } else {
                this.c = true;
                this.e = exception;
            }
        }

        this.b.a(this);
        return true;
    }

    @Override
    public final Exception c() {
        synchronized(this.a) {
            return this.e;
        }
    }
}
