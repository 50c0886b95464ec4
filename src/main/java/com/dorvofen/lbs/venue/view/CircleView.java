/*
 * Paints one antialiased circle centred in the view with the radius last set from code (0 until
 * then); the setter does not invalidate, so a new radius appears only at the view's next redraw.
 */
package com.dorvofen.lbs.venue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled circle of the set radius at its centre (the splash screen's radiating rings).
 */
public class CircleView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCircleRadius;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x66FFFFFF);
	}

	public void setCircleRadius(int radius) {
		mCircleRadius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCircleRadius, mPaint);
	}
}
