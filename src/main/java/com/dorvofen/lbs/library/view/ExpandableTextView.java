/*
 * Draws a text view that a click toggles between a collapsed line count and all its lines, with a
 * chevron and a divider drawn in a strip added below the text. onMeasure adds the strip's height,
 * and onDraw records the collapsed line count on its first pass. onDraw paints the arrow only when
 * the text has five or more lines, and setCollapsed animates the line properties. The collapsed
 * and collapsible flags survive rotation through SavedState, and restoring replays any change
 * through setCollapsed.
 */
package com.dorvofen.lbs.library.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that can optionally be collapsed/expanded if it exceeds this number of lines. Expanding and collapsing can be toggled
 * by clicking on the text area.
 */
public class ExpandableTextView extends TextView {
	
	/**
	 * Starts true, so the first click expands. The arrow points down while this is true and up
	 * while it is false.
	 */
	private boolean mIsCollapsed;
	private boolean mIsCollapsible;
	/**
	 * A value of -1 means the count is not yet known. The first onDraw replaces it with the drawn
	 * line count, and collapsing animates back to that count.
	 */
	private int mCollapsibleMaxLines;
	
	private int mSelectorHeight;
	private int mDividerHeight;
	
	private final Paint mDividerPaint = new Paint();
	private final Paint mArrowPaint = new Paint();
	private final Path  mArrowPath = new Path();
	
	private static final int ARROW_HEIGHT = 17;
	private static final int ARROW_WIDTH  = 34;
	
	private static final float ARROW_HALF_WIDTH = ARROW_WIDTH / 2f;
	
	private static final int ARROW_PADDING = 7;
	
	public ExpandableTextView(Context context) {
		super(context);
		init();
	}
	
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
    private void init() {
    	mDividerHeight = 2;
    	
    	mDividerPaint.setColor(Color.argb(255, 215, 215, 215));
    	mDividerPaint.setStyle(Paint.Style.STROKE);
    	mDividerPaint.setStrokeWidth(mDividerHeight);
    	
    	mArrowPaint.setColor(Color.argb(255, 170, 170, 170));
    	mArrowPaint.setStyle(Paint.Style.STROKE);
    	mArrowPaint.setStrokeJoin(Paint.Join.ROUND);
    	mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
    	mArrowPaint.setPathEffect(new CornerPathEffect(1));
    	mArrowPaint.setAntiAlias(true);
    	mArrowPaint.setStrokeWidth(3f);
    	
    	// 2 + 17 + 7 * 2 = 33 px, made up of the divider, the arrow and the padding above and
    	// below the arrow.
    	mSelectorHeight = mDividerHeight + ARROW_HEIGHT + ARROW_PADDING * 2;
    	
    	mIsCollapsible = true;
    	mIsCollapsed = true;
    	mCollapsibleMaxLines = -1;
    	
    	// A caller that sets its own click listener replaces this one, and clicks then no longer
    	// toggle.
    	setOnClickListener(onClickListener);
    	
    	setEllipsize(TextUtils.TruncateAt.END);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	//This must be set to the collapsed length so that its animations go the right direction
    	if (mCollapsibleMaxLines == -1) {
    		// This is measured only once, so later text changes keep the first drawn count as the
    		// collapsed size.
    		mCollapsibleMaxLines = getDrawnLineCount();
    	}
    	
    	if (isCollapsible() && getLineCount() >= 5) {
    		int viewHeight = this.getMeasuredHeight();
	        
	        int viewWidth = this.getMeasuredWidth();
	        
	        final int hPadding = 14;
	        
	        int hPos = viewWidth - ARROW_WIDTH - hPadding;
	        
	        // Places the arrow in the bottom strip. With a measured height of 233, vPos is 233 -
	        // 33 + 7 = 207, the arrow spans 207 to 224 and the divider sits at 231.
	        int vPos = viewHeight  - mSelectorHeight + ARROW_PADDING;
	        mArrowPath.rewind();
	        //Draw arrow
	        if (isCollapsed()) {
		        // When collapsed, the path is a downward V from the left end through the bottom
		        // middle to the right end.
		        mArrowPath.moveTo(hPos, vPos);
		        mArrowPath.lineTo(hPos + ARROW_HALF_WIDTH, vPos + ARROW_HEIGHT);
		        mArrowPath.lineTo(hPos + ARROW_WIDTH, vPos);
	        } else {
		        mArrowPath.moveTo(hPos, vPos + ARROW_HEIGHT);
		        mArrowPath.lineTo(hPos + ARROW_HALF_WIDTH, vPos);
		        mArrowPath.lineTo(hPos + ARROW_WIDTH, vPos + ARROW_HEIGHT);
	        }
	        
	        canvas.drawPath(mArrowPath, mArrowPaint);
	        
	        if (mDividerHeight > 0) {
		        //Draw divider
		        canvas.drawLine(0, viewHeight - mDividerHeight, getWidth(), viewHeight - mDividerHeight, mDividerPaint);
	        }
    	}
    }
    
