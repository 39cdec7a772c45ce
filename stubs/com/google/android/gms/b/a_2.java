// Stand-in for Play Services' OnCompleteListener, not the real SDK: told of the finished task.
package com.google.android.gms.b;

public interface a_2<TResult> {
    void a(d_2<TResult> task);
}
