// Stand-in for Play Services' OnSuccessListener, not the real SDK: handed the result of a successful task.
package com.google.android.gms.b;

public interface b_2<TResult> {
    void a(TResult result);
}
