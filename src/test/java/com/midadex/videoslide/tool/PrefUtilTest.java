/*
 * Checks PrefUtil's stored flags against the Robolectric application and checks its table-creation
 * SQL against an in-memory database. Each flag test starts from the default values, because
 * Robolectric gives every test a fresh application and fresh preferences.
 */
package com.midadex.videoslide.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application stands in for the one named in the manifest, so that class is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenFlagIsFalseUntilTheMainScreenRuns() {
        // The flag is a string. It reads back whatever setAppRunning last stored, and "false"
        // before any write.
        assertEquals("false", PrefUtil.getMainStarted(context));
        PrefUtil.setAppRunning(context, "true");
        assertEquals("true", PrefUtil.getMainStarted(context));
        PrefUtil.setAppRunning(context, "false");
        assertEquals("false", PrefUtil.getMainStarted(context));
    }

    @Test
    public void liteUnlockIsOnlyMarkedByTrue() {
        // Calls with false only report. The first call with true marks the unlock and returns
        // true, and later reads stay true.
        assertFalse(PrefUtil.checkLiteUnlockShown(context, false));
        assertFalse(PrefUtil.checkLiteUnlockShown(context, false));
        assertTrue(PrefUtil.checkLiteUnlockShown(context, true));
        assertTrue(PrefUtil.checkLiteUnlockShown(context, false));
    }

    @Test
    public void oneTimeTipsShowOnceEach() {
        // Each tip reports true once and false after that. Using up the move tip leaves the filter
        // tip untouched.
        assertTrue(PrefUtil.isMoveTipEnabled(context));
        assertFalse(PrefUtil.isMoveTipEnabled(context));
        assertTrue(PrefUtil.isFilterTipEnabled(context));
        assertTrue(PrefUtil.shouldShowShareTips(context));
        assertFalse(PrefUtil.shouldShowShareTips(context));
    }

    @Test
    public void updateBadgeIsClearedPerVersion() {
        // Clearing the badge for version 7 affects only version 7; version 8 still shows it.
        PrefUtil.setUpdateBadge(context, 7, false);
        assertFalse(PrefUtil.shouldShowUpdateBadge(context, 7));
        assertTrue(PrefUtil.shouldShowUpdateBadge(context, 8));
    }

    @Test
    public void createdTablesTakeTheRowsTheDaosWrite() {
        // A null path makes an in-memory database, which close() discards.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String table : new String[]{"music_history", "music_category", "sound_category", "sounds_history"}) {
            // Running each statement twice requires the SQL not to fail when the table already
            // exists.
            db.execSQL(PrefUtil.getCreateTableSql(table));
            db.execSQL(PrefUtil.getCreateTableSql(table));
        }
        ContentValues music = new ContentValues();
        for (String column : new String[]{"name", "artist", "time", "album_artist", "express", "music_name",
                "music_express", "song_id", "path"}) {
            music.put(column, "x");
        }
        for (String column : new String[]{"duration", "album_id", "type", "isplay", "file_state", "last_time"}) {
            music.put(column, 1);
        }
        // insert returns -1 on error, so a positive row id shows that every column above exists in
        // music_history.
        assertTrue(db.insert("music_history", null, music) > 0);
        ContentValues category = new ContentValues();
        category.put("_id", 3);
        category.put("ver_code", 2);
        assertTrue(db.insert("sound_category", null, category) > 0);
        // The same _id fails on the second insert, so _id is a unique key.
        assertEquals(-1, db.insert("sound_category", null, category));
        db.close();
    }
}
