/*
 * Keeps a MediaPlayer in step with the TextureView's surface. play() either starts a prepared
 * player, or sets playWhenReady and prepares asynchronously, which needs both a source and a
 * surface. When the surface arrives later, onSurfaceTextureAvailable resumes the pending prepare;
 * when it is destroyed, playback stops and the surface is released. The prepared and preparing
 * flags track the player's state, so start, pause and seekTo act only after preparation finishes.
 * Errors release the player but keep the source for another try.
 */
package com.midadex.videoslide.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video (a file or a URL) in a TextureView, so it can sit in a scrolling list.
 * play() prepares the source first when needed; the listener hears when it is prepared,
 * when it ends and when it fails.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface VideoListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    private MediaPlayer player;
    private Surface surface;
    private String dataSource;
    private boolean prepared;
    /**
     * prepared and preparing are not both true at once; preparing blocks a second prepareAsync
     * while one is under way.
     */
    private boolean preparing;
    private boolean playWhenReady;
    private boolean looping;
    private VideoListener listener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setDataSource(String path) {
        // The old player must be released first: prepare() calls setDataSource only on a newly
        // created player, so a kept player would go on with the old source.
        reset();
        dataSource = path;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void play() {
        if (prepared) {
            player.start();
            return;
        }
        playWhenReady = true;
        prepare();
    }

    private void prepare() {
        // A missing surface is not final: playWhenReady stays set, and onSurfaceTextureAvailable
        // calls this again once a surface exists.
        if (dataSource == null || preparing || surface == null) {
            return;
        }
        try {
            // A player left by stop() is reused and only prepared again, since its source is
            // already set.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setDataSource(dataSource);
            }
            player.setSurface(surface);
            player.setLooping(looping);
            preparing = true;
            player.prepareAsync();
        } catch (Exception e) {
            // Failures in creation, setDataSource or prepareAsync take the same path as player
            // errors; player may still be null here.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    /** Stops playing; the source stays and the next play() prepares it again. */
    public void stop() {
        playWhenReady = false;
        // MediaPlayer.stop is called only in the prepared or preparing states, where the player
        // accepts it.
        if (player != null && (prepared || preparing)) {
            player.stop();
        }
        prepared = false;
        preparing = false;
    }

    /** Releases the player and forgets the source. */
    public void reset() {
        playWhenReady = false;
        prepared = false;
        preparing = false;
        dataSource = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        } else if (playWhenReady) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset() clears dataSource, so the source is saved and put back; a later play() can then
        // prepare the same source with a new player.
        String source = dataSource;
        reset();
        dataSource = source;
        if (listener != null) {
            listener.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // A player that already exists gets the new surface at once, so it can draw again after
        // the surface comes back.
        if (player != null) {
            player.setSurface(surface);
        }
        if (playWhenReady && !prepared) {
            prepare();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player must stop using the surface before the surface is released; returning true
        // lets the TextureView free the SurfaceTexture.
        stop();
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
