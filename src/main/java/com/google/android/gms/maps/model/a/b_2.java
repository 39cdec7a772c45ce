package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.xf;
import com.google.android.gms.internal.xh;
import com.google.android.gms.maps.model.Tile;

/**
 * Binder proxy; the descriptor string must match the remote interface exactly or the call is
 * rejected.
 */
public final class b_2 extends xf implements c_2 {
    b_2(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }

    @Override
    public final Tile a(int x, int y, int zoom) throws RemoteException {
        Parcel data = this.r_();
        // The order x, y, zoom and the transaction code 1 must match what the remote side reads.
        data.writeInt(x);
        data.writeInt(y);
        data.writeInt(zoom);
        Parcel reply = this.a(1, data);
        Tile tile = xh.a(reply, Tile.CREATOR);
        // The reply is recycled only after the Tile has been read from it.
        reply.recycle();
        return tile;
    }
}
