// Stand-in for the Mobile Ads SDK's logger, not the real SDK: b logs a warning.
package com.google.android.gms.internal;

import android.util.Log;

public final class jm {
   public static void b(String message, Throwable throwable) {
      Log.w("Ads", message, throwable);
   }
}
