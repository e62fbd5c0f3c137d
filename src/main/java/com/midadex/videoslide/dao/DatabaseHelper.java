/*
 * Opens the app's SQLite database file in the user data directory and creates or upgrades its
 * tables, then passes the schema version reached to FileUtil.writeInt for a separate file. Each
 * call to openDatabase opens a new handle and also stores it in a field. getDatabase and
 * getReadableDatabase both delegate to openDatabase, so both return the same read-write handle.
 * createAllTables and upgradeTables close the handle they are given when they finish. The DAO
 * subclasses run their queries on a fresh handle and release it with closeQuietly.
 */
package com.midadex.videoslide.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.util.FileUtil;

public class DatabaseHelper {
    /**
     * Sits next to the database file in the same directory but with a .dat name; it receives the
     * schema version, not table data.
     */
    public static final String dataFile = StoragePaths.getUserDataDir() + "VideoShowUserDB.dat";
    private SQLiteDatabase database;
    private Context context;

    /**
     * Returns null when opening fails, because the exception is printed rather than rethrown;
     * callers own the returned handle and must close it.
     */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            database = SQLiteDatabase.openOrCreateDatabase(StoragePaths.getUserDataDir() + "VideoShowUserDB.db", null);
            db = database;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        SQLiteDatabase db = openDatabase();
        return db;
    }

    /**
     * Calls the same openOrCreateDatabase as getDatabase, so the handle is read-write, not
     * read-only.
     */
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = openDatabase();
        return db;
    }

    public DatabaseHelper(Context ctx) {
        context = ctx;
    }

    /**
     * A null db does nothing and records no version. execSQL failures are not caught here, so they
     * propagate, leaving the handle open and the version unwritten.
     */
    public void createAllTables(SQLiteDatabase db) {
        if (db != null) {
            // 创建下载处理表
            createFileDownloadTable(db);
            // 创建草稿区表
            createDraftTable(db);
            // 创建历史音乐表
            String createHistoryMusicTableSql = PrefUtil.getCreateTableSql("music_history");
            db.execSQL(createHistoryMusicTableSql);
            //创建音乐分类表
            String createMusicTableSql = PrefUtil.getCreateTableSql("music_category");
            db.execSQL(createMusicTableSql);
            //创建音效分类表
            String createSoundCategoryTableSql = PrefUtil.getCreateTableSql("sound_category");
            db.execSQL(createSoundCategoryTableSql);
            //创建音效历史记录表
            String createSoundsHistoryTableSql = PrefUtil.getCreateTableSql("sounds_history");
            db.execSQL(createSoundsHistoryTableSql);
            //创建喜欢内容表
            createUserLikeTable(db);

            // Closes the handle, so the caller must not use db afterwards; version 9 is then
            // recorded for dataFile.
            db.close();
            FileUtil.writeInt(dataFile, 9);
        }
    }

    /**
     * Steps are cumulative and run oldest first. For example, oldVersion 6 and newVersion 9 create
     * userlike (<=6), then both sound tables (<=7), then add draf_name (<=8), and finally record
     * 9.
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null && oldVersion < newVersion) {
            // 根据版本升级数据表
            if (oldVersion <= 0) {
                // 创建下载处理表
                createFileDownloadTable(db);
            }
            if (oldVersion <= 1) {
                // 创建草稿区表
                createDraftTable(db);
            }
            // Steps 2 to 7 share one try, so a failure skips the remaining steps of this group.
            // The draft-name step and the version write still run.
            try {
                if (oldVersion <= 2) {
                    // 创建历史音乐表
                    String createHistoryMusicTableSql = PrefUtil.getCreateTableSql("music_history");
                    db.execSQL(createHistoryMusicTableSql);
                }
                if (oldVersion <= 3) {
                    addLogIdColumn(db);
                }
                if (oldVersion <= 4) {
                    //创建音乐分类表
                    String createMusicTableSql = PrefUtil.getCreateTableSql("music_category");
                    db.execSQL(createMusicTableSql);
                }
                if (oldVersion <= 5) {
                    addMusicIdColumn(db);
                }
                if (oldVersion <=6) {
                    //创建喜欢内容表
                    createUserLikeTable(db);
                }
                if (oldVersion <=7) {
                    //创建音效分类表
                    String createSoundCategoryTableSql = PrefUtil.getCreateTableSql("sound_category");
                    db.execSQL(createSoundCategoryTableSql);
                    //创建音效历史记录表
                    String createSoundsHistoryTableSql = PrefUtil.getCreateTableSql("sounds_history");
                    db.execSQL(createSoundsHistoryTableSql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try because addDrafNameColumn catches its own errors.
            if (oldVersion<=8) {
                addDrafNameColumn(db);
            }

            db.close();
            // newVersion is recorded even if a step in the try block above failed.
            FileUtil.writeInt(dataFile, newVersion);
        }
    }

    /**
     * 为下载表添加log_id列
     */
    public void addLogIdColumn(SQLiteDatabase db) {
        try {
            // createFileDownloadTable already declares log_id, so on a fresh upgrade from 0 this
            // ALTER fails with a duplicate column. The catch swallows that, so running it twice is
            // harmless.
            String sql = "alter table filedownlog add log_id varchar(50) default ''";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为下载表添加music_id列
     */
    public void addMusicIdColumn(SQLiteDatabase db) {
        try {
            // Same pattern as log_id: the column is already present when the table was created by
            // createFileDownloadTable, and the resulting error is swallowed.
            String sql = "alter table filedownlog add music_id integer default '0'";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 为草稿名称所做的数据库升级
     */
    public void addDrafNameColumn(SQLiteDatabase db){
    	try {
    		// createDraftTable already includes draf_name, so for oldVersion <= 1 this ALTER fails
    		// and the error is swallowed.
    		String sql = "alter table drafbox_prj add draf_name VARCHAR(256) default ''";
            db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void createFileDownloadTable(SQLiteDatabase db) {
        if (db != null) {
            // Already declares log_id and music_id, so new tables need no ALTER steps; IF NOT
            // EXISTS makes repeat calls no-ops. material_id is the primary key.
            String filedownCreate = "CREATE TABLE IF NOT EXISTS filedownlog (material_id INTEGER PRIMARY KEY not null, music_id INTEGER,downpath VARCHAR(256), savepath VARCHAR(256), log_id VARCHAR(50), icon VARCHAR(256),savename VARCHAR(256), material_name VARCHAR(256), material_type INTEGER,material_vercode INTEGER,material_price DOUBLE,material_paper VARCHAR(256),material_detail VARCHAR(2000),material_pub_time VARCHAR(100),material_is_new INTEGER,material_pic VARCHAR(256),material_sort INTEGER,item_list VARCHAR(3000),is_first_url INTEGER,filesize INTEGER, downlength INTEGER, downstate INTEGER,downstateheader INTEGER)";
            db.execSQL(filedownCreate);
        }
    }

    public void createDraftTable(SQLiteDatabase db) {
        if (db != null) {
            String drafboxCreate = "CREATE TABLE IF NOT EXISTS drafbox_prj (draf_id INTEGER primary key autoincrement, file_path VARCHAR(256), draf_name VARCHAR(256), editor_time BIGINT(30),show_pic_path VARCHAR(256), show_time BIGINT(30))";
            db.execSQL(drafboxCreate);

            // Indexes show_time for queries that sort or filter drafts by it.
            String drafboxindex = "CREATE INDEX IF NOT EXISTS index_drafboxprj_showtime on drafbox_prj (show_time)";
            db.execSQL(drafboxindex);
        }
    }
    /**
     *
     * 创建喜欢内容表
     */
    public void createUserLikeTable(SQLiteDatabase db) {
        if (db != null) {
            // video_id alone is the primary key, so the table holds at most one row per video
            // whatever the user_id.
            String userLikeTableSql = "CREATE TABLE IF NOT EXISTS userlike (video_id INTEGER primary key not null, youtube_video_id VARCHAR(100),user_id INTEGER,like_time BIGINT(30))";
            db.execSQL(userLikeTableSql);
        }
    }
    /**
     * endTransaction errors are ignored because callers may never have begun a transaction. If
     * db.close throws, the method returns before the cursor is touched.
     */
    protected synchronized void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
