package com.midadex.videoslide.gsonentity;

import java.io.Serializable;

/**
 * One community video as the server lists it ("videolist" items, the video-info reply). Field
 * names are the JSON keys. status_flag is also set on the client for the placeholder rows of the
 * lists, and isTips marks the client-side tips row of the recommended list.
 */
public class VSContestVideoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String description;
	private String thumbnail;
	private Integer duration;
	private String pub_time;
	private int visit_time;
	private int like_count;
	private int rank;
	private String origin_id;
	private String video_share_url;
	private int category_id;
	private String category_name_cn;
	private String category_name_en;
	private int user_id;
	private String nickname;
	private String user_icon_url;
	private String user_from_channel_id;
	private int status_flag;
	private boolean isTips;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public Integer getDuration() {
		return duration;
	}

	public String getPub_time() {
		return pub_time;
	}

	public int getVisit_time() {
		return visit_time;
	}

	public int getLike_count() {
		return like_count;
	}

	public int getRank() {
		return rank;
	}

	public String getOrigin_id() {
		return origin_id;
	}

	public String getVideo_share_url() {
		return video_share_url;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getCategory_name_cn() {
		return category_name_cn;
	}

	public String getCategory_name_en() {
		return category_name_en;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUser_icon_url() {
		return user_icon_url;
	}

	public String getUser_from_channel_id() {
		return user_from_channel_id;
	}

	public int getStatus_flag() {
		return status_flag;
	}

	public void setStatus_flag(int status_flag) {
		this.status_flag = status_flag;
	}

	public boolean isTips() {
		return isTips;
	}

	public void setIsTips(boolean isTips) {
		this.isTips = isTips;
	}
}
