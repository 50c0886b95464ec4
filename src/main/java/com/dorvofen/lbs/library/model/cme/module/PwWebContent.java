/*
 * Module that holds a title and a web content url.
 */
package com.dorvofen.lbs.library.model.cme.module;

public class PwWebContent extends PwModule {

    private String title;
    private String webContentUrl;

    public String getTitle() {
        return title;
    }

    public String getWebContentUrl() {
        return webContentUrl;
    }
}
