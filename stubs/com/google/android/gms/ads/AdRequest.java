// Stand-in for Google Mobile Ads' AdRequest, not the real SDK: an empty request.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code a load reports when no ad fills it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * No options, unlike the real Builder.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
