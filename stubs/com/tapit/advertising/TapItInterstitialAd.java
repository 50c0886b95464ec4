package com.tapit.advertising;

/**
 * Stand-in for the TapIt interstitial: no ad is available, so showing it does nothing.
 */
public final class TapItInterstitialAd {
    TapItInterstitialAd() {
    }

    public void show() {
    }
}
