/*
 * Loads one interstitial whose response may be a display ad or a video, and hands showing over to
 * whichever kind arrived. asyncLoadNewBanner marks the downloader's settings with the multi-format
 * type and starts a download. The downloader reports back to onReceiveAd, which reads the received
 * ad type and either builds a fresh Interstitial or reuses the single Video. The chosen ad is
 * stored in currentAd, and show() delegates to it. Settings, user data and location calls all pass
 * straight through to the shared downloader.
 */
package com.smaato.soma.multiadformat;

import android.content.Context;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdPublicProperties;
import com.smaato.soma.AdSettings;
import com.smaato.soma.AdType;
import com.smaato.soma.BaseInterface;
import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.internal.DefaultFactory;
import com.smaato.soma.internal.requests.AdDownloader;
import com.smaato.soma.internal.requests.RequestsBuilder;
import com.smaato.soma.internal.requests.settings.DeviceDataCollector;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.internal.utilities.Controller;
import com.smaato.soma.interstitial.ExtendedInterstitialAdListener;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.mediation.MediationEventInterstitial;
import com.smaato.soma.video.ExtendedVASTAdListener;
import com.smaato.soma.video.Video;

/**
 *		The MultiFormatInterstitial class is the main component that handles lifecycle of mulit-format interstitial request and response.
 *		This class DOES NOT provide UI, that duty is fulfilled by currently active ad, ie: Interstitial or Video.
 */
public class MultiFormatInterstitial implements BaseInterface, AdListenerInterface, AdPublicProperties
{
	//	Currently active ad: an Interstitial or Video.
	private MultiFormatAdWrapper	currentAd;

	Context							context;
	AdDownloaderInterface adDownloader;
	private InterstitialAdListener adListener;
	private String sessionId;

	/**
	 * Built once in the constructor and reused for every video response, while each display
	 * response gets a new Interstitial.
	 */
	Video videoAd;

