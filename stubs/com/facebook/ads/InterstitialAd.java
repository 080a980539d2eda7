// Stand-in for the ad network's interstitial, which is not rebuilt here: it never loads, so it is
// never ready and never shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /**
     * Always false here, unlike the library, which returns true once an ad has loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void destroy() {
    }
}
