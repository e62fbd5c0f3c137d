package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A music, voice or camera sound of the project. start_time..end_time (ms) is the part of the
 * file that is played, from gVideoStartTime to gVideoEndTime (ms) of the video. musicset_video is
 * the share of the video's own sound, so the sound plays at 100 - musicset_video percent.
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String path;
    public int start_time;
    public int end_time;
    public int duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isLoop;
    public int musicset_video;
    /** The file was made for this project (a recording) and goes when the sound is removed. */
    public boolean deletable;

    public static SoundEntity createSoundEntity(String name, String path, int start_time, int end_time,
                                                int duration, int gVideoStartTime, boolean isLoop,
                                                int musicset_video) {
        SoundEntity sound = new SoundEntity();
        sound.name = name;
        sound.path = path;
        sound.start_time = start_time;
        sound.end_time = end_time;
        sound.duration = duration;
        sound.gVideoStartTime = gVideoStartTime;
        sound.isLoop = isLoop;
        sound.musicset_video = musicset_video;
        return sound;
    }
}
