package com.midadex.videoslide.adapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads campaigns of the lite ad API for one app and placement (1 shuffle, 6 wall). The ad
 * service itself is not part of the app and is not rebuilt: it has nothing to give, so every load
 * starts and then ends with an error, reported on the main looper.
 */
public class AdLoader {
	public static final String NO_FILL = "no fill";

	private final Context context;
	private final String appId;
	private final String apiKey;
	private final int placement;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdLoader(Context context, String appId, String apiKey, int placement) {
		this.context = context;
		this.appId = appId;
		this.apiKey = apiKey;
		this.placement = placement;
	}

	public void load(final int placementId, final AdSource source) {
		source.OnLoadStart(placementId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				source.OnLoadError(placementId, NO_FILL);
			}
		});
	}
}
