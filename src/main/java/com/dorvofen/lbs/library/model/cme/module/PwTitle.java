/*
 * Heading module that holds a title and a subtitle.
 */
package com.dorvofen.lbs.library.model.cme.module;

public class PwTitle extends PwModule {

    private String title;
    private String subTitle;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
