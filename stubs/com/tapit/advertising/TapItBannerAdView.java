package com.tapit.advertising;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the TapIt banner view: an empty frame whose requests answer that no ad is
 * available.
 */
public class TapItBannerAdView extends FrameLayout {
    public static final String NO_AD_AVAILABLE = "No ad available";

    private BannerAdListener mListener;

    public TapItBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BannerAdListener listener) {
        mListener = listener;
    }

    /**
     * TapIt fetches a banner from its ad service; this sends nothing and reports NO_AD_AVAILABLE
     * straight away, on the calling thread, and only if a listener was set first.
     */
    public void startRequestingAds(TapItAdRequest request) {
        if (mListener != null) {
            mListener.onBannerAdError(this, NO_AD_AVAILABLE);
        }
    }

    public interface BannerAdListener {
        void onReceiveBannerAd(TapItBannerAdView view);

        void onBannerAdError(TapItBannerAdView view, String error);

        void onBannerAdFullscreen(TapItBannerAdView view);

        void onBannerAdDismissFullscreen(TapItBannerAdView view);

        void onBannerAdLeaveApplication(TapItBannerAdView view);
    }
}
