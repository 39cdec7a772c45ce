// Stand-in for Fabric's Kit, not the real SDK: a component that Fabric.with initialises.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    void initialize(Context context) {
        // Only stores the context; a real Kit also starts background initialisation.
        this.context = context;
    }
}
