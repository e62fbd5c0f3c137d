package com.obsavel.VsCommunity.entity;

/**
 * Result of checking the play URL of a Facebook or Instagram video: needDelete is true when the
 * video is gone, latestPlayUrl the address to play otherwise.
 */
public class CheckVideoUrlResultParam {
	private String sourceFrom;
	private String originId;
	private String latestPlayUrl;
	private boolean needDelete;

	public String getSourceFrom() {
		return sourceFrom;
	}

	public void setSourceFrom(String sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getLatestPlayUrl() {
		return latestPlayUrl;
	}

	public void setLatestPlayUrl(String latestPlayUrl) {
		this.latestPlayUrl = latestPlayUrl;
	}

	public boolean isNeedDelete() {
		return needDelete;
	}

	public void setNeedDelete(boolean needDelete) {
		this.needDelete = needDelete;
	}
}
