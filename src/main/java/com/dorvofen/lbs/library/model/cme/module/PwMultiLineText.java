/*
 * Text module: the text and a flag for whether it can be collapsed.
 */
package com.dorvofen.lbs.library.model.cme.module;

public class PwMultiLineText extends PwModule {

    private boolean collapsible;
    private String text;

    public boolean isCollapsible() {
        return collapsible;
    }

    public String getText() {
        return text;
    }
}
