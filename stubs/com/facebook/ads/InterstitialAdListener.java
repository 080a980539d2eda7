// Stand-in for the ad network's interstitial listener, which is not rebuilt here: the callbacks that
// the app implements.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
