package com.midadex.videoslide.adapi;

/**
 * Receives the stages of one AdLoader load. On success the data is a List of
 * MobvistaCampaignEntity.
 */
public interface AdSource {
	void OnLoadStart(int placementId);

	void OnLoadFinish(int placementId, Object data);

	void OnLoadError(int placementId, String message);

	void OnLoadCanceled(int placementId);
}
