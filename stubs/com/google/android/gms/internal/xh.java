// Stand-in for Play Services' parcel helper, not the real SDK: reads a Parcelable written after a
// presence flag (0 = null).
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class xh {
   public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
      return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
   }
}
