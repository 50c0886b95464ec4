/*
 * Shows a start date, optionally with an end date, as one text. Each setter stores its date,
 * recomputes whether the two dates fall on the same calendar day and rebuilds the text through
 * setText(), so the dates may be set in either order. The same-day flag and the temporal-range
 * flag together choose which layout setText() writes.
 */
package com.dorvofen.lbs.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvofen.lbs.library.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class DateTextView extends TextView {

	private Date mStartDate;
	private Date mEndDate;
	
	private boolean mIsSameDay;
	/**
	 * Whether times of day are written beside the dates. It starts true in init and is read only
	 * when setText() runs, so a change shows at the next setStartDate or setEndDate call.
	 */
	private boolean mShowTemporalRange;
	
	public DateTextView(Context context) {
		super(context);
		init(context, null);
	}

	public DateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	 private void init(Context context, AttributeSet attrs){
		mShowTemporalRange = true;
	 }
	 
	 public void setStartDate(Date startDate) {
		 mStartDate = startDate;
		 mIsSameDay = isSameDay(mStartDate, mEndDate);
		 setText();
	 }
	 
	 public void setEndDate(Date endDate) {
		 mEndDate = endDate;
		 mIsSameDay = isSameDay(mStartDate, mEndDate);
		 setText();
	 }
	 
	 /**
	  * Compares calendar year and day of year in the default time zone, so 23:59 and 00:01 the
	  * next morning count as different days. A null date on either side gives false, and setText()
	  * then treats the range as one with no end date or as a different-days range.
	  */
	 public static boolean isSameDay(Date date1, Date date2) {
		 boolean rv = true;
		 if (date1 != null && date2 != null) {
			 Calendar cal1 = Calendar.getInstance();
			 Calendar cal2 = Calendar.getInstance();
			 cal1.setTime(date1);
			 cal2.setTime(date2);
			 rv = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
					 cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
			 
		 } else {
			 rv = false;
		 }
		 return rv;
	 }
	 
	 /**
	  * With no start date the text is cleared. With no end date the text is "date,time". On the
	  * same day it is "date,start - end". On different days it is "From:
	  * date,time" and "To: date,time" on two lines.
	  */
	 private void setText() {
		 StringBuffer description = new StringBuffer();
		 
		 if(mStartDate != null) {
			 // Different-day ranges skip this plain date because the From/To branch writes both
			 // dates itself.
			 if(mIsSameDay || mEndDate == null){
				 description.append(Utils.SIMPLE_DATE_FORMAT.format(mStartDate));
			 } 
			 
			 // With the range flag off, each branch drops its times; two different days then give
			 // just "From: date" and "To: date".
			 if(mEndDate == null && mShowTemporalRange){
				 description.append(",").
	                    append(Utils.TIME_OF_DAY_FORMAT.format(mStartDate).toLowerCase()); 
			 } else if (mIsSameDay
					 && mShowTemporalRange){
				 description.append(",").
				 	append(Utils.TIME_OF_DAY_FORMAT.format(mStartDate).toLowerCase()).
				 	append(" - ").
				 	append(Utils.TIME_OF_DAY_FORMAT.format(mEndDate).toLowerCase()) ;   
			 } else if (mEndDate != null) {
				 description.append("From: ").
				 	append(Utils.SIMPLE_DATE_FORMAT.format(mStartDate));
				 
				 if(mShowTemporalRange) {
					 description.append(",").
				 		append(Utils.TIME_OF_DAY_FORMAT.format(mStartDate).toLowerCase());
				 }
				 
				 description.append("\nTo: ").
				 	append(Utils.SIMPLE_DATE_FORMAT.format(mEndDate));
				 
				 if(mShowTemporalRange){
					 description.append(",").
					 	append(Utils.TIME_OF_DAY_FORMAT.format(mEndDate).toLowerCase());
				 }
			 }
		 }
		 setText(description.toString());
	 }

	public boolean isShowTemporalRange() {
		return mShowTemporalRange;
	}

	public void setShowTemporalRange(boolean showTemporalRange) {
		this.mShowTemporalRange = showTemporalRange;
	}

	/**
	 * Returns the value cached by the last setter call; it is not recomputed here.
	 */
	public boolean isSameDay() {
		return mIsSameDay;
	}
}
