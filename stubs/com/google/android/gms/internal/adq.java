// Stand-in for the Mobile Ads SDK's ad view delegate, not the real SDK: holds the listener, sizes and ad unit id.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class adq {
   private AdListener a;
   private AdSize[] b;
   private String c;

   public final AdListener b() {
      return this.a;
   }

   public final AdSize c() {
      return this.b == null ? null : this.b[0];
   }

   public final String e() {
      return this.c;
   }

   public final void a(AdListener listener) {
      this.a = listener;
   }

   public final void a(AdSize[] sizes) {
      this.b = sizes;
   }

   public final void a(String adUnitId) {
      this.c = adUnitId;
   }
}
