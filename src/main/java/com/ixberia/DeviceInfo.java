/*
 * Gives device facts: the carrier name, manufacturer and model, whether Google Play is available,
 * the advertising identifier and its limit-tracking flag, and the active network type. Every
 * method except the manufacturer and model lookups reads the public context field, so that field
 * must be set before those calls. Most failure paths return a fixed default instead of throwing:
 * an empty string, false, "UNABLE-TO-RETRIEVE", true or 0.
 */
package com.ixberia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * 
 * @brief Class for device information helper methods.
 * 
 */
public final class DeviceInfo {
	public Context context;
	
	/**
	 * 
	 * @return the telephone carrier network name
	 */
	public final String getCarrierName() {
		// Unlike the other lookups, this one catches no exception.
		TelephonyManager manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	/**
	 * 
	 * @return the device manufacturer
	 */
	public final String getManufacturer() {
		return capitalize(Build.MANUFACTURER);
	}

	/**
	 * 
	 * @return the device model
	 */
	public final String getModel() {
		return capitalize(Build.MODEL);
	}

	/**
	 * 
	 * @param text
	 * @return the string with its first character upper-cased, or an empty
	 *         string for null or empty input
	 */
	private static String capitalize(String text) {
		String result = "";
		if (text == null || text.length() == 0) {
			return result;
		}
		// Only the first character changes: "samsung" becomes "Samsung", and "LGE" is returned as
		// it is.
		char first = text.charAt(0);
		if (Character.isUpperCase(first)) {
			return text;
		} else {
			return Character.toUpperCase(first) + text.substring(1);
		}
	}

	/**
	 * 
	 * @return true if google play is available
	 */
	public final boolean isGooglePlayAvailable() {
		boolean isAvailable = false;
		try {
			// Any exception, and not only a missing Play Services package, leaves the result
			// false.
			isAvailable = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS;
		} catch (Exception e) {
		}

		return isAvailable;
	}

	/**
	 * Returns null on any failure. The Play Services call blocks and throws IllegalStateException
	 * on the main thread, so the two public ad methods must run off the UI thread.
	 */
	private AdvertisingIdClient.Info fetchAdvertisingInfo() {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
		} catch (GooglePlayServicesNotAvailableException e) {
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		return adInfo;
	}

	/**
	 * 
	 * @return returns the advertising identifier
	 */
	public final String getAdvertisingId() {
		// Each call does its own lookup, so calling this and isAdTrackingLimited costs two
		// fetches.
		String adId = "UNABLE-TO-RETRIEVE";

		AdvertisingIdClient.Info adInfo = fetchAdvertisingInfo();
		if (adInfo != null) {
			adId = adInfo.getId();
		}
		return adId;
	}

	/**
	 * 
	 * @return true if ad tracking is limited
	 */
	public final boolean isAdTrackingLimited() {
		// Defaults to true, so an unknown state is treated as tracking limited.
		boolean isLimited = true;

		AdvertisingIdClient.Info adInfo = fetchAdvertisingInfo();
		if (adInfo != null) {
			isLimited = adInfo.isLimitAdTrackingEnabled();
		}
		return isLimited;
	}

	/**
	 * 
	 * @return network type
	 */
	public final int getNetworkType() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager
					.getActiveNetworkInfo();
			// Having no active network and any exception both give 0.
			if (activeNetwork == null) {
				return 0;
			}
			return activeNetwork.getType();
		} catch (Exception e) {
			return 0;
		}
	}
}
