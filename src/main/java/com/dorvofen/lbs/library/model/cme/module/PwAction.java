/*
 * Call-to-action module: a title, a description, a button label and the url the button leads to.
 */
package com.dorvofen.lbs.library.model.cme.module;

public class PwAction extends PwModule {

    private String title;
    private String description;
    private String buttonTitle;
    private String actionUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
