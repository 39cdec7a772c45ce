// Stand-in for Play Services' RuntimeExecutionException, not the real SDK: wraps a failed task's exception.
package com.google.android.gms.b;

public class c_2 extends RuntimeException {
    public c_2(Throwable cause) {
        super(cause);
    }
}
