/*
 * Holds one IronSource offer for the incentive dialogs: title, description, package, click address
 * and image list can be written and read back, while price can only be written.
 */
package com.midadex.videoslide.bean;

import java.util.List;

/**
 * One IronSource offer ("offers" entry of the offers API), as the incentive dialogs show it.
 */
public class IronSourceAd {
	private String title;
	private String description;
	private String packageName;
	private String clickUrl;
	private double price;
	private List<AdsImage> adsImages;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Returns null when no image list was set.
	 */
	public List<AdsImage> getAdsImages() {
		return adsImages;
	}

	public void setAdsImages(List<AdsImage> adsImages) {
		this.adsImages = adsImages;
	}

	/**
	 * Image sizes are kept as strings, just as they were passed in; only the address can be read
	 * back.
	 */
	public static class AdsImage {
		private String url;
		private String width;
		private String height;

		public AdsImage(String url, String width, String height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		public String getUrl() {
			return url;
		}
	}
}
