package com.midadex.videoslide.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers on the device which featured videos the signed-in user has liked, so a liked video
 * shows as liked again when the list is loaded. A like is kept per video and user.
 */
public class RecommendLikeManager {
    private final SharedPreferences prefs;

    public RecommendLikeManager(Context context) {
        prefs = context.getSharedPreferences("recommend_likes", Context.MODE_PRIVATE);
    }

    public void saveLike(String videoUrl, int likeState, String userId, String userName) {
        prefs.edit().putInt(key(videoUrl, userId, userName), likeState).apply();
    }

    /** 1 when liked, else 0. */
    public int getLikeState(String videoUrl, String userId, String userName) {
        return prefs.getInt(key(videoUrl, userId, userName), 0);
    }

    private static String key(String videoUrl, String userId, String userName) {
        return videoUrl + "|" + userId + "|" + userName;
    }
}
