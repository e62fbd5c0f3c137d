package com.midadex.videoslide.effect;

/**
 * The volume of one sound file from startTime to endTime (ms); with gradual change it rises over
 * startGradualChangeTime and falls over endGradualChangeTime (ms).
 */
public class VolumeClip {
    public String path;
    public int startTime;
    public int endTime;
    public int volume;
    public int startGradualChangeTime;
    public int endGradualChangeTime;

    public boolean hasGradualChange() {
        return startGradualChangeTime > 0 || endGradualChangeTime > 0;
    }
}
