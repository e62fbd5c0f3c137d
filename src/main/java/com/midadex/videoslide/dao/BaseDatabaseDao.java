package com.midadex.videoslide.dao;

import android.content.Context;

/**
 * Base of the DAOs that reach the user database through a DatabaseHelper of their own.
 */
public class BaseDatabaseDao {
    protected DatabaseHelper databaseHelper;

    public BaseDatabaseDao(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }
}
