/*
 * Exercises the user database's data access objects against a real SQLite file, under
 * Robolectric's plain Application. freshDatabase runs both before and after each test and deletes
 * the version file at DatabaseHelper.dataFile and the database file, so each test starts with no
 * database and leaves none behind. One test saves, queries and deletes likes and music history
 * after DaoManager.init. The other builds an older database by hand and checks that init brings it
 * up to date so it can hold likes.
 */
package com.midadex.videoslide.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.midadex.videoslide.effect.MusicInfo;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freshDatabase() {
        new File(DatabaseHelper.dataFile).delete();
        new File(StoragePaths.getUserDataDir() + "VideoShowUserDB.db").delete();
    }

    @Test
    public void likesAndMusicAreSavedQueriedAndDeleted() {
        DaoManager.init(context);

        UserLikeDao likes = new UserLikeDao(context);
        // The like is saved under 7 and 3, and a query must match both values, so (7, 4) finds
        // nothing and deleting 7 removes it.
        likes.saveUserLike(7, "yt7", 3, 1000L);
        assertEquals("yt7", likes.queryUserLike(7, 3).youtubeVideoId);
        assertNull(likes.queryUserLike(7, 4));
        likes.deleteUserLike(7);
        assertNull(likes.queryUserLike(7, 3));

        MusicHistoryDao music = new MusicHistoryDao(context);
        MusicInfo song = new MusicInfo();
        song.name = "song";
        song.path = "/music/a.mp3";
        song.last_time = 5L;
        music.saveMusic(song);
        song.last_time = 9L;
        // Saving the same path a second time replaces the row instead of adding one, so one entry
        // remains and it carries the later time, 9.
        music.saveMusic(song);
        assertEquals(1, music.queryRecent(0, 10).size());
        assertEquals(9L, music.queryRecent(0, 10).get(0).last_time);
        music.deleteMusic("/music/a.mp3");
        assertTrue(music.queryRecent(0, 10).isEmpty());
        DaoManager.release();
    }

    @Test
    public void anOlderDatabaseIsUpgradedToHoldLikes() {
        new File(StoragePaths.getUserDataDir()).mkdirs();
        SQLiteDatabase db = new DatabaseHelper(context).openDatabase();
        // Only the filedownlog table is created here, so the database starts without anywhere to
        // keep likes.
        db.execSQL("CREATE TABLE filedownlog (material_id INTEGER PRIMARY KEY not null, downpath VARCHAR(256))");
        db.close();
        // The version file is set to 3 to mark the older layout, which makes init upgrade the
        // database before likes are saved.
        FileUtil.writeInt(DatabaseHelper.dataFile, 3);

        DaoManager.init(context);

        UserLikeDao likes = new UserLikeDao(context);
        likes.saveUserLike(1, "yt1", 2, 10L);
        assertNotNull(likes.queryUserLike(1, 2));
    }
}
