/*
 * Stand-in for the ad SDK's banner view: an empty view that main.xml inflates. loadAd asks no
 * network for an ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
