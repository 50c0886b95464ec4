/*
 * Event that carries a page title and a url for a web view.
 */
package com.dorvofen.lbs.library.event;

/**
 * Asks the hosting activity to open a url in a web view, under the given title.
 */
public class WebRequestEvent {

    private String title;
    private String url;

    public WebRequestEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
