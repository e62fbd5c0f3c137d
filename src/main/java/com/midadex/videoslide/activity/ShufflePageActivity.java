package com.midadex.videoslide.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.ads.AppShufflePageTrafficControl;

/**
 * The shuffle page a shuffle icon opens (extra "pageName": the page whose icon was clicked). It
 * loads the shuffle-page ads of the stored shuffle channel.
 */
public class ShufflePageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppShufflePageTrafficControl.getInstace().initAdData(this, new Handler(),
				UserPrefs.getShuffleChannel(this));
	}
}
