package com.midadex.videoslide.gsonentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a Glispa native-ad request: "ads", each with id, appid, curl (click URL), callbacks
 * (impression and click URLs) and data (title, description, icon_256). adTime and isClicked are
 * kept by the client.
 */
public class GlispaAdResponseEntity {
	private ArrayList<Ad> ads;

	public ArrayList<Ad> getAds() {
		return ads;
	}

	public static class Ad {
		private String id;
		private String appid;
		private String curl;
		private Callbacks callbacks;
		private Data data;
		private long adTime;
		private int isClicked;

		public String getId() {
			return id;
		}

		public String getAppid() {
			return appid;
		}

		public String getCurl() {
			return curl;
		}

		public Callbacks getCallbacks() {
			return callbacks;
		}

		public Data getData() {
			return data;
		}

		public long getAdTime() {
			return adTime;
		}

		public void setAdTime(long adTime) {
			this.adTime = adTime;
		}

		public void setIsClicked(int isClicked) {
			this.isClicked = isClicked;
		}
	}

	public static class Callbacks {
		private List<String> impression;
		private List<String> click;

		public List<String> getImpression() {
			return impression;
		}

		public List<String> getClick() {
			return click;
		}
	}

	public static class Data {
		private String title;
		private String description;
		private String icon_256;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getIcon_256() {
			return icon_256;
		}
	}
}
