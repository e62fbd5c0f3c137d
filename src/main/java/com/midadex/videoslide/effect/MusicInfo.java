/*
 * Plain holder for one song of the music history, with its names, album and song ids, file path,
 * length, and play and file state. It has no logic of its own.
 */
package com.midadex.videoslide.effect;

/**
 * A song of the music history (music_history table).
 */
public class MusicInfo {
    public String name;
    public String artist;
    public String time;
    public int duration;
    public String albumArtist;
    public String express;
    public String musicName;
    public String musicExpress;
    public long songId;
    public long albumId;
    public String path;
    public boolean type;
    public boolean isplay;
    public int fileState;
    public long last_time;
}
