/*
 * Module that holds one banner image url.
 */
package com.dorvofen.lbs.library.model.cme.module;

public class PwBannerImage extends PwModule {

    private String bannerImageUrl;

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }
}
