// Stand-in for the native media muxer library (org.stagex.danmaku.player): what VideoMuxer.nativeAVSplit
// takes the audio out of (times in ms, as text).
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class DemuxedAVInfo {
    public ArrayList<String> inputMediaClipPath;
    public ArrayList<String> outputAudioClipPath;
    public ArrayList<String> outputTrimMediaClipPath;
    public ArrayList<String> mediaClipNeedTrim;
    public ArrayList<String> startTime;
    public ArrayList<String> endTime;
    public ArrayList<String> vidClipsRealTime;
    public ArrayList<String> vidClipsUnCutTime;
    public int mediaClipTotalNum;
    public int totoalMergeAudioTime;
    public String oneMinueBlankAudioPath;
    public String tmpFileDir;
}
