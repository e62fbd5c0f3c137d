/*
 * Records which sound materials have been used, one row per _id in the sounds_history table.
 * saveMaterial inserts a row or overwrites it, creating the table when the first query throws, and
 * returns the ver_code held before the write. getMaterial returns the stored row, or null when it
 * is absent or the query fails.
 */
package com.midadex.videoslide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.PrefUtil;

public class SoundsHistoryDao extends DatabaseHelper {
    public SoundsHistoryDao(Context ctx) {
        super(ctx);
    }

    public int saveMaterial(Material material) {
        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        String sql = String.format("select * from %s where _id='%s'",
                "sounds_history", material.getId());
        Material c_after = null;
        try {
            try {
                c = db.rawQuery(sql, null);
            } catch (SQLiteException ex) {
                String createHistoryMusicTableSql = PrefUtil
                        .getCreateTableSql("sounds_history");
                db.execSQL(createHistoryMusicTableSql);
                c = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(material);
            if (c.getCount() >= 1) {
                c.moveToFirst();
                c_after = toMaterial(c);
                db.update("sounds_history", values, " _id = ? ",
                        new String[]{material.getId() + ""});
                // Rows written by this class always hold ver_code 0 (see toContentValues), so for
                // them this returns 0, the same as the insert path.
                return c_after.getVer_code();
            } else {
                db.insert("sounds_history", null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(db, c);
        }
        return 0;
    }

    public Material getMaterial(int materialId) {
        SQLiteDatabase db = null;
        Cursor c = null;
        String sql = String.format("select * from %s where _id='%s'",
                "sounds_history", materialId);
        Material material = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery(sql, null);
            if (c.getCount() >= 1) {
                c.moveToFirst();
                material = toMaterial(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(db, c);
        }
        // Null means either no row matched or the query failed.
        return material;
    }

    private ContentValues toContentValues(Material material) {
        ContentValues values = new ContentValues();
        values.put("_id", material.getId());
        // Always 0, regardless of the material's own version code.
        values.put("ver_code", 0);

        return values;
    }

    private Material toMaterial(Cursor c) {
        Material material = new Material();
        material.setId(c.getInt(c.getColumnIndex("_id")));
        material.setVer_code(c.getInt(c.getColumnIndex("ver_code")));
        return material;
    }
}
