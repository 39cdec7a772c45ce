// Stand-in for Play Services' Preconditions, not the real SDK: state and null checks.
package com.google.android.gms.common.internal;

public final class ab {
    public static void a(boolean expression, Object message) {
        if(!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static <T> T a(T reference, Object message) {
        if(reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
