// Stand-in for the Google Mobile Ads SDK (no registry here serves it).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /**
     * Every load ends here: the stand-in has no ads, so it answers no fill on the main thread, as a
     * finished network load would, to the listener set by then.
     */
    static void failLater(java.util.function.Supplier<AdListener> listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }
}
