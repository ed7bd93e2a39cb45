/*
 * Displays the keyword layout; the activity contains no other logic.
 */
package com.jalrarex.trafficSpotHK;

import android.app.Activity;
import android.os.Bundle;

public class KeywordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword);
	}
}
