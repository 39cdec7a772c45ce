// Stand-in for the Maps SDK's Tile, not the real SDK: a map tile's pixel size and image bytes.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Tile implements Parcelable {
   public final int width;
   public final int height;
   public final byte[] data;

   public Tile(int width, int height, byte[] data) {
      this.width = width;
      this.height = height;
      this.data = data;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      // Writes plain consecutive fields, whereas the Maps SDK's Tile writes a safe-parcel layout
      // with field headers.
      out.writeInt(this.width);
      out.writeInt(this.height);
      out.writeByteArray(this.data);
   }

   public static final Creator<Tile> CREATOR = new Creator<Tile>() {
      @Override
      public Tile createFromParcel(Parcel in) {
         return new Tile(in.readInt(), in.readInt(), in.createByteArray());
      }

      @Override
      public Tile[] newArray(int size) {
         return new Tile[size];
      }
   };
}