	public MultiFormatInterstitial( final Context context )
	{
		this.context = context;
		// The downloader registers this object as its listener, so every download result comes
		// back through onReceiveAd.
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				videoAd = new Video(context);
				adDownloader
						= DefaultFactory.getInstance().createAdDownloader(context, null);
				adDownloader.addAdListener(MultiFormatInterstitial.this);
				DeviceDataCollector.getInstance().collectDeviceData();
				RequestsBuilder.getInstance().initialize(context);
				return null;
			}
		}.execute();
	}

	public void setAdListener( InterstitialAdListener adListener )
	{
		this.adListener = adListener;
	}

	public void asyncLoadNewBanner()
	{
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				// Any active Controller state is reset before a new request is started.
				if(Controller.getInstance().isActive()) {
					Controller.getInstance().reset();
				}

				// The request asks for the multi-format type, and the type carried back by the
				// response later decides which ad gets built.
				getAdSettings().overrideAdType(AdType.MULTI_AD_FORMAT_INTERSTITIAL);
				adDownloader.downloadNewBanner();
				return null;
			}
		}.execute();
	}

	public void show()
	{
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				// currentAd is set only by loadInterstitialAd or loadVideoAd, so show() must
				// follow a received ad.
				currentAd.show();
				return null;
			}
		}.execute();
	}

	public boolean isDownloading()
	{
		return new CrashReportTemplate<Boolean>()
		{
			@Override
			public Boolean process()
			{
				return adDownloader.isDownloading();
			}
		}.execute();
	}

	public void setLocationUpdateEnabled( final boolean enabled )
	{
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				adDownloader.setLocationUpdateEnabled(enabled);
				return null;
			}
		}.execute();
	}

	public UserSettings getUserSettings()
	{
		return new CrashReportTemplate<UserSettings>()
		{
			@Override
			public UserSettings process()
			{
				return adDownloader.getUserSettings();
			}
		}.execute();
	}

	public void setUserSettings( final UserSettings userSettings )
	{
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				adDownloader.setUserSettings(userSettings);
				return null;
			}
		}.execute();
	}

	public void setAdSettings( final AdSettings adSettings )
	{
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				adDownloader.setAdSettings(adSettings);
				return null;
			}
		}.execute();
	}

	@Override
	public AdSettings getAdSettings()
	{
		return new CrashReportTemplate<AdSettings>()
		{
			@Override
			public AdSettings process()
			{
				return adDownloader.getAdSettings();
			}
		}.execute();
	}
	
	@Override
	public void onReceiveAd( final AdDownloaderInterface downloader, final ReceivedBannerInterface banner )
	{
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				// The session id is recorded for every response, error ones included.
				sessionId = banner.getSessionId();
				if (banner.getStatus() != BannerStatus.ERROR)
				{
					// For example, a response of type IMAGE goes to the interstitial path and one
					// of type VAST goes to the video path. A type in neither set loads nothing and
					// calls no listener method.
					if (isDisplayType(banner.getReceivedAdType()))
						loadInterstitialAd(downloader, banner);
					else if (isVideoType(banner.getReceivedAdType()))
						loadVideoAd(downloader, banner);
				}
				else
					adListener.onAdFailed();
				return null;
			}
		}.execute();
	}
	
	boolean isDisplayType( AdType type)
	{
		return (type == AdType.DISPLAY) || (type == AdType.IMAGE) || (type == AdType.RICH_MEDIA);
	}

	private void loadInterstitialAd( final AdDownloaderInterface downloader, final ReceivedBannerInterface banner)
	{
		new CrashReportTemplate<Void>()
		{
			// Passes the downloader's mediation listener to the interstitial and registers its banner view.
			private void connectToDownloader(final Interstitial interstitial)
			{
				// This assumes the factory returned an AdDownloader; any other implementation
				// makes this cast throw.
				AdDownloader adDownloader = ((AdDownloader)MultiFormatInterstitial.this.adDownloader);
				MediationEventInterstitial.MediationEventInterstitialListener mediationEventInterstitialListener = adDownloader.getMediationEventInterstitialListener();
				// The mediation listener is passed on only when the downloader has one, but the
				// banner view is always registered.
				if (mediationEventInterstitialListener != null)
					interstitial.setMediationListener(mediationEventInterstitialListener);
				adDownloader.setBannerView(interstitial.getBannerView());
			}

			@Override
			public Void process()
			{
				final Interstitial interstitial = new Interstitial(context);

				// currentAd is assigned before loading starts, so a later show() reaches this
				// interstitial.
				currentAd = interstitial;
				
				connectToDownloader(interstitial);
				
				// The interstitial copies the downloader's current settings and the caller's
				// listener, so its callbacks go straight to that listener.
				interstitial.setAdSettings(adDownloader.getAdSettings());
				interstitial.setUserSettings(adDownloader.getUserSettings());
				interstitial.setAdListener(adListener);
				
				
				interstitial.prepareForLoad();
				interstitial.loadReceivedBanner(downloader, banner);
				return null;
			}
		}.execute();
	}
	
	private void loadVideoAd( final AdDownloaderInterface downloader, final ReceivedBannerInterface banner)
	{
		new CrashReportTemplate<Void>()
		{
			@Override
			public Void process()
			{
				// The listener set below replaces the one set for any earlier video response.
				currentAd = videoAd;

				videoAd.applyAdSettings(adDownloader.getAdSettings());
				videoAd.applyUserSettings(adDownloader.getUserSettings());

				// This adapter turns video callbacks into the interstitial listener's callbacks:
				// ready to show becomes loaded, will show becomes shown, opening the landing page
				// becomes clicked, and will close becomes closed. onWillCancel is forwarded only
				// when the listener is an ExtendedInterstitialAdListener.
				videoAd.setVastAdListener(new ExtendedVASTAdListener()
				{
					@Override
					public void onWillCancel()
					{
						if ( adListener instanceof ExtendedInterstitialAdListener )
							((ExtendedInterstitialAdListener)adListener).onWillCancel();
					}

					@Override
					public void onReadyToShow()
					{
						adListener.onAdLoaded();
					}

					@Override
					public void onWillShow()
					{
						adListener.onAdShown();
					}

					@Override
					public void onWillOpenLandingPage()
					{
						adListener.onAdClicked();
					}

					@Override
					public void onFailedToLoadAd()
					{
						adListener.onAdFailed();
					}

					@Override
					public void onWillClose()
					{
						adListener.onAdClosed();
					}
				});
				// The received response is handed to the video, which reports its outcome through
				// the adapter above.
				videoAd.onBannerReceived(downloader, banner);
				return null;
			}
		}.execute();
	}
	
	boolean isVideoType( AdType type)
	{
		return (type == AdType.VIDEO) || (type == AdType.VAST);
	}
}
