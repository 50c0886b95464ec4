/*
 * Autocomplete field that filters on every change, including with empty text. It opens its
 * suggestion list whenever it gains focus, and swapText lets code set the text without triggering
 * suggestions.
 */
package com.dorvofen.lbs.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that lists its suggestions as soon as it gets focus, even when empty.
 */
public class InstantAutoCompleteTextView extends AutoCompleteTextView {

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering normally waits for a minimum number of typed characters, and returning true
        // removes that limit even for zero.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Opens suggestions only when focus is gained, an adapter is set and the window is
        // visible, so no popup is opened for a hidden window.
        if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            // Refilters with the current text before showing, so the list matches what is already
            // typed. The 0 is the key code argument.
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    /**
     * Replaces the text without filtering, so no suggestions pop up.
     */
    public void swapText(CharSequence text) {
        // The false argument turns off filtering for this change.
        setText(text, false);
    }
}
