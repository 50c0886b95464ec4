package com.dorvofen.lbs.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;

/**
 * A composite android widget which displays a title, description, and button in a dynamic outter container. 
 * The two textview fields will collapse if a non-null or non-empty String value has not been set for the text
 */
public class PwActionView extends LinearLayout {
	
	private TextView mTitleView;
	private TextView mDescriptionView;
	private Button mButton;

	public PwActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PwActionView(Context context) {
		super(context);
		init(context);
	}
	
	public PwActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// Passing this as root attaches the inflated children directly to this layout. The ids
		// text1, text2 and button must exist in that layout, since contentCheck dereferences the
		// views immediately.
		View v = View.inflate(context, R.layout.lbs_pw_action_view, this);	
		mTitleView = (TextView) v.findViewById(R.id.text1);
		mDescriptionView = (TextView) v.findViewById(R.id.text2);
		mButton = (Button) v.findViewById(R.id.button);
		
		contentCheck(mTitleView);
		contentCheck(mDescriptionView);
	}
	
	/**
	 * GONE rather than INVISIBLE so an empty field takes no space. Runs after every text set
	 * through this class.
	 */
	private void contentCheck(TextView textView) {
		if(textView.getText() != null && !textView.getText().toString().isEmpty()) {
			textView.setVisibility(VISIBLE);
		} else {
			textView.setVisibility(GONE);
		}
	}

	/**
	 * Will set the String to the title text view and collapse if null/empty.
	 * 
	 * @param titleText The String to display
	 */
	public void setTitleText(String titleText) {
		mTitleView.setText(titleText);
		contentCheck(mTitleView);
	}
	
	/**
	 * Will set the String to the description text view and collapse if null/empty.
	 * 
	 * @param descriptionText The String to display
	 */
	public void setDescriptionText(String descriptionText) {
		mDescriptionView.setText(descriptionText);
		contentCheck(mDescriptionView);
	}

	/**
	 * Will set the String to the button text view.
	 * 
	 * @param buttonText The String to display
	 */
	public void setButtonText(String buttonText) {
		// The button has no empty check and stays visible.
		mButton.setText(buttonText);
	}
	/**
	 * Will set the OnClickListener to the button view.
	 * 
	 * @param onClick The OnClickListener to set to the button view
	 */
	public void setOnButtonClickListener(View.OnClickListener onClick) {
		mButton.setOnClickListener(onClick);
	}

	/**
	 * Setting text through the returned views skips contentCheck, so visibility will not follow.
	 */
	public TextView getTitleView() {
		return mTitleView;
	}

	public TextView getDescriptionView() {
		return mDescriptionView;
	}
	
	public Button getButton() {
		return mButton;
	}
}
