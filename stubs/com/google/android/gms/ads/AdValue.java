// Stand-in for the Google Mobile Ads SDK's AdValue (not the real SDK): the paid value of one impression in micros.
package com.google.android.gms.ads;

public class AdValue {
    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    static AdValue forImpression() {
        return new AdValue(Long.parseLong(System.getProperty("stub.paidMicros", "1000")), "USD");
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return valueMicros + " micros " + currencyCode;
    }
}
