// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player
// service is not rebuilt; no player ever initializes.
package com.google.android.youtube.player;

/**
 * A player of YouTube videos.
 */
public interface YouTubePlayer {
    /**
     * Something that can make a player, such as a player view.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
