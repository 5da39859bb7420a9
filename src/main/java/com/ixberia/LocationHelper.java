package com.ixberia;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 
 * @brief Helper class for extracting device location
 * 
 */
public final class LocationHelper {
	public Context context = null;
	public LocationManager locationManager = null;

	public LocationHelper(Context context) {
		this.context = context;
	}

	
	public Location newestLocation;
	public Location cachedLocation;
	public boolean gpsEnabled;
	public boolean networkEnabled;

	/**
	 * Chooses between newestLocation and cachedLocation using the provider flags the caller set.
	 * With both flags off it returns null. With only the network flag on it returns the cached fix
	 * as is.
	 */
	public final Location getBestLocation() {
		if (!networkEnabled && !gpsEnabled)
			return null;

		if (!gpsEnabled) { // network only
			return cachedLocation;
		}

		// if both are enabled, try to make some smart decisions based on
		// frequency and accuracy
		// this should handle the cases when the network location is more accurate, more up to date, or the older gps value
		boolean useNewestLocation = false;
	    if (cachedLocation == null) {
	        // A new location is always better than no location
	    	useNewestLocation = true;
	    }
	    else
	    {
	    	
	    // Check whether the new location fix is newer or older
	    long timeDelta = newestLocation.getTime() - cachedLocation.getTime();
	    // 120000 ms is two minutes.
	    boolean isSignificantlyNewer = timeDelta > 120000L;
	    boolean isSignificantlyOlder = timeDelta < -120000L;
	    boolean isNewer = timeDelta > 0;
	    
	    if (isSignificantlyNewer) {	    	
	    	useNewestLocation = true;	    	
	    // If the new location is more than two minutes older, it must be worse
	    } else if (isSignificantlyOlder) {
	    	useNewestLocation = false;
	    } else {
	    	 // Check whether the new location fix is more or less accurate
		    int accuracyDelta = (int) (newestLocation.getAccuracy() - cachedLocation.getAccuracy());
		    boolean isMoreAccurate = accuracyDelta < 0;
		    boolean isLessAccurate = accuracyDelta > 0;
		    // A newer fix from the same provider can still win when it is up to 200 m less
		    // accurate.
		    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
		    // Check if the old and new location are from the same provider
		    boolean isFromSameProvider = false;
		    // Handles a null provider on either side without throwing.
		    if(newestLocation.getProvider() == null) {
		    	isFromSameProvider = cachedLocation.getProvider() == null;
		    } else {
		        isFromSameProvider = newestLocation.getProvider().equals(cachedLocation.getProvider());
		    }
		    
		       // Determine location quality using a combination of timeliness and accuracy
		       if (isMoreAccurate) {
		    	   		useNewestLocation = true;
		       } else if (isNewer && !isLessAccurate) {
		    	   		useNewestLocation = true;
		       } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		    	   		useNewestLocation = true;
		       } else {
		    	   		useNewestLocation = false;
		       }
	    }
	    }

		if (useNewestLocation) {
			return newestLocation;
		} else {
			return cachedLocation;
		}
	}
}
