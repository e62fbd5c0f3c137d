package com.midadex.videoslide.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.midadex.videoslide.media.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Opens the user database at the start of the app and creates its tables, or brings an older
 * database up to the current version (the version DatabaseHelper keeps in its dataFile).
 */
public class DaoManager {
    /** Current version of the user database. */
    public static final int DB_VERSION = 9;

    private static DatabaseHelper databaseHelper;

    public static synchronized void init(Context context) {
        new File(StoragePaths.getUserDataDir()).mkdirs();
        databaseHelper = new DatabaseHelper(context.getApplicationContext());
        SQLiteDatabase db = databaseHelper.openDatabase();
        if (db == null) {
            return;
        }
        File versionFile = new File(DatabaseHelper.dataFile);
        if (!versionFile.exists()) {
            databaseHelper.createAllTables(db);
            return;
        }
        int version = readVersion(versionFile);
        if (version < DB_VERSION) {
            databaseHelper.upgradeTables(db, version, DB_VERSION);
        } else {
            db.close();
        }
    }

    /** Every DAO opens and closes the database per call, so only the helper is let go. */
    public static synchronized void release() {
        databaseHelper = null;
    }

    /** The version that FileUtil.writeInt wrote as text; 0 when unreadable. */
    private static int readVersion(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
