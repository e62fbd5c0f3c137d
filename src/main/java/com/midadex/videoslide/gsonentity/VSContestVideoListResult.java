package com.midadex.videoslide.gsonentity;

import java.util.ArrayList;

/**
 * A page of community videos; "videolist" is the JSON key of the list.
 */
public class VSContestVideoListResult {
	private ArrayList<VSContestVideoItem> videolist;

	public ArrayList<VSContestVideoItem> getVideolist() {
		return videolist;
	}
}
