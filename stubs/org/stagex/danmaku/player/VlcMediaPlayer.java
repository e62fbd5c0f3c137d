// Stand-in for the native media player library's VLC player (org.stagex.danmaku.player). No libVLC
// here: it plays through android.media.MediaPlayer like the default player.
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends DefMediaPlayer {
}
