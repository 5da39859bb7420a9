package com.obleno.sdk;

/*
 * This interface defines the companion events that user can register their listeners to.
 */
public interface OblenoCompanionListener {

	/**
	 * Sent when the {@code OblenoCompanionView} is ready to and about to load an ad.
	 * @param view the companion view about to load an ad.
	 */
	public void onCompanionViewWillLoadAd(OblenoCompanionView view);

	/**
	 * Sent when the {@code OblenoCompanionView} has successfully rendered its ad.
	 * @param view companion view where ad loading was completed.
	 */
	public void onCompanionViewDidDisplayAd(OblenoCompanionView view);

	/**
	 * Sent when the companion view could not display an ad.
	 * @param view the companion view that has failed to display an ad.
	 * @param description the error message caused the companion to fail.  
	 * @param failingUrl the url that caused the failure.
	 */
	public void onCompanionViewDidFailToDisplay(OblenoCompanionView view, String description, String failingUrl);

	/**
	 * Sent when user has navigated away from the companion view.
	 * @param view which has held the currently visible ad.
	 */
	public void onCompanionViewOutOfContext(OblenoCompanionView view);	
}
