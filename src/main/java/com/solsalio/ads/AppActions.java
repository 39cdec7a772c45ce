/*
 * Only a container for the nested listener, which receives the tapped app's package name.
 */
package com.solsalio.ads;

/**
 * Callbacks for taps on promoted apps.
 */
public class AppActions {

    public interface OnAppClickListener {
        void onAppClick(String packageName);
    }
}
