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
import com.smaato.soma.internal.requests.AdDownloader;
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

	/**
	 * Used to build each new Interstitial, and at setup to build the Video and the downloader.
	 */
	Context							context;
	/**
	 * Must be an AdDownloader instance, because loading a display ad casts it to that class.
	 */
	AdDownloaderInterface adDownloader;
	private InterstitialAdListener adListener;
	private String sessionId;

	/**
	 * Created once at setup and reused for every video response, unlike the Interstitial, which is
	 * rebuilt for each response.
	 */
	Video videoAd;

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
				// The session id is taken before the status check, so error responses also update
				// it.
				sessionId = banner.getSessionId();
				if (banner.getStatus() != BannerStatus.ERROR)
				{
					// A successful response whose type is neither display nor video loads nothing
					// and calls no listener method.
					if (isDisplayType(banner.getReceivedAdType()))
						loadInterstitialAd(downloader, banner);
					else if (isVideoType(banner.getReceivedAdType()))
						loadVideoAd(downloader, banner);
				}
				else
					adListener.onFailedToLoadAd();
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
				// This uses the field downloader, not the downloader passed to onReceiveAd.
				AdDownloader adDownloader = ((AdDownloader)MultiFormatInterstitial.this.adDownloader);
				MediationEventInterstitial.MediationEventInterstitialListener mediationEventInterstitialListener = adDownloader.getMediationEventInterstitialListener();
				if (mediationEventInterstitialListener != null)
					interstitial.setMediationListener(mediationEventInterstitialListener);
				adDownloader.setBannerView(interstitial.getBannerView());
			}

			@Override
			public Void process()
			{
				// A fresh Interstitial is created for each display response and becomes the active
				// ad before it loads.
				final Interstitial interstitial = new Interstitial(context);

				currentAd = interstitial;
				
				connectToDownloader(interstitial);
				
				interstitial.setAdSettings(adDownloader.getAdSettings());
				interstitial.setUserSettings(adDownloader.getUserSettings());
				interstitial.setAdListener((com.smaato.soma.interstitial.InterstitialAdListener) adListener);
				
				
				// The interstitial is prepared before it is given the received banner.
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
				currentAd = videoAd;

				videoAd.applyAdSettings(adDownloader.getAdSettings());
				videoAd.applyUserSettings(adDownloader.getUserSettings());

				// Relays video callbacks to the interstitial listener, so callers get the same
				// events whichever format arrived.
				videoAd.setVastAdListener(new ExtendedVASTAdListener()
				{
					@Override
					public void onWillCancel()
					{
						// The cancel event reaches only listeners that implement the extended
						// interface; other listeners never see it.
						if ( adListener instanceof ExtendedInterstitialAdListener )
							((ExtendedInterstitialAdListener)adListener).onWillCancel();
					}

					@Override
					public void onReadyToShow()
					{
						adListener.onReadyToShow();
					}

					@Override
					public void onWillShow()
					{
						adListener.onWillShow();
					}

					@Override
					public void onWillOpenLandingPage()
					{
						adListener.onWillOpenLandingPage();
					}

					@Override
					public void onFailedToLoadAd()
					{
						adListener.onFailedToLoadAd();
					}

					@Override
					public void onWillClose()
					{
						adListener.onWillClose();
					}
				});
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
