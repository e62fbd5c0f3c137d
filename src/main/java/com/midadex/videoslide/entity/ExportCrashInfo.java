package com.midadex.videoslide.entity;

import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.effect.MusicClip;
import com.midadex.videoslide.effect.VoiceClip;

import org.xvideo.videoeditor.database.FxThemeEntity;

import java.io.Serializable;
import java.util.List;

/**
 * What an export was working on, kept so that a crash during it can be reported at the next
 * start: the kind of export (1-7), the video's length (s), its theme, sounds and clips.
 */
public class ExportCrashInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int exportType;
    public float mediaTotalTime;
    public FxThemeEntity fxThemeU3DEntity;
    public List<MusicClip> musicList;
    public List<VoiceClip> voiceList;
    public List<MediaClip2> mediaClipsList;
}
