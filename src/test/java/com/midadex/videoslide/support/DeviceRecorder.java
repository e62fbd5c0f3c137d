package com.midadex.videoslide.support;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.stagex.danmaku.player.VideoMuxer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's camera recorder (MediaRecorder), registered in robolectric.properties:
 * stopping writes a recording of the time recorded to the output file, a container header (see
 * VideoMuxer: the length and the picture size, 640 x 480 unless the app sets one) and a line per
 * 25-fps frame, which the device's decoder (DeviceDecoder) reads back.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
	private long startedAt;

	@Implementation
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
	}

	@Implementation
	protected void stop() {
		super.stop();
		long ms = SystemClock.uptimeMillis() - startedAt;
		try {
			// the app's own file: written, and left open for the app to close
			FileOutputStream out = getOutputFileDescriptor() != null ? new FileOutputStream(getOutputFileDescriptor()) : new FileOutputStream(getOutputPath());
			out.write(VideoMuxer.header(ms, getVideoWidth() > 0 ? getVideoWidth() : 640, getVideoHeight() > 0 ? getVideoHeight() : 480));
			for (long t = 0; t < ms; t += 40) out.write(("frame " + t / 40 + "\n").getBytes("US-ASCII"));
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
