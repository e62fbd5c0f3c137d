// Stand-in for the native media muxer library (org.stagex.danmaku.player): the audio clips that
// VideoMuxer.nativeAudioMerge joins into one track (times in ms, as text).
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class MergeAudioInfo {
    public ArrayList<String> inputMediaClipPath;
    public ArrayList<String> startTime;
    public ArrayList<String> endTime;
    public ArrayList<String> audioClipDuration;
    public ArrayList<String> audioTrimOrNot;
    public ArrayList<String> trimStartTime;
    public ArrayList<String> trimEndTime;
    public ArrayList<String> InputMediaClipVol;
    public String mergedAudioClipPath;
    public String oneMinueBlankAudioPath;
    public String tmpFileDir;
    public int soundedAudioClipTotalNum;
    public int totoalMergeAudioTime;
    public int isOriginAudioMergeOrNot;
    public double volume;
    public double originAudioVolume;
}
