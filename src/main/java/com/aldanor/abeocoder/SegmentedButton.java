package com.aldanor.abeocoder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * One segment of a code set selector. The segments are the radio buttons of a RadioGroup, drawn
 * side by side by the Segment style.
 */
public class SegmentedButton extends RadioButton {

	public SegmentedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
