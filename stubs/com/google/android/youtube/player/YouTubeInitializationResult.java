// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player
// service is not rebuilt; no player ever initializes.
package com.google.android.youtube.player;

/**
 * Why a player did not initialize.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
