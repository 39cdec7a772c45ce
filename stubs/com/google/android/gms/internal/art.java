// Stand-in for the Mobile Ads SDK's class marker annotation, not the real SDK: marks nothing at run time.
package com.google.android.gms.internal;

public @interface art {
}
