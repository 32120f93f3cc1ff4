// Stand-in for Google Play services' GooglePlayServicesRepairableException (not the real SDK).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
