package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.midadex.videoslide.VideoEditorApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The project being edited: its clips, texts, stickers, doodles (draw stickers), music, voice
 * recordings and theme. It travels between screens as the "serializableImgData" extra and is what
 * a draft stores. Times are in ms.
 */
public class MediaDatabase implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Most clips a project holds. */
    public static final int MAX_CLIPS = 500;
    /** How long an image shows, in ms. */
    public static final int IMAGE_DURATION = 3000;
    /** Largest picture area a video may have without the Pro version (1080p). */
    public static final int FREE_MAX_AREA = 1920 * 1088;
    /** Longest side a video may have at all (4K). */
    public static final int MAX_SIDE = 4096;

    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");
    private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "3gp", "3gpp", "mov", "m4v", "mkv",
            "webm", "avi", "flv", "ts", "mpg", "mpeg", "wmv");

    /** Folder and id of the project. */
    public String projectDir;
    public String projectId;
    /** -1 undecided; otherwise the ratio chosen in the video settings. */
    public int videoMode = -1;
    /** Non-zero while clips are still being prepared; the editor opens when it is 0. */
    public int isPrcVideoRel;
    public int background_color;
    public boolean isCameraAudio;
    public boolean isDraft;

    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private FxThemeEntity fxThemeU3DEntity;
    /** Image clips whose cache picture is still being made in the background. */
    private transient int cachingPictures;

    public MediaDatabase(String projectDir, String projectId) {
        this.projectDir = projectDir;
        this.projectId = projectId;
    }

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    /** The music and the camera's sounds. */
    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public FxThemeEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(FxThemeEntity theme) {
        fxThemeU3DEntity = theme;
    }

    public int addClip(String path) {
        return addClip(path, null, true);
    }

    public int addClip(String path, String loadType) {
        return addClip(path, loadType, true);
    }

    /**
     * Adds the file as the last clip. Returns 0 when added, 1 for a video too big to edit, 2 for a
     * file that is missing or not an image or video, 3 for a video without a picture track, 4 when
     * the project is full (checkLimit), 5 when the file's kind differs from loadType ("image" or
     * "video"), 6 for a video above 1080p without the Pro version.
     */
    public int addClip(String path, String loadType, boolean checkLimit) {
        if (checkLimit && clipArray.size() >= MAX_CLIPS) {
            return 4;
        }
        int type = getMediaType(path);
        if (type == 0 || !new File(path).isFile()) {
            return 2;
        }
        if (("image".equals(loadType) && type != VideoEditData.IMAGE_TYPE)
                || ("video".equals(loadType) && type != VideoEditData.VIDEO_TYPE)) {
            return 5;
        }
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.mediaType = type;
        if (type == VideoEditData.IMAGE_TYPE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return 2;
            }
            clip.video_w_real = options.outWidth;
            clip.video_h_real = options.outHeight;
            clip.duration = IMAGE_DURATION;
        } else {
            int result = readVideo(clip);
            if (result != 0) {
                return result;
            }
        }
        clip.index = clipArray.size();
        clipArray.add(clip);
        return 0;
    }

    /** Adds the file as a clip without the project's checks; null if it is no image or video. */
    public MediaClip addClipEntity(String path) {
        int type = getMediaType(path);
        if (type == 0 || !new File(path).isFile()) {
            return null;
        }
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.mediaType = type;
        if (type == VideoEditData.IMAGE_TYPE) {
            clip.duration = IMAGE_DURATION;
        } else {
            readVideo(clip);
        }
        clip.index = clipArray.size();
        clipArray.add(clip);
        return clip;
    }

    /** Removes every clip of the file. */
    public void deleteClip(String path) {
        for (int i = clipArray.size() - 1; i >= 0; i--) {
            if (clipArray.get(i).path.equals(path)) {
                clipArray.remove(i);
            }
        }
        updateIndex();
    }

    /** Numbers the clips by their place in the list, after a move or delete. */
    public void updateIndex() {
        for (int i = 0; i < clipArray.size(); i++) {
            clipArray.get(i).index = i;
        }
    }

    public boolean isCachePictrueFinished() {
        return cachingPictures <= 0;
    }

    /** Forgets cache pictures that were being made before the screen was rebuilt. */
    public void clearCachePictrueFinished() {
        cachingPictures = 0;
    }

    /** Length of the video in ms: the clips one after another. */
    public int getTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            total += clip.getClipDuration();
        }
        return total;
    }

    /**
     * {kind, images, videos}; kind is 0 without clips, 2 when a clip stands upright (taller than
     * wide once rotated), else 1.
     */
    public int[] getClipType() {
        int kind = 0;
        int images = 0;
        int videos = 0;
        for (MediaClip clip : clipArray) {
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                images++;
            } else {
                videos++;
            }
            boolean turned = clip.video_rotate == 90 || clip.video_rotate == 270;
            int w = turned ? clip.video_h_real : clip.video_w_real;
            int h = turned ? clip.video_w_real : clip.video_h_real;
            if (h > w) {
                kind = 2;
            } else if (kind == 0) {
                kind = 1;
            }
        }
        return new int[]{kind, images, videos};
    }

    /**
     * Puts the sound that the camera recorded beside each clip under that clip in the video, when
     * the project has camera sound.
     */
    public void addCameraClipAudio() {
        if (!isCameraAudio) {
            return;
        }
        int clipStart = 0;
        for (MediaClip clip : clipArray) {
            int clipEnd = clipStart + clip.getClipDuration();
            SoundEntity sound = clip.videoSound;
            if (sound != null && !soundList.contains(sound)) {
                sound.gVideoStartTime = clipStart;
                sound.gVideoEndTime = clipEnd;
                soundList.add(sound);
            }
            clipStart = clipEnd;
        }
    }

    /**
     * Adds a music (or, with isVoice, a voice) sound: the file's part start_time..end_time, played
     * from gVideoStartTime to gVideoEndTime of the video. replace drops the sounds of that kind first.
     */
    public SoundEntity addClipAudio(String name, String path, int start_time, int end_time, int duration,
                                    boolean isLoop, int gVideoStartTime, int gVideoEndTime,
                                    boolean isVoice, boolean replace) {
        SoundEntity sound = SoundEntity.createSoundEntity(name, path, start_time, end_time, duration,
                gVideoStartTime, isLoop, 50);
        sound.gVideoEndTime = gVideoEndTime;
        if (isVoice) {
            if (replace) {
                voiceList.clear();
            }
            addVoiceEntity(sound);
        } else {
            if (replace) {
                soundList.clear();
            }
            soundList.add(sound);
        }
        return sound;
    }

    /** Inserts the voice so that the list stays ordered by start time. */
    public void addVoiceEntity(SoundEntity sound) {
        int i = 0;
        while (i < voiceList.size() && voiceList.get(i).gVideoStartTime <= sound.gVideoStartTime) {
            i++;
        }
        voiceList.add(i, sound);
    }

    /**
     * Sets the video ratio mode and gives the project the default theme (1, fade). keepTheme leaves
     * a theme that the project already has.
     */
    public void addThemeDefault(boolean keepTheme, int videoMode, String loadType) {
        this.videoMode = videoMode;
        if (keepTheme && fxThemeU3DEntity != null) {
            return;
        }
        FxThemeEntity theme = new FxThemeEntity();
        theme.fxThemeId = 1;
        fxThemeU3DEntity = theme;
    }

    /**
     * Applies a theme (null: none). removeAppendClips drops the clips that the old theme put around
     * the user's clips, removeMusic the project's music, removeTexts its texts.
     */
    public void initThemeU3D(FxThemeEntity theme, boolean removeAppendClips, boolean removeMusic,
                             boolean removeTexts) {
        fxThemeU3DEntity = theme != null ? theme : new FxThemeEntity();
        if (removeAppendClips) {
            for (int i = clipArray.size() - 1; i >= 0; i--) {
                if (clipArray.get(i).isAppendClip) {
                    clipArray.remove(i);
                }
            }
            updateIndex();
        }
        if (removeMusic) {
            soundList.clear();
        }
        if (removeTexts) {
            textList.clear();
        }
    }

    private static int getMediaType(String path) {
        if (path == null) {
            return 0;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        if (IMAGE_EXTS.contains(ext)) {
            return VideoEditData.IMAGE_TYPE;
        }
        if (VIDEO_EXTS.contains(ext)) {
            return VideoEditData.VIDEO_TYPE;
        }
        return 0;
    }

    /** Reads a video's size, rotation and length into the clip; returns addClip's codes. */
    private static int readVideo(MediaClip clip) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.path);
            if (!"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                return 3;
            }
            clip.video_w_real = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            clip.video_h_real = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            clip.video_rotate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            clip.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 2;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clip.lastRotation = clip.video_rotate;
        if (Math.max(clip.video_w_real, clip.video_h_real) > MAX_SIDE) {
            return 1;
        }
        if (clip.video_w_real * clip.video_h_real > FREE_MAX_AREA && !VideoEditorApplication.isProVersion()) {
            return 6;
        }
        return 0;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
