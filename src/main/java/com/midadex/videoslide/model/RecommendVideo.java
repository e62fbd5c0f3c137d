package com.midadex.videoslide.model;

/**
 * One video of the recommended / recent feed: the video and its author, with the row's play and
 * like state kept by the client (likeState -1 until looked up, 1 once liked).
 */
public class RecommendVideo {
	public VideoUserInfo video;
	public UserInfo user;
	private int position;
	private int likeState = -1;
	private boolean loading;
	private boolean playing;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLikeState() {
		return likeState;
	}

	public void setLikeState(int likeState) {
		this.likeState = likeState;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	/**
	 * The video: its id, page link, stream and thumbnail addresses, like count (a decimal string)
	 * and creation time in milliseconds.
	 */
	public static class VideoUserInfo {
		private String videoId;
		private String linkUrl;
		private String videoUrl;
		private String thumbnailUrl;
		private String likeCount;
		private long createTime;

		public String getVideoId() {
			return videoId;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public String getLikeCount() {
			return likeCount;
		}

		public void setLikeCount(String likeCount) {
			this.likeCount = likeCount;
		}

		public long getCreateTime() {
			return createTime;
		}
	}

	/**
	 * The video's author.
	 */
	public static class UserInfo {
		private String userId;
		private String userName;
		private String userIcon;

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserIcon() {
			return userIcon;
		}
	}
}
