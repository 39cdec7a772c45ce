// Stand-in for Fabric, not the real SDK: with() initialises the given kits once and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            for (Kit kit : kits) {
                // Runs synchronously here, while real Fabric initialises kits in background tasks.
                kit.initialize(context.getApplicationContext());
            }
            singleton = new Fabric();
        }
        return singleton;
    }
}
