// Stand-in for the Adjust SDK's AdjustAttribution (not the real SDK): the network and campaign of an install.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
}
