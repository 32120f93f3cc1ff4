// Stand-in for the Adjust SDK's AdjustSessionSuccess (not the real SDK): carries nothing the project reads.
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
