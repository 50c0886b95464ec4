package com.dorvofen.lbs.library.util;

import android.content.Context;
import android.view.View;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.database.DataStore;
import com.dorvofen.lbs.library.model.cme.PwAdConfig;
import com.tapit.advertising.TapItAdRequest;
import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItBannerAdView;
import com.tapit.advertising.TapItInterstitialAd;

import java.util.HashMap;
import java.util.List;

/**
 * Looks up ad configs by ad type and decides per call whether each should be shown. Per-type
 * wrappers are cached so that display-interval countdowns carry over between calls.
 */
public class AdvertisingUtils
{
    public static final String AD_TYPE_SINGLE_VENUE_SPLASH_SCREEN_INTERSTITIAL = "singleVenueSplashScreenInterstitial";

    public static final String AD_TYPE_NAVIGATION_TOGGLE_INTERSTITIAL = "navigationToggleInterstitial";
    public static final String AD_TYPE_MENU_ITEM_CLICK_INTERSTITIAL = "menuItemClickInterstitial";

    public static final String AD_TYPE_POI_LIST_BANNER = "poiListBanner";
    public static final String AD_TYPE_POI_DETAIL_CARD_BANNER = "poiDetailCardBanner";
    public static final String AD_TYPE_POI_CLICK_INTERSTITIAL = "poiClickInterstitial";

    private static final String TAG = AdvertisingUtils.class.getSimpleName();
    /**
     * This is keyed by ad type and filled only when a matching config is found. Entries are never
     * removed, so a type's countdown lasts as long as the class does. Types with no match are not
     * cached, so they reread the list on every call.
     */
    private static HashMap<String, AdConfigWrapper> mCheckedCache = new HashMap<>(8);

    /**
     * Returns the config to show, or null when the type is unknown, disabled, or its interval has
     * not yet come round. A null type throws IllegalArgumentException.
     */
    public static PwAdConfig getAd(Context context, String adType)
    {
        PwAdConfig adToShow = null;

        if (adType == null)
            throw new IllegalArgumentException("Ad Type cannot be null");

        AdConfigWrapper configWrapper = mCheckedCache.get(adType);

        // Check the cache.  If we haven't seen this adType then search the entire list
        if (configWrapper == null)
        {
            List<PwAdConfig> adList = DataStore.getAdConfigList(context);
            // Iterate through the entire list looking at the ad type until we find
            // the ad type that matches the one we have
            if (adList != null && !adList.isEmpty())
            {
                for (PwAdConfig adConfig : adList)
                {
                    // The first config with a matching type wins, and any later duplicates are
                    // ignored.
                    if (adConfig.getAdType().equals(adType))
                    {
                        // Wrap the ad config object for easy tracking
                        AdConfigWrapper newConfigWrapper = new AdConfigWrapper(adConfig);
                        // Add this to the list of ads in which we've seen
                        mCheckedCache.put(adType, newConfigWrapper);
                        // The first lookup also counts as a display attempt. With an interval of
                        // 1, the ad shows on the very first call.
                        if (newConfigWrapper.shouldShow())
                        {
                            adToShow = adConfig;
                        }
                        break;
                    }
                }
            }
        }
        else
        {
            if (configWrapper.shouldShow())
            {
                // show it
                adToShow = configWrapper.adConfig;
            }
        }
        return adToShow;
    }

    public static void showInterstitialAd(Context context, String adType)
    {
        PwAdConfig specificAd = getAd(context, adType);
        if (specificAd != null)
        {
            TapItAdRequest request = getRequest(context, specificAd);

            TapItInterstitialAd interstitialAd = TapItAdvertising.get().getInterstitialAd(context, request);
            interstitialAd.show();
        }
    }

    public static void showBannerAd(final Context context, String adType, TapItBannerAdView banner)
    {
        final PwAdConfig specificAd = getAd(context, adType);
        // The banner stays hidden until an ad actually arrives. With no config, or on a load
        // error, it remains GONE.
        banner.setVisibility(View.GONE);
        if(specificAd != null)
        {
            TapItAdRequest request = getRequest(context, specificAd);
            banner.setListener(new TapItBannerAdView.BannerAdListener() {
                @Override
                public void onReceiveBannerAd(TapItBannerAdView tapItBannerAdView) {
                    tapItBannerAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdError(TapItBannerAdView tapItBannerAdView, String s) {

                }

                @Override
                public void onBannerAdFullscreen(TapItBannerAdView tapItBannerAdView) {

                }

                @Override
                public void onBannerAdDismissFullscreen(TapItBannerAdView tapItBannerAdView) {

                }

                @Override
                public void onBannerAdLeaveApplication(TapItBannerAdView tapItBannerAdView) {

                }
            });
            banner.startRequestingAds(request);
        }
    }

    private static TapItAdRequest getRequest(Context context, PwAdConfig specificAd) {
        // The tablet flag picks which zone id of the config is requested.
        boolean isTablet = context.getResources().getBoolean(R.bool.lbs_is_tablet);
        int zoneId = specificAd.getZoneId(isTablet);
        return TapItAdvertising.get().getAdRequestBuilder(String.valueOf(zoneId)).setTestMode(false).getPwAdRequest();
    }

    /**
     * Holds a config and its countdown to the next interstitial display.
     */
    private static class AdConfigWrapper
    {
        public PwAdConfig adConfig;
        private int counter;

        private AdConfigWrapper(PwAdConfig adConfig)
        {
            // The countdown starts at the full interval. For example, an interval of 3 shows on
            // calls 3, 6, 9 and so on.
            counter = adConfig.getDisplayInterval();
            this.adConfig = adConfig;
        }

        boolean shouldShow()
        {
            boolean shouldShow = false;
            if (adConfig.isEnabled() )
            {
                // Banner ads are not controlled by the display interval, so we always show and always return true.
                if(adConfig.isBannerAd())
                {
                    shouldShow = true;
                }
                else
                {
                    // Only enabled, non-banner ads reach this point, so disabled and banner ads
                    // never change the counter.
                    counter--;
                    // The counter has hit the display interval.  We're going to show it here and reset
                    // the counter
                    if (counter <= 0)
                    {
                        shouldShow = true;
                        // We update the counter.  The counter may be negative at this point
                        // so we have to add the negative offset to what the new counter value
                        // should be.
                        // Example with interval 3: the counter goes 3, 2, 1, 0, shows, then resets
                        // to 0 + 3 = 3. With an interval of 0 or less, nothing is added, the
                        // counter keeps falling, and the ad shows on every call.
                        counter = counter + Math.max(adConfig.getDisplayInterval(), 0);
                    }
                }
            }

            return shouldShow;
        }
    }
}
