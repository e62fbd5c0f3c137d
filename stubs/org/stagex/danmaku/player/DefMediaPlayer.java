// Stand-in for the native media player library (org.stagex.danmaku.player): the default player,
// handed on to android.media.MediaPlayer, with progress reports every 200 ms while playing.
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class DefMediaPlayer extends AbsMediaPlayer {
    private static final long PROGRESS_MS = 200;

    private final MediaPlayer mp = new MediaPlayer();
    private final Handler timer = new Handler(Looper.getMainLooper());
    private boolean timerStopped = false;
    private int frameGrabMode = 0;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (timerStopped) {
                return;
            }
            if (progressUpdateListener != null && mp.isPlaying()) {
                progressUpdateListener.onProgressUpdate(DefMediaPlayer.this, mp.getCurrentPosition(), mp.getDuration());
            }
            timer.postDelayed(this, PROGRESS_MS);
        }
    };

    public DefMediaPlayer() {
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer m, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(DefMediaPlayer.this, percent);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (completionListener != null) {
                    completionListener.onCompletion(DefMediaPlayer.this);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                return reportError(what, extra);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                return infoListener != null && infoListener.onInfo(DefMediaPlayer.this, what, extra);
            }
        });
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(DefMediaPlayer.this);
                }
                setTimerStop(false);
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer m, int width, int height) {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
                }
            }
        });
    }

    private boolean reportError(int what, int extra) {
        return errorListener != null && errorListener.onError(this, what, extra);
    }

    @Override
    public void reset() {
        mp.reset();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mp.setDisplay(holder);
    }

    @Override
    public void setDataSource(String path) {
        try {
            mp.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mp.prepareAsync();
        } catch (IllegalStateException e) {
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void setFrameGrabMode(int mode) {
        frameGrabMode = mode;
    }

    @Override
    public boolean isPlaying() {
        return mp.isPlaying();
    }

    @Override
    public void start() {
        mp.start();
    }

    @Override
    public void pause() {
        mp.pause();
    }

    @Override
    public void stop() {
        mp.stop();
    }

    @Override
    public void release() {
        setTimerStop(true);
        mp.release();
    }

    @Override
    public void seekTo(int msec) {
        mp.seekTo(msec);
    }

    @Override
    public int getDuration() {
        return mp.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mp.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mp.getVideoHeight();
    }

    @Override
    public void setTimerStop(boolean stop) {
        timerStopped = stop;
        timer.removeCallbacks(progress);
        if (!stop) {
            timer.post(progress);
        }
    }
}
