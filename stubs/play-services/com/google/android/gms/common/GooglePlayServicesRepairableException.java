/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException, which the stand-in never throws. On the compile and test
 * class path only; not packaged into the library.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
