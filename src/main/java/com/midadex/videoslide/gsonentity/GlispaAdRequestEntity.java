/*
 * Write-only holder for a native-ad request: callers fill Ad and Device through setters, and the
 * two nested objects become the two parts of the JSON body.
 */
package com.midadex.videoslide.gsonentity;

/**
 * Body of a Glispa native-ad request, sent as JSON: {"ad":{"id","count"},"device":{"os","osv",
 * "androidid"}}.
 */
public class GlispaAdRequestEntity {
	/**
	 * Field names are the JSON keys, so renaming one changes the request that is sent.
	 */
	private Ad ad;
	private Device device;

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public static class Ad {
		private String id;
		private int count;

		public void setId(String id) {
			this.id = id;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	public static class Device {
		private String os;
		private String osv;
		private String androidid;

		public void setOs(String os) {
			this.os = os;
		}

		public void setOsv(String osv) {
			this.osv = osv;
		}

		public void setAndroidid(String androidid) {
			this.androidid = androidid;
		}
	}
}
