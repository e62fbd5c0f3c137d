package com.midadex.videoslide.gsonentity;

/**
 * A community video that the user liked, as stored in the userlike table.
 */
public class UserLikeBean {
	public int videoId;
	public String youtubeVideoId;
	public int userId;
	public long likeTime;
}
