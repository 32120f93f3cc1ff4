// Stand-in for the Adjust SDK's AdjustSessionFailure (not the real SDK): carries nothing the project reads.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
