/*
 * Reads, replaces and deletes liked-video rows in the userlike table through the inherited
 * databaseHelper. Each method is synchronized on the DAO instance, opens a new handle, wraps its
 * work in a transaction and closes the handle in finally. A like is keyed by video_id, and user_id
 * is only checked when querying.
 */
package com.midadex.videoslide.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midadex.videoslide.gsonentity.UserLikeBean;

public class UserLikeDao extends BaseDatabaseDao {

    public UserLikeDao(Context context) {
        super(context);
    }

    // 查询用户的喜欢内容
    public synchronized UserLikeBean queryUserLike(int videoId, int userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            db.beginTransaction();
            // The columns are listed explicitly, so the positional reads below map 0 to 3 onto
            // video_id, youtube_video_id, user_id and like_time.
            cursor = db.query("userlike", new String[]{
                            "video_id",
                            "youtube_video_id",
                            "user_id",
                            "like_time"}, "video_id = ? and user_id= ?",
                    new String[]{String.valueOf(videoId),String.valueOf(userId)}, null, null, null, null);

            // No match returns null after committing the empty transaction.
            if (cursor.getCount() == 0) {
                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                return null;
            }
            int column = 0;
            UserLikeBean userLikeBean = new UserLikeBean();
            cursor.moveToFirst();
            userLikeBean.videoId = cursor.getInt(column++);
            userLikeBean.youtubeVideoId= cursor.getString(column++);
            userLikeBean.userId = cursor.getInt(column++);
            userLikeBean.likeTime=cursor.getLong(column++);

            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            return userLikeBean;

        } catch (Exception e) {
            e.printStackTrace();
            // Errors also return null, the same result as no match.
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 保存喜欢内容
    public synchronized void saveUserLike(int videoId, String youtubeVideoId,int userId, long likeTime) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("video_id", videoId);
            values.put("youtube_video_id", youtubeVideoId);
            values.put("user_id", userId);
            values.put("like_time", likeTime);
            // replace overwrites any row with the same video_id. For example, saving video 7 for
            // user 1 and then for user 2 leaves one row owned by user 2, so queryUserLike(7, 1)
            // then returns null.
            db.replace("userlike", "video_id", values);

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * 删除不需要的喜欢内容
     *
     */
    public synchronized void deleteUserLike(int videoId) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getDatabase();
            db.beginTransaction();
            // Removes the row for this video whatever its user_id; failures are swallowed without
            // logging.
            db.execSQL("delete from userlike where video_id=?", new Object[]{videoId});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

}
