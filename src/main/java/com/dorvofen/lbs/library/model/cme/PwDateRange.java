/*
 * Date-range module of a content page: a flag for whether to show the range, plus its start and
 * end kept as unparsed strings.
 */
package com.dorvofen.lbs.library.model.cme;

import com.dorvofen.lbs.library.model.cme.module.PwModule;

/**
 * The class has no setters, so its values come only from whatever fills the fields directly.
 */
public class PwDateRange extends PwModule {

    private boolean showTemporalRange;
    private String startDateTime;
    private String endDateTime;

    public boolean isShowTemporalRange() {
        return showTemporalRange;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }
}
