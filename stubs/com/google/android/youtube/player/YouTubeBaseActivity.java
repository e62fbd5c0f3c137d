// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player
// service is not rebuilt; no player ever initializes.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base of the screens that hold a player.
 */
public class YouTubeBaseActivity extends Activity {
}
