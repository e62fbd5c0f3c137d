/*
 * Holds everything the engine needs for one project, in separate lists. Clips with their effects
 * and transitions, picture overlays, texts and subtitles, four kinds of stickers, music and voice,
 * plus a theme and a title entity. Callers reach every list through its getter and change it in
 * place. getTotalDuration derives the video's length from the clips alone. copy gives a rebuild
 * its own lists while the items in them stay shared.
 */
package com.midadex.videoslide.effect;

import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;

import java.util.ArrayList;

/**
 * The project as the engine plays and exports it (RenderView, VideoCreator): clips with their
 * effects and transitions, overlays, texts, stickers, sounds and theme. Times are in s.
 */
public class MediaDatabase2 {
    /** The clips' own sound is off. */
    public boolean isVideosMute;

    /**
     * Clips are not required to be in time order; getTotalDuration takes the largest end time and
     * does not rely on the last element.
     */
    private ArrayList<MediaClip2> clipArray = new ArrayList<MediaClip2>();
    private ArrayList<EffectClip> effectClipList = new ArrayList<EffectClip>();
    private ArrayList<ImageClip> imageClipList = new ArrayList<ImageClip>();
    private ArrayList<TextClip> textList = new ArrayList<TextClip>();
    /**
     * Subtitles use the same TextClip type as plain texts but live in a list of their own, so the
     * engine can tell them apart.
     */
    private ArrayList<TextClip> subtitleList = new ArrayList<TextClip>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> doodleList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> weatherList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<MusicClip> musicList = new ArrayList<MusicClip>();
    private ArrayList<VoiceClip> voiceList = new ArrayList<VoiceClip>();
    private ThemeInfo themeInfo;
    private FxTitleEntity titleEntity;

    /**
     * Returns the live list, not a copy: adding, removing or reordering through it changes this
     * project directly.
     */
    public ArrayList<MediaClip2> getClipArray() {
        return clipArray;
    }

    public ArrayList<EffectClip> getEffectClipList() {
        return effectClipList;
    }

    public ArrayList<ImageClip> getImageClipList() {
        return imageClipList;
    }

    public ArrayList<TextClip> getTextList() {
        return textList;
    }

    public ArrayList<TextClip> getSubtitleList() {
        return subtitleList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getDoodleList() {
        return doodleList;
    }

    public ArrayList<FxStickerEntity> getWeatherList() {
        return weatherList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public ArrayList<MusicClip> getMusicList() {
        return musicList;
    }

    public ArrayList<VoiceClip> getVoiceList() {
        return voiceList;
    }

    /**
     * Null until setThemeInfo is called; copy passes the same ThemeInfo object on, not a
     * duplicate.
     */
    public ThemeInfo getThemeInfo() {
        return themeInfo;
    }

    public void setThemeInfo(ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    /** Length of the video: the end of its last clip. */
    public float getTotalDuration() {
        // An empty clip list gives 0. Clips ending at 3.5 s and 7.0 s give 7.0 s whatever their
        // order. Music, voice, texts and stickers that end later do not lengthen the result.
        float total = 0f;
        for (MediaClip2 clip : clipArray) {
            total = Math.max(total, clip.gVideoClipEndTime);
        }
        return total;
    }

    /**
     * A copy with lists of its own (the items are shared), so that a rebuild of the timeline is not
     * disturbed by edits made meanwhile.
     */
    public MediaDatabase2 copy() {
        // Only the lists are new. Changing a field of a MediaClip2, EffectClip or other item is
        // seen by both copies, while adding or removing an item affects only one.
        MediaDatabase2 md = new MediaDatabase2();
        md.isVideosMute = isVideosMute;
        md.clipArray = new ArrayList<MediaClip2>(clipArray);
        md.effectClipList = new ArrayList<EffectClip>(effectClipList);
        md.imageClipList = new ArrayList<ImageClip>(imageClipList);
        md.textList = new ArrayList<TextClip>(textList);
        md.subtitleList = new ArrayList<TextClip>(subtitleList);
        md.stickerList = new ArrayList<FxStickerEntity>(stickerList);
        md.doodleList = new ArrayList<FxStickerEntity>(doodleList);
        md.weatherList = new ArrayList<FxStickerEntity>(weatherList);
        md.gifStickerList = new ArrayList<FxStickerEntity>(gifStickerList);
        md.musicList = new ArrayList<MusicClip>(musicList);
        md.voiceList = new ArrayList<VoiceClip>(voiceList);
        md.themeInfo = themeInfo;
        md.titleEntity = titleEntity;
        return md;
    }
}
