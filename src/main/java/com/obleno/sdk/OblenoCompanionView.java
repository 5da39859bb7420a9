package com.obleno.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obleno.sdk.internal.Logger;

/**
 * Hosts a WebView that shows a companion ad, falls back to mFallbackURL on timeout or load error,
 * and reports to an OblenoCompanionListener.
 */
public class OblenoCompanionView extends FrameLayout {

	/**
	 * Shared by every companion view and read each time a page starts, so a change affects only
	 * later loads.
	 */
	public static int companionBannerTimeout = 1200; // in ms

	/**
	 * A flag to turn on and off the notifications to the delegates
	 */
	public boolean notifyDelegate;

	private String mFallbackURL; 
	private boolean mForceNotifyDelegate; // always notify this view 

	private WebView mCompanionWebView;
	private Context mCompanionContext;
	private OblenoCompanionListener mCompanionListener;
	private OblenoCompanionView mSelfCompView;
	
	public OblenoCompanionView(Context context) {
		this(context, null);
		this.mCompanionContext = context;
	}

	public OblenoCompanionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mCompanionContext = context;
	}

	public OblenoCompanionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, attrs);
		this.mCompanionContext = context;
	}

	void setup(Context context, AttributeSet attrs) {
		if (this.isInEditMode()) { // no need to proceed further
			return;
		}
		//check if delegate needs to be updated 
		mForceNotifyDelegate = true;

		// Creates a WebView
		mCompanionWebView = new WebView(this.getContext());

		// Allows to change the size of the view to fit the screen
		mCompanionWebView.setInitialScale(1);

		// Enabling javascript
		mCompanionWebView.getSettings().setJavaScriptEnabled(true);

		// Allows the size of the webView to fit the screen
		mCompanionWebView.getSettings().setLoadWithOverviewMode(true);
		mCompanionWebView.getSettings().setUseWideViewPort(true);

		// Disabling appCache not used for companion ads
		mCompanionWebView.getSettings().setAppCacheEnabled(false);

		//save reference to "this" since it can change in internal classes
		mSelfCompView = this; 
		
		mCompanionWebView.setWebViewClient(new WebViewClient() {
			// timeout stays true until onPageFinished; timeoutTriggered marks that the timer or a
			// load error already reported failure, so a late finish is not shown. pageCount lets a
			// timer act only for the page that started it.
			private boolean timeout = true;
			private boolean timeoutTriggered = false;
			private int pageCount = 0;
			@Override
			public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
				//reset the timeout flags
				timeout = true;
				timeoutTriggered = false;
				final int page = ++pageCount;
				//start the timeout timer
				boolean postDelayed = new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (timeout && page == pageCount) {
							timeoutTriggered = true;
							sendDelegateDidFailWithError("The request timed out! timeout=" 
									+ companionBannerTimeout + "ms. ", url);
							view.stopLoading();
							// The fallback load starts a new page, whose onPageStarted resets both
							// flags.
							reloadWithFallbackURL();
						} 
					}
				}, companionBannerTimeout);

				if (!postDelayed) {
					Logger.log(LoggingBehavior.ERRORS, "OblenoCompanionView", "Error creating the timeout!!!");
				}
				//send load will start event
				sendDelegateWillLoad(view);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				//check if timeout has already happened before loading
				timeout = false;
				if (!timeoutTriggered) {
					//send load did finish event
					mCompanionWebView.setVisibility(VISIBLE);
					mCompanionWebView.bringToFront();
					sendDelegateDidDisplay(view);
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				//send error receieved
				timeoutTriggered = true;
				sendDelegateDidFailWithError(description, failingUrl);
				reloadWithFallbackURL();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links open outside the companion and are consumed; other schemes load in
				// place.
				if(url.startsWith("http") || url.startsWith("https")) {
					loadURLInBrowser(url);
					return true;
				} else {
					return false;
				}
			}
		});

		mCompanionWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mCompanionWebView, -1);		
		// Made visible only in onPageFinished, and only when the timer has not fired.
		mCompanionWebView.setVisibility(INVISIBLE); //hide it to avoid blank screen 

		OblenoSDK.registerCompanion(this);
	}

	/**
	 * Sets the {@code OblenoCompanionListener} for this companion view.
	 * @param listener A {@code OblenoCompanionListener} instance to be notified of the view changes.
	 */
	public void setCompanionListener(OblenoCompanionListener listener) {
		mCompanionListener = listener;
	}

	/**
	 * Gets the {@code OblenoCompanionListener} attached to this view.
	 * @return null if user has not set it. 
	 */
	public OblenoCompanionListener getCompanionListener() {
		return mCompanionListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Reloads the companion with fallback URL, if it is not null.
	 */
	private void reloadWithFallbackURL(){
		if (mFallbackURL != null) {
			loadUrl(mFallbackURL, null);
		}
		Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "reloading Companion View with the fallback URL");
	}

	/**
	 * Loads an AFR-url for the companion ad-unit.
	 * Uses fallbackURL, if AFR ad failed to load.
	 * 
	 * @param afrURL the AFR full url
	 * @param fallbackURL the fallback url.
	 */
	public void loadUrl(final String afrURL, final String fallbackURL) {
		// Stored before the foreground check, so even an ignored request replaces the fallback.
		mFallbackURL = fallbackURL;
		if (!OblenoSDK.isAppOnForeground()) {
			Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "companion view request is ignored because the app is in background");
			return;
		}

		// WebView calls are made on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCompanionWebView.loadUrl(afrURL);
			}
		});
	}

	private void sendDelegateWillLoad(WebView view) {
		Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "onPageStarted with url = " + view.getUrl());
		// Listeners hear events when either the forced flag or notifyDelegate is set.
		boolean notify = mForceNotifyDelegate || notifyDelegate;
		if (notify && mCompanionListener != null) {
			mCompanionListener.onCompanionViewWillLoadAd(mSelfCompView);
		}
	}

	private void sendDelegateDidDisplay(WebView view) {
		Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "onPageFinished with url = " + view.getUrl());
		boolean notify = mForceNotifyDelegate || notifyDelegate;
		if (notify && mCompanionListener != null) {
			mCompanionListener.onCompanionViewDidDisplayAd(mSelfCompView);
		}
		// After an ad is displayed, only notifyDelegate gates later events.
		mForceNotifyDelegate = false;
	}

	private void sendDelegateDidFailWithError(final String description, final String failingUrl) {
		Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView",
				"onReceivedError error =" + description + "failingUrl = " + failingUrl);
		// Without a fallback, failures force notification of this and following events; with one,
		// forcing is cleared.
		mForceNotifyDelegate = (mFallbackURL == null);
		boolean notify = mForceNotifyDelegate || notifyDelegate;
		if (notify && mCompanionListener != null) {
			mCompanionListener.onCompanionViewDidFailToDisplay(mSelfCompView, description, failingUrl);
		}
	}

	private void sendDelegateOutOfContext() {
		Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "outOfContext view = " + mSelfCompView.toString());
		// Out-of-context ignores the forced flag, and afterwards forcing follows notifyDelegate.
		if (notifyDelegate && mCompanionListener != null) {
			mCompanionListener.onCompanionViewOutOfContext(mSelfCompView);
		}
		mForceNotifyDelegate = notifyDelegate;
	}

	private void loadURLInBrowser(String outURL) {
		WebView out = new WebView(getContext());
		out.loadUrl(outURL);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outURL));
		// Required to start an activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ACTIVITY_TYPE", "BROWSER");

		try {
			mCompanionContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.log(LoggingBehavior.ERRORS, "OblenoCompanionView", "no activity can open " + outURL);
		}
	}
}
