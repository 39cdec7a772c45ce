// Stand-in for Play Services' binder proxy base, not the real SDK: r_ starts a request under the
// descriptor, a transacts it and returns the reply once its exception header is read.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class xf implements IInterface {
   private final IBinder a;
   private final String b;

   protected xf(IBinder binder, String descriptor) {
      this.a = binder;
      this.b = descriptor;
   }

   @Override
   public IBinder asBinder() {
      return this.a;
   }

   protected final Parcel r_() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(this.b);
      return data;
   }

   protected final Parcel a(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();
      try {
         this.a.transact(code, data, reply, 0);
         reply.readException();
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }
      return reply;
   }
}
