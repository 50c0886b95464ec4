package com.tapit.advertising;

import android.content.Context;

/**
 * Stand-in for the TapIt ad SDK entry point: no ad service is reached, every request answers that
 * no ad is available.
 */
public final class TapItAdvertising {
    private static final TapItAdvertising INSTANCE = new TapItAdvertising();

    public static TapItAdvertising get() {
        return INSTANCE;
    }

    public TapItAdRequest.Builder getAdRequestBuilder(String zoneId) {
        return new TapItAdRequest.Builder(zoneId);
    }

    public TapItInterstitialAd getInterstitialAd(Context context, TapItAdRequest request) {
        return new TapItInterstitialAd();
    }
}
