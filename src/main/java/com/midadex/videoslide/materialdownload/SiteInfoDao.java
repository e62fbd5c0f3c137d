package com.midadex.videoslide.materialdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midadex.videoslide.dao.DatabaseHelper;
import com.midadex.videoslide.gsonentity.SiteInfoBean;

/** The filedownlog table (defined by DatabaseHelper): one row per downloaded or downloading material. */
public class SiteInfoDao {
    private final DatabaseHelper helper;

    public SiteInfoDao(Context context) {
        helper = new DatabaseHelper(context);
    }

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
            v.put("downstate", bean.state);
            db.insertWithOnConflict("filedownlog", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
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
            SiteInfoBean bean = new SiteInfoBean(c.getString(0), c.getString(1), c.getString(2), 0,
                    c.getString(3), c.getString(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),
                    c.getInt(8), c.getDouble(9), c.getString(10), c.getString(11), c.getString(12),
                    c.getInt(13), c.getString(14), c.getInt(15), c.getString(16), c.getInt(17),
                    c.getInt(18), 1, null, null, null, "");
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
}
