/*
 * Checks MediaDatabase's clip adding and voice ordering. The first test writes a small JPEG and an
 * empty text file to the cache directory and checks the int that addClip returns in each case. The
 * second test adds voices with start times out of order and reads the list back.
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaDatabaseTest {

    @Test
    public void addClipAnswersWithTheChoosersCodes() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File image = new File(dir, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×6 bitmap compressed to JPEG gives a real image file; the text file next to it
            // stays empty.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File text = new File(dir, "a.txt");
        text.createNewFile();
        MediaDatabase project = new MediaDatabase(dir.getPath(), "p");

        // With "image/video", a non-image file and a missing path both return 2; the image offered
        // as "video" returns 5, and only "image" adds it with 0.
        assertEquals(2, project.addClip(text.getPath(), "image/video"));
        assertEquals(2, project.addClip(new File(dir, "gone.jpg").getPath(), "image/video"));
        assertEquals(5, project.addClip(image.getPath(), "video"));
        assertEquals(0, project.addClip(image.getPath(), "image"));
        assertEquals(VideoEditData.IMAGE_TYPE, project.getClipArray().get(0).mediaType);
        // The total equals one image's duration, so the three calls that were turned down added
        // nothing.
        assertEquals(MediaDatabase.IMAGE_DURATION, project.getTotalDuration());
        // The list is padded with blank clips up to MAX_CLIPS, so one more image returns 4.
        while (project.getClipArray().size() < MediaDatabase.MAX_CLIPS) {
            project.getClipArray().add(new MediaClip());
        }
        assertEquals(4, project.addClip(image.getPath(), "image"));
    }

    @Test
    public void voicesStayInStartTimeOrder() {
        MediaDatabase project = new MediaDatabase("/tmp", "p");
        // 1000 appears twice, and both voices are kept; whatever the insertion order, the list
        // ends ascending by gVideoStartTime.
        int[] starts = {3000, 1000, 2000, 1000};
        for (int start : starts) {
            SoundEntity voice = SoundEntity.createSoundEntity("", "", 0, 0, 0, start, false, 50);
            project.addVoiceEntity(voice);
        }
        assertEquals(1000, project.getVoiceList().get(0).gVideoStartTime);
        assertEquals(1000, project.getVoiceList().get(1).gVideoStartTime);
        assertEquals(2000, project.getVoiceList().get(2).gVideoStartTime);
        assertEquals(3000, project.getVoiceList().get(3).gVideoStartTime);
    }
}
