/*
 * Stand-in for the check-in service's button: a plain Button that main.xml inflates. Its click
 * reaches CloudClearerActivity.onCheckin through android:onClick.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HeyzapButton extends Button {
	public HeyzapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
