/*
 * Shows an InterstitialBannerView taken from InterstitialViewCache by the id in the launching
 * intent, inside BaseActivity's full-screen layout with a close button above it. The activity
 * registers itself as the banner's state listener and passes show, expand and close events to the
 * banner's interstitial dispatcher when one exists. The canDispatchClose flag stops close from
 * being passed on again once back press, banner close, activity result or destroy has sent it.
 */
package com.smaato.soma.interstitial;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.smaato.soma.BaseView;
import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.ExtendedBannerStateListener;
import com.smaato.soma.R;
import com.smaato.soma.debug.DebugCategory;
import com.smaato.soma.debug.Debugger;
import com.smaato.soma.debug.LogMessage;
import com.smaato.soma.mediation.Views;

public class InterstitialActivity extends BaseActivity implements ExtendedBannerStateListener {
	private static final String LOG_TAG = InterstitialActivity.class.getSimpleName();

	private InterstitialBannerView bannerView;

	/**
	 * This is cleared after a close dispatch; back press, banner close and destroy only dispatch
	 * close while it is still set.
	 */
	private boolean canDispatchClose = true;

	@Override
	public void onBannerShown(BaseView view) {
		if (bannerView.getInterstitialAdDispatcher() != null) {
			bannerView.getInterstitialAdDispatcher().dispatchOnShow();
		}
	}

	@Override
	public void onBannerClosed(BaseView showingBaseView) {
		if (canDispatchClose && bannerView.getInterstitialAdDispatcher() != null) {
			bannerView.getInterstitialAdDispatcher().dispatchOnClose();
			canDispatchClose = false;
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (bannerView.getInterstitialAdDispatcher() != null) {
			bannerView.getInterstitialAdDispatcher().dispatchOnClose();
			canDispatchClose = false;
		}
	}

	@Override
	public void onAdExpanded() {
		if (bannerView.getInterstitialAdDispatcher() != null) {
			bannerView.getInterstitialAdDispatcher().dispatchOnExpand();
		}
	}

	@Override
	public void onBackPressed() {
		if (canDispatchClose && bannerView.getInterstitialAdDispatcher() != null) {
			bannerView.getInterstitialAdDispatcher().dispatchOnClose();
			canDispatchClose = false;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CrashReportTemplate<Void>() {

			@Override
			public Void process() {
				// A missing extra gives 0, which is looked up like any other id; if the cache
				// returns null the activity closes.
				final Long id = getIntent()
						.getLongExtra("interstitialViewCacheId", 0);

				bannerView = InterstitialViewCache.get(id);
				if (bannerView == null) {
					Debugger.log(new LogMessage(LOG_TAG, "InterstitialBannerView is null, closing activity",
							1, DebugCategory.ERROR));
					finish();
					return null;
				}

				bannerView.setContext(InterstitialActivity.this);
				bannerView.setBannerStateListener(InterstitialActivity.this);
				// An Android view can have only one parent, so the banner is detached from any
				// earlier layout before it is added here.
				Views.removeFromParent(bannerView);

				// Adding the view is retried once if the first attempt fails.
				try {
					getRootLayout().addView(bannerView,
							new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));
				} catch (Throwable th) {
					getRootLayout().addView(bannerView,
							new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));
				}

				// The button is added after the banner so it sits above it in the RelativeLayout.
				addCloseButton();
				bannerView.onActivityCreated();
				return null;
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		if (bannerView != null) {
			bannerView.onActivityDestroyed();
			if (canDispatchClose && bannerView.getInterstitialAdDispatcher() != null) {
				bannerView.getInterstitialAdDispatcher().dispatchOnClose();
				canDispatchClose = false;
			}

		}

		super.onDestroy();
	}

	/**
	 * Hiding swaps in a transparent image; the button stays in the layout and its click listener
	 * still finishes the activity.
	 */
	public void setCloseButtonVisible(boolean visible) {
		if (closeButton != null) {
			final int img;
			if (visible) {
				img = R.drawable.ic_browser_close_40dp;
			} else {
				img = android.R.color.transparent;
			}
			closeButton.setImageResource(img);
		}
	}

}
