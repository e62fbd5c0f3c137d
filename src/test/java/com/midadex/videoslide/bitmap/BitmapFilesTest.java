/*
 * Renders title and subtitle text into PNG files and checks their size, colour and place on disk,
 * then exercises the file copy, extension, URI-to-path and time-format helpers. Native graphics
 * mode is used so that drawn pixels can be read back from the decoded files. Every file goes into
 * a per-test temporary folder, except subtitle bitmaps, which go into the app's subtitle
 * directory.
 */
package com.midadex.videoslide.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.midadex.videoslide.effect.TextInfo;
import com.midadex.videoslide.media.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xvideo.videoeditor.database.TextEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Decodes a whole PNG back into a Bitmap; try-with-resources closes the stream even when
     * decoding fails.
     */
    private static Bitmap read(File f) throws Exception {
        try (FileInputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Scans row by row and stops at the first exact ARGB match, so only a pixel of exactly that
     * colour counts, not a blended edge pixel.
     */
    private static boolean hasColor(Bitmap b, int color) {
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void themeTitleAndSubtitlePicturesAreRendered() throws Exception {
        // the theme title: drawn once under <dir>/text/, then found again by its hash
        TextInfo title = new TextInfo();
        title.textTitle = "Summer";
        // The assertion below expects height/width to be this ratio: a 100 px high picture must be
        // 400 px wide.
        title.textWhRatio = 0.25f;
        title.textColor = Color.RED;
        // Passed with a trailing slash; the parent-path check below appends one for the same
        // reason.
        String dir = tmp.getRoot().getPath() + "/";
        assertTrue(BitmapUtils.renderTextImage(dir, title));
        File png = new File(title.textPath);
        assertEquals(dir + StoragePaths.textDir, png.getParent() + "/");
        Bitmap b = read(png);
        // Math.round absorbs the rounding of the width, e.g. height 37 gives 148.
        assertEquals(Math.round(b.getHeight() / 0.25f), b.getWidth());
        assertTrue(hasColor(b, Color.RED));
        long size = png.length();
        // Clearing the path makes the second call find the file again by itself; the same path and
        // an unchanged length are what the test accepts.
        title.textPath = null;
        assertTrue(BitmapUtils.renderTextImage(dir, title));
        assertEquals(png.getPath(), title.textPath);
        assertEquals(size, png.length());
        // An empty title still returns true, but it yields an empty path and no picture.
        title.textTitle = "";
        assertTrue(BitmapUtils.renderTextImage(dir, title));
        assertEquals("", title.textPath);

        // a two-line subtitle: the entity's box scaled to half of a 1080 px view, its file name kept
        TextEntity subtitle = new TextEntity();
        subtitle.title = "First line\nSecond line";
        subtitle.color = Color.WHITE;
        // Half of the 1080 px view gives a width of 540; the 300×100 box is scaled by 540/300 =
        // 1.8, so the height becomes 180.
        subtitle.subtitleInitScale = 0.5f;
        subtitle.subtitleTextWidth = 300;
        subtitle.subtitleTextHeight = 100;
        assertTrue(BitmapUtils.renderSubtitleBitmap(subtitle, 1080));
        // Only a file name is stored, so it is resolved against the subtitle directory.
        assertEquals(-1, subtitle.subtitleTextPath.indexOf('/'));
        b = read(new File(StoragePaths.getSubtitleTextDir() + subtitle.subtitleTextPath));
        assertEquals(540, b.getWidth());
        assertEquals(180, b.getHeight());
        assertTrue(hasColor(b, Color.WHITE));
        // The corner stays fully transparent: only the text is drawn.
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
    }

    @Test
    public void fileAndPathHelpers() throws Exception {
        File src = tmp.newFile("notes.txt");
        try (FileWriter w = new FileWriter(src)) {
            // Multi-byte characters check that the copy and the read keep the text intact.
            w.write("日本 text");
        }
        String copy = tmp.getRoot() + "/copy.txt";
        FileUtils.copyFile(src.getPath(), copy);
        assertEquals("日本 text", FileUtils.readFileToString(copy));
        // A missing source throws nothing here, and the target can't be read afterwards:
        // readFileToString gives null.
        FileUtils.copyFile(tmp.getRoot() + "/missing", tmp.getRoot() + "/none");
        assertNull(FileUtils.readFileToString(tmp.getRoot() + "/none"));
        // Only the part after the last dot counts.
        assertEquals("gz", FileUtils.getFileExtension("a.tar.gz"));

        String sd = Environment.getExternalStorageDirectory().getPath();
        // The %20 is decoded, and both /sdcard and /mnt/sdcard are mapped onto the external
        // storage directory.
        assertEquals(sd + "/DCIM/a b.jpg", MediaPathUtils.getPathFromUri(Uri.parse("file:///sdcard/DCIM/a%20b.jpg")));
        assertEquals(sd + "/x.mp4", MediaPathUtils.getPathFromUri(Uri.parse("file:///mnt/sdcard/x.mp4")));
        // Content URIs aren't resolved and give null.
        assertNull(MediaPathUtils.getPathFromUri(Uri.parse("content://media/external/1")));

        // The compact form has 14 digits, split 4-2-2-2-2-2; the long form must be the same digits
        // with dashes, a space and colons between them.
        String compact = DateUtils.formatTime(0, false);
        assertEquals(14, compact.length());
        assertEquals(compact.substring(0, 4) + "-" + compact.substring(4, 6) + "-" + compact.substring(6, 8) + " "
                + compact.substring(8, 10) + ":" + compact.substring(10, 12) + ":" + compact.substring(12),
                DateUtils.formatTime(0, true));
    }
}
