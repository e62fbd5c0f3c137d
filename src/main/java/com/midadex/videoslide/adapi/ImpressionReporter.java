package com.midadex.videoslide.adapi;

import android.text.TextUtils;

import com.midadex.videoslide.tool.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the ad service that a campaign was seen, by a GET of its tracking address on a
 * background thread.
 */
public class ImpressionReporter {
	/**
	 * Told whether the report reached the service; may be null.
	 */
	public interface ReportListener {
		void onReported(int type, boolean success);
	}

	private final String url;

	public ImpressionReporter(String url) {
		this.url = url;
	}

	public void report(final int type, final ReportListener listener) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					success = conn.getResponseCode() / 100 == 2;
					conn.disconnect();
				} catch (Exception e) {
					LogUtil.d("ImpressionReporter", "report failed: " + e.getMessage());
				}
				if (listener != null) {
					listener.onReported(type, success);
				}
			}
		}.start();
	}
}
