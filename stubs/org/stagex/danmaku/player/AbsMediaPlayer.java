// Stand-in for the native media player library (org.stagex.danmaku.player): the common face of the
// default player and the VLC player, both handing on to android.media.MediaPlayer here.
package org.stagex.danmaku.player;

import android.view.SurfaceHolder;

public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer player, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer player);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer player, int position, int duration);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer player, int width, int height);
    }

    protected OnBufferingUpdateListener bufferingUpdateListener;
    protected OnCompletionListener completionListener;
    protected OnErrorListener errorListener;
    protected OnInfoListener infoListener;
    protected OnPreparedListener preparedListener;
    protected OnProgressUpdateListener progressUpdateListener;
    protected OnVideoSizeChangedListener videoSizeChangedListener;

    /** def chooses the default player, otherwise the VLC one. */
    public static AbsMediaPlayer getMediaPlayer(boolean def) {
        return def ? new DefMediaPlayer() : new VlcMediaPlayer();
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
        progressUpdateListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }

    public abstract void reset();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setDataSource(String path);

    public abstract void prepareAsync();

    public abstract void setFrameGrabMode(int mode);

    public abstract boolean isPlaying();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    /** Stops (true) or restarts (false) the progress reports. */
    public abstract void setTimerStop(boolean stop);
}
