/*
 * Stand-in for Google Play services' availability check: services are always available. On the
 * compile and test class path only; not packaged into the library.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
