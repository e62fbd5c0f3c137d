/*
 * Exercises DraftBoxDatabase against a fresh database: saving a project, counting and paging rows,
 * finding a row by file path, loading, renaming, deleting, and converting a Java-serialized draft
 * file to JSON. setUp deletes database files left from earlier runs, initialises DaoManager and
 * then builds DraftBoxDatabase. project() makes a one-image project in the cache directory.
 */
package org.xvideo.videoeditor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.midadex.videoslide.dao.DaoManager;
import com.midadex.videoslide.dao.DatabaseHelper;
import com.midadex.videoslide.media.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraftBoxDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File projectDir;
    private DraftBoxDatabase drafts;

    @Before
    public void setUp() throws Exception {
        // Both database files are deleted so that each test starts with no rows; File.delete just
        // returns false when a file is absent.
        new File(DatabaseHelper.dataFile).delete();
        new File(StoragePaths.getUserDataDir() + "VideoShowUserDB.db").delete();
        // DaoManager is initialised before DraftBoxDatabase is built.
        DaoManager.init(context);
        projectDir = new File(context.getCacheDir(), "project");
        projectDir.mkdirs();
        drafts = new DraftBoxDatabase(context);
    }

    private MediaDatabase project() throws Exception {
        File image = new File(projectDir, "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaDatabase project = new MediaDatabase(projectDir.getPath(), "p1");
        // 0 is addClip's answer for an accepted image, as MediaDatabaseTest shows.
        assertEquals(0, project.addClip(image.getPath(), "image"));
        return project;
    }

    @Test
    public void draftIsSavedListedLoadedRenamedAndDeleted() throws Exception {
        MediaDatabase project = project();
        assertTrue(drafts.saveDraft(project, true));
        // Saving the same project twice with true keeps a single row, under a name starting
        // "AutoDraft".
        assertTrue(drafts.saveDraft(project, true));
        assertEquals(1, drafts.getDraftCount());

        DraftBoxEntity row = drafts.getDrafts(0, 10).get(0);
        assertTrue(row.drafName.startsWith("AutoDraft"));
        DraftBoxEntity loaded = drafts.loadDraft(drafts.findByFilePath(row.filePath));
        assertEquals(project.getClipArray().get(0).path, loaded.getMediaDatabase().getClipArray().get(0).path);
        // A freshly saved draft loads with the current VERSION_CODE.
        assertEquals(DraftBoxDatabase.VERSION_CODE, loaded.versionCode);

        row.drafName = "holiday";
        assertTrue(drafts.updateDraft(row));
        assertEquals("holiday", drafts.getDrafts(0, 10).get(0).drafName);

        // After clearDraft, saving the same project adds a second row instead of updating the
        // first; reading from 1 with limit 10 returns one of the two.
        drafts.clearDraft();
        assertTrue(drafts.saveDraft(project, true));
        assertEquals(2, drafts.getDraftCount());
        assertEquals(1, drafts.getDrafts(1, 10).size());

        // Deleting removes the draft file and its row; a later find returns null, and so does
        // loading the deleted row.
        assertTrue(drafts.deleteDraft(row));
        assertFalse(new File(row.filePath).exists());
        assertNull(drafts.findByFilePath(row.filePath));
        assertNull(drafts.loadDraft(row));
        assertEquals(1, drafts.getDraftCount());
    }

    @Test
    public void javaSerializedDraftIsRewrittenAsJson() throws Exception {
        MediaDatabase project = project();
        assertTrue(drafts.saveDraft(project, false));
        DraftBoxEntity row = drafts.getDrafts(0, 1).get(0);
        // Overwrites the saved draft file with a Java-serialized MediaDatabase, which loadDraft
        // does not read and answers with null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(row.filePath))) {
            out.writeObject(project);
        }
        assertNull(drafts.loadDraft(row));

        // After draftSerialToJson the file loads again with its one clip, and its versionCode is 0
        // rather than VERSION_CODE.
        drafts.draftSerialToJson();

        DraftBoxEntity loaded = drafts.loadDraft(row);
        assertEquals(1, loaded.getMediaDatabase().getClipArray().size());
        assertEquals(0, loaded.versionCode);
    }
}
