package com.google.android.gms.b;

final class j implements Runnable {
    private i b;
    private d_2 a;

    j(i wrapper, d_2 task) {
        this.b = wrapper;
        this.a = task;
    }

    @Override
    public final void run() {
        // Locks on the wrapper's field b and calls field c only if it is still set when the lock
        // is held.
        synchronized(this.b.b) {
            if(this.b.c != null) {
                this.b.c.a(this.a.b());
            }

        }
    }
}
