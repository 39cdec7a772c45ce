package com.google.android.gms.b;

/**
 * Producer side of a task: the creator completes the n it holds, and consumers get it through a().
 */
public class e<TResult> {
    private final n<TResult> a = new n<>();

    public e() {
    }

    public d_2<TResult> a() {
        return this.a;
    }

    public void a(Exception exception) {
        this.a.a(exception);
    }

    public void a(TResult result) {
        this.a.a(result);
    }

    /**
     * Returns false instead of throwing when the task is already complete.
     */
    public boolean b(Exception exception) {
        return this.a.b(exception);
    }
}
