// Stand-in for the Google Mobile Ads SDK (no registry here serves it); its ads never fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Does nothing, unlike the real SDK.
     */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
