package com.midadex.videoslide.support;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.stagex.danmaku.player.VideoMuxer;

/**
 * The device's media decoder (MediaMetadataRetriever), registered in robolectric.properties: a
 * video that the app wrote (the engine's, the muxer's or the camera's container header, see
 * VideoMuxer) reads back with its duration and picture size; any other file answers with the
 * metadata registered with Robolectric's ShadowMediaMetadataRetriever.
 */
@Implements(MediaMetadataRetriever.class)
public class DeviceDecoder extends ShadowMediaMetadataRetriever {
	private int[] header;

	/** duration (ms), width and height that the file's container header gives, or null */
	public static int[] header(String path) {
		return VideoMuxer.readHeader(path);
	}

	@Implementation
	protected void setDataSource(String path) {
		header = header(path);
		super.setDataSource(path);
	}

	@Implementation
	protected String extractMetadata(int key) {
		if (header == null) return super.extractMetadata(key);
		switch (key) {
			case MediaMetadataRetriever.METADATA_KEY_DURATION: return "" + header[0];
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return "" + header[1];
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return "" + header[2];
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION: return "0";
			case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
			case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO: return "yes";
			default: return null;
		}
	}
}
