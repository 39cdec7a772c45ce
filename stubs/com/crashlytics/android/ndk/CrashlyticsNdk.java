// Stand-in for Crashlytics NDK, not the real SDK: a Fabric kit that reports nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
