/*
 * A content entry that carries a date, which it uses to order entries and as a section header. The
 * date travels in the parcel as epoch milliseconds, placed after the PwContent fields.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.lbs.library.util.Utils;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class PwDateContent extends PwContent {

    /**
     * Puts null entries and entries without a date first, then orders dated entries by ascending
     * date. For example, an undated entry compared with a dated one gives -1, and two undated
     * entries give 0.
     */
    public static final Comparator<PwDateContent> DESCENDING_START_DATE_COMPARATOR = new Comparator<PwDateContent>() {
        public int compare(PwDateContent lhs, PwDateContent rhs) {
            final boolean lhsExists = lhs != null && lhs.date != null;
            final boolean rhsExists = rhs != null && rhs.date != null;
            if (lhsExists && !rhsExists) {
                return 1;
            } else if (!lhsExists && rhsExists) {
                return -1;
            } else if (!lhsExists) {
                return 0;
            } else {
                return lhs.date.compareTo(rhs.date);
            }
        }
    };


    public Date date;

    public final static Parcelable.Creator<PwDateContent> CREATOR = new Parcelable.Creator<PwDateContent>() {
        public PwDateContent createFromParcel(Parcel source) {
            return new PwDateContent(source);
        }

        public PwDateContent[] newArray(int size) {
            return new PwDateContent[size];
        }
    };

    public PwDateContent() {

    }

    /**
     * Rebuilds date from the stored milliseconds through a Calendar, so date is never null after
     * unparcelling.
     */
    public PwDateContent(Parcel in) {
        super(in);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(in.readLong());
        date = calendar.getTime();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Uses date as the section header, formatted with Utils.SIMPLE_DATE_FORMAT.
     */
    @Override
    public String getSectionHeader() {
        return Utils.SIMPLE_DATE_FORMAT.format(date);
    }

    /**
     * Writes date as milliseconds after the PwContent fields. date must be non-null here, because
     * getTime is called on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(date.getTime());
    }
}
