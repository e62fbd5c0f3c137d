package com.midadex.videoslide.adapi;

/**
 * Sends a campaign's notice address (the click notice) the same way an impression is sent.
 */
public class NoticeReporter extends ImpressionReporter {
	public NoticeReporter(String url) {
		super(url);
	}
}
