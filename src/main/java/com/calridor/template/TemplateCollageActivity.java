/*
 * Collage screen that closes itself on Back by calling finish(), otherwise behaving as
 * CollageActivity.
 */
package com.calridor.template;

import android.os.Bundle;

import com.calridor.collage.CollageActivity;

public class TemplateCollageActivity extends CollageActivity {

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
