// Stand-in for the native media player library's VLC player for ARMv6 (org.stagex.danmaku.player),
// the same as VlcMediaPlayer here.
package org.stagex.danmaku.player;

public class VlcMediaPlayerv6 extends VlcMediaPlayer {
}
