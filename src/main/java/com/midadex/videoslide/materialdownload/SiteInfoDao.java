/*
 * Reads and writes the filedownlog table for the download code. save stores a SiteInfoBean with
 * its length and state, and findSiteInfo rebuilds a bean from its row. getMaterialsByType lists
 * installed materials as Material objects, and delete removes a material's files and its row. Each
 * method that touches the table opens the database through open() and closes it before returning.
 * The synchronized methods run one at a time on the same dao.
 */
package com.midadex.videoslide.materialdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midadex.videoslide.dao.DatabaseHelper;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.gsonentity.SiteInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The filedownlog table (defined by DatabaseHelper): one row per downloaded or downloading material. */
public class SiteInfoDao {
    private final DatabaseHelper helper;

    public SiteInfoDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Runs DatabaseHelper's table creation before every use. Returns null when the helper yields
     * no database, and callers then do nothing or return null.
     */
    private SQLiteDatabase open() {
        SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            helper.createFileDownloadTable(db);
        }
        return db;
    }

    /** Writes the bean's row with its download state (inserting or replacing it). */
    public synchronized void save(SiteInfoBean bean) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            ContentValues v = new ContentValues();
            v.put("material_id", bean.materialID);
            v.put("music_id", bean.musicID);
            v.put("downpath", bean.sURL);
            v.put("savepath", bean.sFilePath);
            v.put("savename", bean.sFileName);
            v.put("icon", bean.materialIcon);
            v.put("material_name", bean.materialName);
            v.put("material_type", bean.materialType);
            v.put("material_vercode", bean.materialVerCode);
            v.put("material_price", bean.materialPrice);
            v.put("material_paper", bean.materialPaper);
            v.put("material_detail", bean.materialDetail);
            v.put("material_pub_time", bean.materialPubTime);
            v.put("material_is_new", bean.materialIsNew);
            v.put("material_pic", bean.materialPic);
            v.put("material_sort", bean.materialSort);
            v.put("item_list", bean.materialItemList);
            v.put("filesize", bean.fileSize);
            v.put("downlength", bean.downloadLength);
            // downlength and downstate let a later run see how far a download got and whether it
            // is installed (3), paused (5) or failed (6).
            v.put("downstate", bean.state);
            db.insertWithOnConflict("filedownlog", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // Closed after every write; the next call reopens through open().
            db.close();
        }
    }

    /** The material's row, or null. */
    public synchronized SiteInfoBean findSiteInfo(int materialId) {
        SQLiteDatabase db = open();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT downpath, savepath, savename, material_name, icon, material_id, music_id,"
                    + " material_type, material_vercode, material_price, material_paper, material_detail,"
                    + " material_pub_time, material_is_new, material_pic, material_sort, item_list, filesize,"
                    + " downstate, downlength FROM filedownlog WHERE material_id = ?",
                    new String[]{String.valueOf(materialId)});
            if (!c.moveToFirst()) {
                return null;
            }
            // Arguments follow the SELECT's column order. material_vercode (index 8) fills two
            // parameters, and literals fill the rest.
            SiteInfoBean bean = new SiteInfoBean(c.getString(0), c.getString(1), c.getString(2), 0,
                    c.getString(3), c.getString(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),
                    c.getInt(8), c.getDouble(9), c.getString(10), c.getString(11), c.getString(12),
                    c.getInt(13), c.getString(14), c.getInt(15), c.getString(16), c.getInt(17),
                    c.getInt(18), 1, null, null, null, "");
            // downlength is not a constructor argument, so it is set afterwards.
            bean.downloadLength = c.getInt(19);
            return bean;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    public synchronized void deleteByMaterialId(int materialId) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            db.delete("filedownlog", "material_id = ?", new String[]{String.valueOf(materialId)});
        } finally {
            db.close();
        }
    }

    /**
     * The installed materials of a type (1 sticker, 2 text style, 3 music, 4 sound, 5 theme), in
     * the store's order, each with its local file as audio path; null when the table can't be read.
     */
    public synchronized List<Material> getMaterialsByType(int type) {
        SQLiteDatabase db = open();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            // Only state 3 rows are listed. Ties in material_sort fall back to material_id, which
            // keeps the order stable.
            c = db.rawQuery("SELECT material_id, material_name, material_type, material_vercode, icon, material_pic,"
                    + " savepath, savename FROM filedownlog WHERE material_type = ? AND downstate = 3"
                    + " ORDER BY material_sort, material_id", new String[]{String.valueOf(type)});
            List<Material> list = new ArrayList<Material>();
            Gson gson = new Gson();
            while (c.moveToNext()) {
                // Builds the row as JSON and lets Gson make the Material from it.
                JsonObject o = new JsonObject();
                o.addProperty("id", c.getInt(0));
                o.addProperty("material_name", c.getString(1));
                o.addProperty("material_type", c.getInt(2));
                o.addProperty("ver_code", c.getInt(3));
                o.addProperty("material_icon", c.getString(4));
                o.addProperty("material_pic", c.getString(5));
                Material m = gson.fromJson(o, Material.class);
                // A bean holding only savepath and savename, which is enough for localFile to pick
                // the unpacked file or the download itself.
                SiteInfoBean row = new SiteInfoBean(null, c.getString(6), c.getString(7), 0, null, null, 0, 0, 0, 0,
                        0, 0, null, null, null, 0, null, 0, null, 0, 3, 1, null, null, null, "");
                m.setAudioPath(MaterialDownloadManager2.localFile(row));
                list.add(m);
            }
            return list;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    /** Removes an installed material: its downloaded file, what was unpacked from it, and its row. */
    public void delete(int materialId) {
        SiteInfoBean row = findSiteInfo(materialId);
        // With no usable name only the row is removed and the files are left.
        if (row != null && row.sFilePath != null && row.sFileName != null && row.sFileName.length() > 0) {
            deleteFiles(new File(row.sFilePath, row.sFileName));
            // Also removes the directory unpacked from a zip.
            deleteFiles(new File(row.sFilePath, row.sFileName + "material"));
        }
        deleteByMaterialId(materialId);
    }

    private static void deleteFiles(File f) {
        // listFiles is null for a plain or missing file. Children go first because File.delete
        // does not remove a non-empty directory.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        f.delete();
    }
}
