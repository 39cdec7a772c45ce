// Stand-in for Google Mobile Ads' AdListener, not the real SDK: told when an ad fails to load.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only this callback here; the real AdListener also has onAdLoaded.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
