// Stand-in for the Vungle SDK's Vungle class (not the real SDK): only its Consent values.
package com.vungle.warren;

public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private Vungle() {
    }
}
