/*
 * Stand-in for Google Play services' ConnectionResult: only the SUCCESS code. On the compile and
 * test class path only; not packaged into the library.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
