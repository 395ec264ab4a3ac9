/*
 * Full-screen, title-less activity whose content is one RelativeLayout built in onCreate.
 * Subclasses add their views to it through getRootLayout and may then call addCloseButton, which
 * places a 50dp button that finishes the activity when tapped.
 */
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.internal.utilities.Converter;
import com.smaato.soma.toaster.CloseButtonView;

public class BaseActivity extends Activity {
	protected CloseButtonView closeButton;
	private RelativeLayout rootLayout;

	/**
	 * This must run before setContentView, because Android rejects window feature requests once
	 * content is set; onCreate keeps that order.
	 */
	private void enterFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * This needs onCreate to have built rootLayout first. The button is added last, so calling
	 * this after a subclass adds its own views puts it on top of them.
	 */
	protected void addCloseButton() {
		closeButton = new CloseButtonView(getBaseContext());
		int closeButtonLength = Converter.getInstance().dpToPixels(50);
		closeButton.getLayoutParams().width = closeButtonLength;
		closeButton.getLayoutParams().height = closeButtonLength;

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CrashReportTemplate<Void>() {

					public Void process() {
						finish();
						return null;
					}
				}.execute();
			}
		});
		rootLayout.addView(closeButton);
	}

	protected RelativeLayout getRootLayout() {
		return rootLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CrashReportTemplate<Void>() {

			public Void process() {
				enterFullScreen();
				rootLayout = new RelativeLayout(BaseActivity.this);
				RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				setContentView(rootLayout, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				return null;
			}
		}.execute();
	}
}
