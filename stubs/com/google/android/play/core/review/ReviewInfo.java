// Stand-in for the Play In-App Review library's ReviewInfo (not the real library): an opaque token for one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
