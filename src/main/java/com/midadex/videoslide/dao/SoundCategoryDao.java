/*
 * Stores one version code per sound category in the sound_category table, keyed by _id.
 * saveCategory upserts a category, creating the table when the first query throws, and returns the
 * version code that was stored before the update. getVerCode reads the stored code for an id. Both
 * methods return 0 when the row is absent or an error occurs.
 */
package com.midadex.videoslide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.midadex.videoslide.gsonentity.MusicCategory;
import com.midadex.videoslide.tool.PrefUtil;

public class SoundCategoryDao extends DatabaseHelper {

    public SoundCategoryDao(Context ctx) {
        super(ctx);
    }

    public int saveCategory(MusicCategory category) {
        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        // The id is formatted directly into the SQL text as a quoted literal.
        String sql = String.format("select * from %s where _id='%s'",
                "sound_category", category.getId());
        MusicCategory c_after = null;
        try {
            try {
                c = db.rawQuery(sql, null);
            } catch (SQLiteException ex) {
                String createHistoryMusicTableSql = PrefUtil
                        .getCreateTableSql("sound_category");
                db.execSQL(createHistoryMusicTableSql);
                c = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(category);
            if (c.getCount() >= 1) {
                c.moveToFirst();
                // The old row is read before the update so that the previous ver_code can be
                // returned; for example, stored 3 and saved 5 updates the row to 5 and returns 3.
                c_after = toCategory(c);
                db.update("sound_category", values, " _id = ? ",
                        new String[]{category.getId() + ""});
                // Returning from inside try still runs finally, so the handle and cursor are
                // closed.
                return c_after.getVer_code();
            } else {
                db.insert("sound_category", null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(db, c);
        }
        // Reached after an insert or a failure; both return 0, the same as a stored code of 0.
        return 0;
    }

    public int getVerCode(int categoryId) {
        SQLiteDatabase db = null;
        Cursor c = null;
        String sql = String.format("select * from %s where _id='%s'",
                "sound_category", categoryId);
        MusicCategory category = null;
        // Stays 0 when no row matches or the query fails.
        int verCode = 0;
        try {
            db = getReadableDatabase();
            c = db.rawQuery(sql, null);
            if (c.getCount() >= 1) {
                c.moveToFirst();
                category = toCategory(c);
                verCode = category.getVer_code();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(db, c);
        }
        return verCode;
    }

    private ContentValues toContentValues(MusicCategory category) {
        ContentValues values = new ContentValues();
        values.put("_id", category.getId());
        values.put("ver_code", category.getVer_code());
        return values;
    }

    private MusicCategory toCategory(Cursor c) {
        MusicCategory category = new MusicCategory();
        category.setId(c.getInt(c.getColumnIndex("_id")));
        category.setVer_code(c.getInt(c
                .getColumnIndex("ver_code")));
        return category;
    }
}
