package com.midadex.videoslide.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * Reply of /shuffleClient/getShuffleInfo.htm: the ad network chosen for each place of the app,
 * and the shuffle icons ("items") of the pages. Field names are the JSON keys at the top level of
 * the reply.
 */
public class ShuffleAdResponse {
	private String channel_id;
	private String channel_name;
	private long interval_time;
	private String editorchoose_channel_name;
	private String exitapp_channel_name;
	private int exitappChooseStatus;
	private String material_store_channel_name;
	private String banner_channel_id;
	private String banner_channel_name;
	private String sticker_select_channel_name;
	private String share_channel_name;
	private String incentive_channel_name;
	private String clientIp;
	private String zone_code;
	private List<ShuffleItem> items;

	/**
	 * Reads the reply; null when it is not JSON of this shape.
	 */
	public static ShuffleAdResponse parseShuffleInfo(String json) {
		try {
			return new Gson().fromJson(json, ShuffleAdResponse.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getChannel_id() {
		return channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public long getInterval_time() {
		return interval_time;
	}

	public String getEditorchoose_channel_name() {
		return editorchoose_channel_name;
	}

	public String getExitapp_channel_name() {
		return exitapp_channel_name;
	}

	public int getExitappChooseStatus() {
		return exitappChooseStatus;
	}

	public String getMaterial_store_channel_name() {
		return material_store_channel_name;
	}

	public String getBanner_channel_id() {
		return banner_channel_id;
	}

	public String getBanner_channel_name() {
		return banner_channel_name;
	}

	public String getSticker_select_channel_name() {
		return sticker_select_channel_name;
	}

	public String getShare_channel_name() {
		return share_channel_name;
	}

	public String getIncentive_channel_name() {
		return incentive_channel_name;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getZone_code() {
		return zone_code;
	}

	public List<ShuffleItem> getItems() {
		return items;
	}

	/**
	 * The shuffle icon of one page (MAIN, SHARE, STICKER, STICKERSELECT, CHOOSER, MAIN_EDITOR):
	 * icon_name is the icon's URL, interval_time the clicks between two tips.
	 */
	public static class ShuffleItem {
		private String page;
		private int interval_time;
		private String icon_id;
		private String icon_name;

		public String getPage() {
			return page;
		}

		public int getInterval_time() {
			return interval_time;
		}

		public String getIcon_id() {
			return icon_id;
		}

		public String getIcon_name() {
			return icon_name;
		}
	}
}
