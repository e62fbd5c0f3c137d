/*
 * Turns one JSON response into lists of subjects, channels, popular videos and contest items, plus
 * an unread message count, all held in an object of this class. parseHotVideoData is the single
 * entry point. It reads four arrays and the count and builds a Subject or ContestItem for each
 * array element. It also pushes two results outward, the message count to VscUserinfoSession and
 * the contest list to the application instance. Subject is used for three of the lists, and
 * popular videos fill only its id, cover and type. Any missing key or wrong value type makes the
 * whole parse return null.
 */
package com.obsavel.VsCommunity.entity;

import com.midadex.videoslide.VideoEditorApplication;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotVideoDataparam {
	/**
	 * Category type given to popular-video entries, whose JSON objects are not read for a
	 * category.
	 */
	public final static int NOCategory = -1;
	private int messageCount;
	/**
	 * Lists start empty so the parser can append through the getters; a setter replaces the list
	 * object itself rather than its contents.
	 */
	private List<Subject> subjects = new ArrayList<Subject>();
	private List<Subject> channels = new ArrayList<Subject>();
	private List<Subject> popular_video = new ArrayList<Subject>();
	private List<ContestItem> contestlist = new ArrayList<ContestItem>();

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public List<Subject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}

	public List<Subject> getChannels() {
		return channels;
	}

	public void setChannels(List<Subject> channels) {
		this.channels = channels;
	}

	public List<Subject> getPopular_video() {
		return popular_video;
	}

	public void setPopular_video(List<Subject> popular_video) {
		this.popular_video = popular_video;
	}

	public List<ContestItem> getContestlist() {
		return contestlist;
	}

	public void setContestlist(List<ContestItem> contestlist) {
		this.contestlist = contestlist;
	}

	/**
	 * Uses the strict org.json getters, so every key read below must be present with a matching
	 * type. One failure anywhere discards all work and returns null. For example, a payload
	 * without contestlist fails at the fourth getJSONArray, before any list is filled or the count
	 * is read.
	 */
	public static HotVideoDataparam parseHotVideoData(String data) {
		HotVideoDataparam hotVideoParam = new HotVideoDataparam();
		try {
			JSONObject dataObject = new JSONObject(data);
			JSONArray subjects = dataObject.getJSONArray("subjects");
			JSONArray channels = dataObject.getJSONArray("channels");
			JSONArray popular_video = dataObject.getJSONArray("popular_videos");
			JSONArray contestlist = dataObject.getJSONArray("contestlist");
			int subjectsLength = subjects.length();
			int channelsLength = channels.length();
			int popular_videoLength = popular_video.length();
			int contestlistLength = contestlist.length();
			// The count is stored in the session before any element is parsed, so a later failure
			// in one of the loops leaves it stored even though the method returns null.
			int messageCount = dataObject.getInt("messageCount");
			VscUserinfoSession.setUnReadMessageCount(messageCount);
			hotVideoParam.setMessageCount(messageCount);
			// Subjects read five keys; channels below read the same five plus rank,
			// background_color and row.
			for (int i = 0; i < subjectsLength; i++) {
				JSONObject subjectObjects = subjects.getJSONObject(i);
				Subject su = new Subject();
				su.setId(subjectObjects.getInt("id"));
				su.setCover(subjectObjects.getString("cover"));
				su.setCategory_name_cn(subjectObjects.getString("category_name_cn"));
				su.setCategory_name_en(subjectObjects.getString("category_name_en"));
				su.setCategory_type(subjectObjects.getInt("category_type"));
				hotVideoParam.getSubjects().add(su);
			}

			for (int j = 0; j < channelsLength; j++) {
				JSONObject subjectObjects = channels.getJSONObject(j);
				Subject su = new Subject();
				su.setId(subjectObjects.getInt("id"));
				su.setCover(subjectObjects.getString("cover"));
				su.setCategory_name_cn(subjectObjects.getString("category_name_cn"));
				su.setCategory_name_en(subjectObjects.getString("category_name_en"));
				su.setCategory_type(subjectObjects.getInt("category_type"));
				su.setRank(subjectObjects.getInt("rank"));
				su.setBackground_color(subjectObjects.getString("background_color"));
				su.setRow(subjectObjects.getInt("row"));
				hotVideoParam.getChannels().add(su);
			}

			// Popular videos use other key names: thumbnail fills cover and video_id fills id, and
			// category_type is set to NOCategory instead of being read.
			for (int i = 0; i < popular_videoLength; i++) {
				JSONObject subjectObjects = popular_video.getJSONObject(i);
				Subject su = new Subject();
				su.setCover(subjectObjects.getString("thumbnail"));
				su.setId(subjectObjects.getInt("video_id"));
				su.setCategory_type(NOCategory);
				hotVideoParam.getPopular_video().add(su);
			}

			// Contest entries read twelve keys, with video_count landing in videocount; isShow and
			// isTips are not read and keep their default of false.
			for (int i = 0; i < contestlistLength; i++) {
				JSONObject subjectObjects = contestlist.getJSONObject(i);
				ContestItem su = new ContestItem();
				su.setId(subjectObjects.getInt("id"));
				su.setRank(subjectObjects.getInt("rank"));
				su.setCover(subjectObjects.getString("cover"));
				su.setCategory_name(subjectObjects.getString("category_name"));
				su.setOff_time(subjectObjects.getString("off_time"));
				su.setCategory_detail(subjectObjects.getString("category_detail"));
				su.setCategory_type(subjectObjects.getInt("category_type"));
				su.setBonus_money(subjectObjects.getInt("bonus_money"));
				su.setRow(subjectObjects.getInt("row"));
				su.setVideocount(subjectObjects.getInt("video_count"));
				su.setBackground_color(subjectObjects.getString("background_color"));
				su.setIs_end(subjectObjects.getInt("is_end"));
				hotVideoParam.getContestlist().add(su);
			}
			// Reached only when every element parsed, since any exception jumps past this hand-off
			// to the application instance.
			VideoEditorApplication.getInstance().setContestList(hotVideoParam.getContestlist());

		} catch (JSONException e) {
			e.printStackTrace();
			// Callers receive null on failure and must check for it; the partly filled object is
			// dropped.
			hotVideoParam = null;
		}
		return hotVideoParam;
	}

	/**
	 * Row model shared by the subjects, channels and popular-video lists; which fields are set
	 * depends on the list it came from, and unset ones stay 0 or null.
	 */
	public static class Subject {
		private int id;
		private String cover;
		private String category_name_cn;
		private String category_name_en;
		private String background_color;
		private int row;

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}
		/**
		 * rank is filled only for channel entries.
		 */
		private int rank;
		private int category_type;

		public int getRow() {
			return row;
		}

		public void setRow(int row) {
			this.row = row;
		}

		public String getBackground_color() {
			return background_color;
		}

		public void setBackground_color(String background_color) {
			this.background_color = background_color;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getCategory_name_cn() {
			return category_name_cn;
		}

		public void setCategory_name_cn(String category_name_cn) {
			this.category_name_cn = category_name_cn;
		}

		public String getCategory_name_en() {
			return category_name_en;
		}

		public void setCategory_name_en(String category_name_en) {
			this.category_name_en = category_name_en;
		}

		public int getCategory_type() {
			return category_type;
		}

		public void setCategory_type(int category_type) {
			this.category_type = category_type;
		}
	}

	/**
	 * Row model for a contest entry; is_end and bonus_money hold the raw ints from the JSON, while
	 * isShow and isTips are set only through their setters, never by the parser.
	 */
	public static class ContestItem {
		private int id;
		private int rank;
		private String cover;
		private int row;
		private String category_name;
		private String background_color;
		private int category_type;
		private String category_detail;
		private String off_time;
		private int bonus_money;
		private int videocount;
		private boolean isShow;
		private int is_end;
		private boolean isTips = false;

		public boolean isTips() {
			return isTips;
		}

		/**
		 * The value passed in, named isShow, is written to isTips.
		 */
		public void setIsTips(boolean isShow) {
			this.isTips = isShow;
		}

		public boolean isShow() {
			return isShow;
		}

		public void setIsShow(boolean isShow) {
			this.isShow = isShow;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getIs_end() {
			return is_end;
		}

		public void setIs_end(int is_end) {
			this.is_end = is_end;
		}

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getCategory_name() {
			return category_name;
		}

		public void setCategory_name(String category_name) {
			this.category_name = category_name;
		}

		public int getCategory_type() {
			return category_type;
		}

		public void setCategory_type(int category_type) {
			this.category_type = category_type;
		}

		public String getCategory_detail() {
			return category_detail;
		}

		public void setCategory_detail(String category_detail) {
			this.category_detail = category_detail;
		}

		public String getOff_time() {
			return off_time;
		}

		public void setOff_time(String off_time) {
			this.off_time = off_time;
		}

		public int getBonus_money() {
			return bonus_money;
		}

		public void setBonus_money(int bonus_money) {
			this.bonus_money = bonus_money;
		}

		public int getVideocount() {
			return videocount;
		}

		public void setVideocount(int videocount) {
			this.videocount = videocount;
		}

		public int getRow() {
			return row;
		}

		public void setRow(int row) {
			this.row = row;
		}

		public String getBackground_color() {
			return background_color;
		}

		public void setBackground_color(String background_color) {
			this.background_color = background_color;
		}

	}
}