    public int getDrawnLineCount() {
    	// Counts whole line heights in the height less the padding offsets, then subtracts one.
    	// For example, height 233, zero offsets and line height 40 give 233 / 40 - 1 = 4.
    	return (getHeight() - getTopPaddingOffset() - getBottomPaddingOffset()) / getLineHeight() - 1;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The text is measured first. The strip added below it is where onDraw paints the arrow
    	// and divider.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	//This is an ugly hack.  We are actually measuring larger than the textview, but we cant draw here because if we do it will be overdrawn
    	setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + mSelectorHeight);
    }
    
    private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (mIsCollapsible) {
				setCollapsed(!isCollapsed());
			}
		}
	};

	public boolean isCollapsed() {
		return mIsCollapsed;
	}
	
    private void setCollapsed(boolean isCollapsed) {
    	
    	mIsCollapsed = isCollapsed;
    	
    	ObjectAnimator retractAnimator = null;
    	
    	if (mIsCollapsed) {
    		//Retract
			int beginLineCount    = getDrawnLineCount();
			int retractedLineCount;
			// Before the first draw the collapsed count is unknown, so collapsing targets zero
			// lines.
			if(mCollapsibleMaxLines < 0) {
				retractedLineCount = 0;
			} else {
				retractedLineCount = mCollapsibleMaxLines;
			}
			
			// Skips the animation when the view already shows the collapsed count.
			if (retractedLineCount != beginLineCount) {
				// ObjectAnimator drives setLines through the "lines" property, which fixes the
				// height at each step.
				retractAnimator = ObjectAnimator.ofInt(this, "lines", getDrawnLineCount(), retractedLineCount);
			}
    	} else {
    		//Expand
    		int beginLineCount = getDrawnLineCount();
    		// Lifts the limit so the text can lay out fully; the animation then raises maxLines
    		// from the current count toward 99999.
    		setMaxLines(Integer.MAX_VALUE);
    		getDrawnLineCount();
    		retractAnimator = ObjectAnimator.ofInt(this, "maxLines", beginLineCount, 99999);
    	}
		
    	if (retractAnimator != null) {
    		// Both directions run for 75 ms.
    		retractAnimator.setDuration(75);
	    	retractAnimator.start();
    	}
	}

	public boolean isCollapsible() {
		return mIsCollapsible;
	}

	public void setCollapsible(boolean isCollapsible) {
		mIsCollapsible = isCollapsible;
		
		// Redraws so the arrow and divider appear or disappear with the new flag.
		invalidate();
	}
    
    /**
     * Save/restore state on rotation
     */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.isCollapsed = mIsCollapsed;
		ss.isCollapsible = mIsCollapsible;
		return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
	    if(!(state instanceof SavedState)) {
	        super.onRestoreInstanceState(state);
	        return;
	    }
	 
	    SavedState ss = (SavedState)state;
	    super.onRestoreInstanceState(ss.getSuperState());
	 
	    setCollapsible(ss.isCollapsible);
	    // Replays a saved state that differs from the current one through the 75 ms animation
	    // rather than setting the line count directly.
	    if (ss.isCollapsed != mIsCollapsed) {
	    	setCollapsed(ss.isCollapsed);
	    }
	    
	}
	
	static class SavedState extends BaseSavedState {
		
		boolean isCollapsed;
		boolean isCollapsible;
		
	    SavedState(Parcelable superState) {
	        super(superState);
	    }
	 
	    private SavedState(Parcel in) {
	        super(in);
	        // Fields are read in the same order writeToParcel writes them: collapsed first, then
	        // collapsible.
	        isCollapsed = in.readByte() == 1;
	        isCollapsible = in.readByte() == 1;
	    }
	 
	    @Override
	    public void writeToParcel(Parcel out, int flags) {
	        super.writeToParcel(out, flags);
	        out.writeByte((byte) (isCollapsed ? 1 : 0));
	        out.writeByte((byte) (isCollapsible ? 1 : 0));
	    }
	 
	    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }
	 
	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}
}
