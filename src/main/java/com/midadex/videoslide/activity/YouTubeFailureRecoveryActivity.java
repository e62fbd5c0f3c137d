/*
 * Base for YouTube player activities: when the recovery request (code 1) returns, it initializes
 * the player again with the API key. It uses the provider that each subclass supplies.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.midadex.videoslide.youtube.YouTubeApiKeyProvider;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener{
	private static final int RECOVERY_DIALOG_REQUEST = 1;// 标识位，重试请求
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code is ignored.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// 重试请求返回后重新初始化播放器
			getPlayerProvider().initialize(YouTubeApiKeyProvider.getApiKey(), this);
		}
	}
	
	/**
	 * 返回用于重新初始化的播放器提供者
	 */
	protected abstract YouTubePlayer.Provider getPlayerProvider();
}
