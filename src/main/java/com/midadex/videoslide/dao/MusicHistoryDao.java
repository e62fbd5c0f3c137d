/*
 * Keeps a played-music history in the music_history table, keyed by song_id. saveMusic upserts a
 * row: it looks the song up by id, updates the row if found, otherwise inserts, and creates the
 * table when the first query throws. When songId is 0, the id comes from SongIdUtil.fromPath.
 * deleteMusic removes rows by path, and queryRecent pages through rows newest-first by last_time.
 * Every method opens its own handle and releases it with closeQuietly in finally; toContentValues
 * and toMusic map MusicInfo fields to and from columns.
 */
package com.midadex.videoslide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.midadex.videoslide.effect.MusicInfo;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.util.MathUtil;
import com.midadex.videoslide.util.SongIdUtil;

import java.util.ArrayList;

public class MusicHistoryDao extends DatabaseHelper {

    public MusicHistoryDao(Context ctx) {
        super(ctx);
    }

    public void saveMusic(MusicInfo song) {
        SQLiteDatabase db = getDatabase();
        Cursor c = null;
        String songIdArg;
        // Must derive the id exactly as toContentValues does, so that the lookup key equals the
        // stored song_id.
        if (song.songId == 0) {
            songIdArg = String.valueOf(SongIdUtil.fromPath(song.path));
        } else {
            songIdArg = String.valueOf(song.songId);
        }
        String sql = "select * from music_history where song_id=?";
        try {
            try {
                c = db.rawQuery(sql, new String[]{songIdArg});
            } catch (SQLiteException ex) {
                // 表不存在时先建表再查询
                String createHistoryMusicTableSql = PrefUtil.getCreateTableSql("music_history");
                db.execSQL(createHistoryMusicTableSql);
                // Retries once after creating the table; if creation or the retry fails, the outer
                // catch prints the error and nothing is saved.
                c = db.rawQuery(sql, new String[]{songIdArg});
            }
            ContentValues values = toContentValues(song);
            // Any existing row with this id is overwritten with all fields; zero rows leads to an
            // insert.
            if (c.getCount() >= 1) {
                c.moveToFirst();
                db.update("music_history", values, " song_id = ? ",
                        new String[]{songIdArg});
            } else {
                db.insert("music_history", null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // No transaction was begun, so the endTransaction call inside closeQuietly throws and
            // is ignored there.
            closeQuietly(db, c);
        }
    }

    /**
     * 删除音频
     */
    public void deleteMusic(String path) {
        // Deletes every row whose path matches and does nothing when none match. Unlike saveMusic,
        // it never creates the table; a failed query is printed and swallowed.
        SQLiteDatabase db = getDatabase();
        String sql = "select * from music_history where path=?";
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(path)});
            if (c.getCount() >= 1) {
                c.moveToFirst();
                db.delete("music_history", " path = ? ",
                        new String[]{path});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(db, c);
        }
    }

    // 按最后播放时间倒序分页查询
    public ArrayList<MusicInfo> queryRecent(int start, int limit) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<MusicInfo> recentMusicList = new ArrayList<>();
        try {
            db = getReadableDatabase();
            // For example, start 20 and limit 10 give "select * from music_history order by
            // last_time desc limit 20,10". SQLite skips the 20 newest rows and returns up to the
            // next 10.
            String query = String.format("select * from %s order by %s desc limit %d,%d",
                    "music_history", "last_time", start, limit);
            cursor = db.rawQuery(query, null);
            // If a row fails to map, the loop stops and the rows collected so far are still
            // returned.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                MusicInfo music = toMusic(cursor);
                recentMusicList.add(music);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        // Never null; an error or an empty table gives an empty list.
        return recentMusicList;
    }

    private ContentValues toContentValues(MusicInfo music) {
        ContentValues values = new ContentValues();
        values.put("name", music.name);
        values.put("artist", music.artist);
        values.put("time", music.time);
        values.put("duration", music.duration);
        values.put("album_artist", music.albumArtist);
        values.put("express", music.express);
        values.put("music_name", music.musicName);
        values.put("music_express", music.musicExpress);
        if (music.songId == 0) {
            values.put("song_id", SongIdUtil.fromPath(music.path));
        } else {
            values.put("song_id", music.songId);
        }
        values.put("album_id", music.albumId);
        values.put("path", music.path);
        // The boolean is stored as 1 or 0; toMusic reads any nonzero value back as true.
        values.put("type", music.type ? 1 : 0);
        // Always stored as 0, whatever music.isplay holds.
        values.put("isplay", 0);
        values.put("file_state", music.fileState);
        values.put("last_time", music.last_time);
        return values;
    }

    private MusicInfo toMusic(Cursor c) {
        MusicInfo music = new MusicInfo();
        music.name = c.getString(c.getColumnIndex("name"));
        music.artist = c.getString(c.getColumnIndex("artist"));
        music.time = c.getString(c.getColumnIndex("time"));
        music.duration = c.getInt(c.getColumnIndex("duration"));
        music.albumArtist = c.getString(c.getColumnIndex("album_artist"));
        music.express = c.getString(c.getColumnIndex("express"));
        music.musicName = c.getString(c.getColumnIndex("music_name"));
        music.musicExpress = c.getString(c.getColumnIndex("music_express"));
        // Read as text and parsed only when MathUtil.isNumeric accepts it; null or non-numeric
        // text becomes songId 0.
        String songIdStr = c.getString(c.getColumnIndex("song_id"));
        if (MathUtil.isNumeric(songIdStr)) {
            music.songId = Long.parseLong(songIdStr);
        } else {
            music.songId = 0;
        }
        music.albumId = c.getLong(c.getColumnIndex("album_id"));
        music.path = c.getString(c.getColumnIndex("path"));
        music.type = c.getInt(c.getColumnIndex("type")) != 0;
        music.isplay = c.getInt(c.getColumnIndex("isplay")) != 0;
        music.fileState = c.getInt(c.getColumnIndex("file_state"));
        music.last_time = c.getLong(c.getColumnIndex("last_time"));
        return music;
    }
}
