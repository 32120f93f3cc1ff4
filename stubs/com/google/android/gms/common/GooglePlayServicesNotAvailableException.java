// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not the real SDK).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
