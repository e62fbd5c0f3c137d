package com.midadex.videoslide.support;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.midadex.videoslide.device.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Photos and videos on the device's storage, and the media store that lists them. */
public class DeviceMedia {

	/** the device's media store, over the files on its storage */
	public static void register() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** a small PNG photo at folder/name on the device's storage */
	public static String photo(String folder, String name) throws IOException {
		return photo(file(folder, name));
	}

	/** a small PNG photo in the given file */
	public static String photo(File f) throws IOException {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	/** a video file at folder/name whose metadata the device's decoder reports */
	public static String video(String folder, String name, int width, int height, int durationMs) throws IOException {
		File f = file(folder, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < 256; i++) {
				out.write(("frame " + i + " of " + name + "\n").getBytes("UTF-8"));
			}
		}
		String p = f.getPath();
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		return p;
	}

	private static File file(String folder, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		return new File(dir, name);
	}
}
