// Stand-in for the native media muxer library (org.stagex.danmaku.player): the video and audio
// tracks that VideoMuxer.nativeAudioVideoMux puts into the output file (times in ms).
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class AudioVideoMuxInfo {
    public ArrayList<String> BMTrimMultiStartTime;
    public ArrayList<String> BMTrimMultiEndTime;
    public ArrayList<String> BVTrimMultiStartTime;
    public ArrayList<String> BVTrimMultiEndTime;
    public ArrayList<String> OrignAudioMultiVolumeToBM;
    public ArrayList<String> OrignAudioMultiVolumeToBV;
    public ArrayList<String> BGMusicMultiVolume;
    public ArrayList<String> BGVoiceMultiVolume;
    public String tmpFileDir;
    public String videoClipPath;
    public String trimVideoClipPath;
    public String outputFilePath;
    public String originalAudioPath;
    public String bgMusicPath;
    public String bgVoicePath;
    public int trimStartTime;
    public int trimEndTime;
    public int haveBGMusicOrNot;
    public int haveBGVoiceOrNot;
    public int haveOriginAudioOrNot;
    public int isVideoMuted;
    public int outputRotateOrNot;
    public int TotoalMergeAudioTime;
    public int EnableGradualVolume;
    public int GraduleVolumeDuration;
    public int HaveMultiVolumeAdjust;
    public int BMVolumeMultiAdjustNum;
    public int BVVolumeMultiAdjustNum;
    public double originalAudioVolume;
    public double bgMusicVolume;
    public double bgVoiceVolume;
}
