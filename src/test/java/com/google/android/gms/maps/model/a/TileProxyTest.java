/*
 * Tests b_2.a over Binder. A local Binder plays the remote side: it reads the call's three ints
 * and answers with a Tile whose bytes echo what it got. The assertions therefore check the
 * interface token, the order the arguments were written in, and that the reply is read back as a
 * Tile.
 */
package com.google.android.gms.maps.model.a;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.maps.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TileProxyTest {

    /** The proxy sends x, y, zoom under its descriptor and returns the Tile read back. */
    @Test
    public void fetchesTileThroughBinder() throws Exception {
        final String descriptor = "com.google.android.gms.maps.model.internal.ITileProviderDelegate";
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws if the caller wrote a different interface token first, so the call has to
                // open with this descriptor.
                data.enforceInterface(descriptor);
                int x = data.readInt();
                int y = data.readInt();
                int zoom = data.readInt();
                // The status header comes first, then 1 to mark a present parcelable, then the
                // Tile itself.
                reply.writeNoException();
                reply.writeInt(1);
                // The bytes echo the transaction code and the three ints. The expected {1, 3, 5,
                // 7} needs code 1, which is Binder.FIRST_CALL_TRANSACTION, and x, y, zoom written
                // in that order.
                new Tile(256, 256, new byte[]{(byte) code, (byte) x, (byte) y, (byte) zoom}).writeToParcel(reply, 0);
                return true;
            }
        };
        Tile tile = new b_2(remote).a(3, 5, 7);
        assertEquals(256, tile.width);
        assertArrayEquals(new byte[]{1, 3, 5, 7}, tile.data);
    }
}
