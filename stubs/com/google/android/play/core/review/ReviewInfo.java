// Stand-in for the Play In-App Review library's ReviewInfo: a plain token handed from
// requestReviewFlow to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
