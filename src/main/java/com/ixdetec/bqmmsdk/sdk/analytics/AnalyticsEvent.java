/*
 * Event names for the emoji preview page's load results and visit time.
 */
package com.ixdetec.bqmmsdk.sdk.analytics;

public enum AnalyticsEvent {
	loadEmojiPreviewPageSuccess,
	loadPackageEmojiPreviewPageFail,
	visitTimeOnEmojiPreviewPage,
}
