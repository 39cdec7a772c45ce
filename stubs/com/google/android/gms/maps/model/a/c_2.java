// Stand-in for the Maps SDK's ITileProviderDelegate, not the real SDK: fetches the tile at x, y, zoom.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public interface c_2 extends IInterface {
   Tile a(int x, int y, int zoom) throws RemoteException;
}
