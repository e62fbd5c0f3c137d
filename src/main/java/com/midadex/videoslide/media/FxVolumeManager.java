/*
 * Keeps two volume-clip lists, one for the music track and one for the voice track, and turns them
 * into three things: the original-audio volume at a given time, the multi-volume settings written
 * into an AudioVideoMuxInfo (at most 50 intervals per track), and a live fade on a MediaPlayer.
 * The fade runs on a background thread that polls the RenderView's render time every 100 ms and
 * adjusts the player across the last clip's gradual-change windows. The RenderView comes from
 * setPlayer, and hasVolumeConflict and fillMuxInfo read it unconditionally, so it has to be set
 * before those calls. Two volatile flags let setGradualFlag, or a later startGradualVolume call,
 * stop a running fade.
 */
package com.midadex.videoslide.media;

import android.media.MediaPlayer;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.effect.VolumeClip;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.superlistviewandgridview.FxStartTimeComparator;
import hl.productor.fxlib.EditorConfig;
import hl.productor.render.RenderView;

import java.util.ArrayList;
import java.util.Collections;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.xvideo.videoeditor.database.SoundEntity;

public class FxVolumeManager {
    private final String TAG = "FxVolumeManager";

    private ArrayList<VolumeClip> musicVolumes = null;
    private ArrayList<VolumeClip> voiceVolumes = null;
    private ArrayList<VolumeClip> mixVolumes = null;

    /**
     * Created on the first getInstance call. The constructor is public, so other instances with
     * their own lists can also exist.
     */
    private static FxVolumeManager instance = null;

    public FxVolumeManager() {

    }

    public static FxVolumeManager getInstance() {
        if (instance == null) {
            instance = new FxVolumeManager();
        }

        return instance;
    }

    /**
     * These are volatile because the fade thread reads them while other threads write them. A fade
     * loop keeps running only while the flag for its own type stays true, and setting the flag to
     * false ends the loop at its next check.
     */
    private volatile boolean voiceGradualActive = false;
    private volatile boolean musicGradualActive = false;

    private RenderView player = null;

    public void setPlayer(RenderView player) {
        this.player = player;
    }

    //fxVolume type: =1, music and voice tracks, =2, music track, =3, voice track.
    public void addFxVolume(VolumeClip fxVolume, int fxVolumeType) {
        // Type 1 adds the same clip object to both lists, types 2 and 3 add it to one list, and
        // any other type adds nothing. Each add re-sorts the list with FxStartTimeComparator, so
        // the list is in that order whenever a lookup scans it or takes its last element.
        if (fxVolume == null) {
            return;
        }

        if (2 == fxVolumeType || 1 == fxVolumeType) {
            if (musicVolumes == null) {
                musicVolumes = new ArrayList<VolumeClip>();
            }
            musicVolumes.add(fxVolume);
            sortFxList(musicVolumes);
        }
        if (3 == fxVolumeType || 1 == fxVolumeType) {
            if (voiceVolumes == null) {
                voiceVolumes = new ArrayList<VolumeClip>();
            }
            voiceVolumes.add(fxVolume);
            sortFxList(voiceVolumes);
        }
    }

    public void clearFxVolumes(int fxVolumeType) {
        // Types 1 to 3 act as in addFxVolume, and type 1 also clears mixVolumes. The lists are
        // emptied rather than set to null, so the counts afterwards are 0.
        if (2 == fxVolumeType || 1 == fxVolumeType) {
            if (musicVolumes != null) {
                musicVolumes.clear();
            }
        }
        if (3 == fxVolumeType || 1 == fxVolumeType) {
            if (voiceVolumes != null) {
                voiceVolumes.clear();
            }
        }
        if (1 == fxVolumeType) {
            if (mixVolumes != null) {
                mixVolumes.clear();
            }
        }
    }

    public void clearAllFxVolumes() {
        clearFxVolumes(1);
    }

    /**
     * Returns 100 minus the volume of the first clip in list order that covers time. When both
     * tracks are queried and both cover it, the smaller value wins. For example, a music clip at
     * 30 and a voice clip at 80 give 70 and 20, so the result is 20. With no covering clip the
     * result is 50, which is the same value a clip at volume 50 would give.
     */
    public int getVideoVolume(int time, int fxVolumeType) {
        LogUtil.debug(TAG, "getVideoVolume time:" + time + " volumeType:" + fxVolumeType);
        int volumeMusic = -1;
        if ((2 == fxVolumeType || 1 == fxVolumeType)
                && musicVolumes != null && musicVolumes.size() > 0) {
            for (VolumeClip fxVolume : musicVolumes) {
                // Both bounds are inclusive. A time equal to one clip's endTime and the next
                // clip's startTime therefore matches whichever clip comes first in the list.
                if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
                    volumeMusic = (100 - fxVolume.volume);
                    LogUtil.debug(TAG, "muteErrDebug getVideoVolume music fxVolume:" + fxVolume.toString());
                    break;
                }
            }
        }

        int volumeVoice = -1;
        if ((3 == fxVolumeType || 1 == fxVolumeType)
                && voiceVolumes != null && voiceVolumes.size() > 0) {
            for (VolumeClip fxVolume : voiceVolumes) {
                if (fxVolume.startTime <= time && fxVolume.endTime >= time) {
                    volumeVoice = (100 - fxVolume.volume);
                    LogUtil.debug(TAG, "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
                    break;
                }
            }
        }

        int volume = 50;
        if (volumeMusic != -1 && volumeVoice != -1) {
            volume = Math.min(volumeMusic, volumeVoice);
        } else if (volumeMusic != -1) {
            volume = volumeMusic;
        } else if (volumeVoice != -1) {
            volume = volumeVoice;
        }

        return volume;
    }

    public int getTotalFxCount() {
        int count = 0;

        if (musicVolumes != null) {
            count += musicVolumes.size();
        }

        if (voiceVolumes != null) {
            count += voiceVolumes.size();
        }

        return count;
    }

    public int getMusicCount() {
        if (musicVolumes != null) {
            return musicVolumes.size();
        }
        return 0;
    }

    public int getVoiceCount() {
        if (voiceVolumes != null) {
            return voiceVolumes.size();
        }
        return 0;
    }

    /**
     * Returns false when there are no clips, or when the only distinct volume is 50. Returns true
     * when volumes differ or both tracks have clips. With one track and one volume, returns true
     * only if the summed clip lengths plus 10 fall short of the output length. Example: output
     * 60000 and one clip 0-50000 gives true, while a clip 0-59995 gives 60005, which is not below
     * 60000, so false. Overlapping clips are summed twice. Each branch passes its own event name
     * to MobclickAgent.onEvent.
     */
    public boolean hasVolumeConflict() {
        boolean conflict = false;
        // The player's total output time is multiplied by 1000 so it can be compared with the
        // summed clip start and end differences below.
        int totalOutputTime = (int) (player.getTotalOutputTime() * 1000.0f);
        ArrayList<String> percentList = new ArrayList<String>();
        int musicClipNum = 0;
        int voiceClipNum = 0;
        int musicClipTotalDuration = 0;
        int voiceClipTotalDuration = 0;


        if (musicVolumes != null && musicVolumes.size() > 0) {
            for (VolumeClip fxVolume : musicVolumes) {
                musicClipNum++;
                // Distinct volumes are kept as strings across both tracks, so volume 50 on the
                // music track and volume 50 on the voice track count as one entry.
                if (!percentList.contains("" + fxVolume.volume)) {
                    percentList.add("" + fxVolume.volume);
                }
                musicClipTotalDuration += (fxVolume.endTime - fxVolume.startTime);
            }
        }

        if (voiceVolumes != null && voiceVolumes.size() > 0) {
            for (VolumeClip fxVolume : voiceVolumes) {
                voiceClipNum++;
                if (!percentList.contains("" + fxVolume.volume)) {
                    percentList.add("" + fxVolume.volume);
                }
                voiceClipTotalDuration += (fxVolume.endTime - fxVolume.startTime);
            }
        }

        int allClipNum = musicClipNum + voiceClipNum;
        if (allClipNum == 0) {
            //volume 50
            MobclickAgent.onEvent(VideoEditorApplication.getAppContext(), "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
        } else if(percentList.size() == 1 && percentList.contains("50")) {
            MobclickAgent.onEvent(VideoEditorApplication.getAppContext(), "DIFF_VOLUME_MUSIC_OR_SOUND_50");
        } else if (((musicClipNum == 0 && voiceClipNum != 0)
                || (musicClipNum != 0 && voiceClipNum == 0)) && percentList.size() == 1){
            if(musicClipTotalDuration + voiceClipTotalDuration + 10 < totalOutputTime) {
                conflict = true;
            }
            MobclickAgent.onEvent(VideoEditorApplication.getAppContext(), "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
        } else {
            conflict = true;
            MobclickAgent.onEvent(VideoEditorApplication.getAppContext(), "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
        }
        return conflict;
    }

    public void sortFxList(ArrayList<VolumeClip> effectList) {
        Collections.sort(effectList, new FxStartTimeComparator(1));
    }

    /**
     * Returns false when EditorConfig.gradualVolumeEnabled is off or there are no music clips.
     * Otherwise it checks only the last element of the sorted music list, and only a clip with a
     * gradual change can return true.
     */
    public boolean isLastMusicPlaying() {
        boolean isPlaying = false;
        if (!EditorConfig.gradualVolumeEnabled) {
            return isPlaying;
        }
        if (musicVolumes != null && musicVolumes.size() > 0) {
            VolumeClip fxEntity = musicVolumes.get(musicVolumes.size() - 1);
            int totalOutputTime = (int) (player.getTotalOutputTime() * 1000.0f);
            if (fxEntity.hasGradualChange()) {
                // True when the clip ends no earlier than 500 before the output end. With an
                // output length of 60000, endTime 59600 gives 100, so true, while endTime 59400
                // gives -100, so false.
                if ((fxEntity.endTime - totalOutputTime + 500) >= 0) {
                    //当时视频编辑长度后500毫秒处还有声音
                    isPlaying = true;
                }
            }
        }
        return isPlaying;
    }

    public void fillMuxInfo(AudioVideoMuxInfo muxInfo) {
        // hasVolumeConflict runs first and also sends its analytics event, even when its result
        // only sets HaveMultiVolumeAdjust to 0.
        boolean hasConflict = hasVolumeConflict();

        if (isLastMusicPlaying()) {
            // The fade flag follows isLastMusicPlaying, which looks only at the music list, and
            // the fade duration is always 2000.
            muxInfo.EnableGradualVolume = 1;
        } else {
            muxInfo.EnableGradualVolume = 0;
        }
        muxInfo.GraduleVolumeDuration = 2000;

        // Without a conflict, none of the per-interval lists are touched.
        if (!hasConflict) {
            muxInfo.HaveMultiVolumeAdjust = 0;
        } else {
            muxInfo.HaveMultiVolumeAdjust = 1;

            muxInfo.BMVolumeMultiAdjustNum = getMusicCount();
            muxInfo.BVVolumeMultiAdjustNum = getVoiceCount();

            if (musicVolumes != null) {
                int musicVolumesSize = musicVolumes.size();
                if (musicVolumesSize > 50) {
                    //超过50个时间区间内的配乐，取前50个区间
                    LogUtil.warn(TAG, "audio multiple clip nums must not exceed 50");
                }
                // Only the first 50 clips in sorted order are written. A longer list logs a
                // warning and drops the rest.
                for (int i = 0; i < musicVolumesSize && i < 50; i++) {
                    VolumeClip fxEntity = musicVolumes.get(i);

                    // Each clip fills four parallel entries at the same index, all as strings: the
                    // clip volume, its complement for the original audio, the start time and the
                    // end time. A clip at volume 30 from 1000 to 5000 gives "30", "70", "1000" and
                    // "5000".
                    muxInfo.BGMusicMultiVolume.add("" + fxEntity.volume);
                    muxInfo.OrignAudioMultiVolumeToBM.add("" + (100 - fxEntity.volume));
                    muxInfo.BMTrimMultiStartTime.add("" + fxEntity.startTime);
                    muxInfo.BMTrimMultiEndTime.add("" + fxEntity.endTime);
                }
            }

            if (voiceVolumes != null) {
                int soundVolumesSize = voiceVolumes.size();
                if (soundVolumesSize > 50) {
                    //超过50个时间区间内的配乐，取前50个区间
                    LogUtil.warn(TAG, "audio multiple clip nums must not exceed 50");
                }
                // Same as the music loop, written into the voice-side fields.
                for (int j = 0; j < soundVolumesSize && j < 50; j++) {
                    VolumeClip fxEntity = voiceVolumes.get(j);

                    muxInfo.BGVoiceMultiVolume.add("" + fxEntity.volume);
                    muxInfo.OrignAudioMultiVolumeToBV.add("" + (100 - fxEntity.volume));
                    muxInfo.BVTrimMultiStartTime.add("" + fxEntity.startTime);
                    muxInfo.BVTrimMultiEndTime.add("" + fxEntity.endTime);
                }
            }
        }
    }

    // type: 1 = music, 2 = voice
    public void setGradualFlag(int type, boolean active){
       // Type 1 is music and type 2 is voice; any other type changes nothing. Setting false stops
       // that type's fade loop the next time it checks the flag.
       if(type == 1){
           musicGradualActive = active;
       }else if(type == 2){
           voiceGradualActive = active;
       }
    }

    /**
     * Returns true only after starting the fade thread. The sound has to match the last clip of
     * its list and isLastMusicPlaying has to hold; every path that returns false first sets the
     * flag for this type back to false. Mode 1 fades the player up from silence, and mode 2 starts
     * at the target level and fades down near the end.
     */
    public boolean startGradualVolume(final MediaPlayer player, final SoundEntity soundEntity, final int type, final int mode) {
        // A one-element array, so the anonymous Runnable below can read the clip chosen later
        // while the captured variable itself stays final.
        final VolumeClip[] curVolume = {null};
        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:" + player + " soundEntity:" + soundEntity);
        try {
            // The flag is cleared and the thread pauses 100 ms, the same as one polling pass of
            // the fade loop. This gives a loop already running for this type a chance to see false
            // and exit before the flag is set true again below.
            if (type == 1){
                musicGradualActive = false;
            }else if(type == 2){
                voiceGradualActive = false;
            }
            Thread.sleep(100);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (player == null || soundEntity == null) {
            if (type == 1){
                musicGradualActive = false;
            }else if(type == 2){
                voiceGradualActive = false;
            }
            return false;
        }
        // Any type other than 1 or 2 gives null here, so the method returns false.
        final ArrayList<VolumeClip> fxVolumes = (type == 1?musicVolumes:(type == 2?voiceVolumes:null));

        if (type == 1){
            musicGradualActive = true;
        }else if(type == 2){
            voiceGradualActive = true;
        }

        if(fxVolumes == null){
            if (type == 1){
                musicGradualActive = false;
            }else if(type == 2){
                voiceGradualActive = false;
            }
            return false;
        }else{
            int fxListCount = fxVolumes.size();
            if(fxListCount > 0){
                curVolume[0] = fxVolumes.get(fxListCount-1);
                // Requires the same path, ignoring case, and a clip volume equal to 100 minus
                // musicset_video. For example, musicset_video 40 needs a clip volume of 60.
                // isLastMusicPlaying checks the music list even when type is 2.
                if (!curVolume[0].path.equalsIgnoreCase(soundEntity.path) || curVolume[0].volume != (100 - soundEntity.musicset_video)) {
                    if (type == 1){
                        musicGradualActive = false;
                    }else if(type == 2){
                        voiceGradualActive = false;
                    }
                    return false;
                }else if(!isLastMusicPlaying()){
                    if (type == 1){
                        musicGradualActive = false;
                    }else if(type == 2){
                        voiceGradualActive = false;
                    }
                    return false;
                }
            }else{
                if (type == 1){
                    musicGradualActive = false;
                }else if(type == 2){
                    voiceGradualActive = false;
                }

                return false;
            }
        }
        if (curVolume[0] != null && curVolume[0].hasGradualChange()) {
            switch(mode){
                case 1:
                    LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume1:0");
                    player.setVolume(0, 0);
                    break;
                case 2:
                    LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume2:"+((100 - soundEntity.musicset_video) / 100f));
                    // The player starts at the target level (100 - musicset_video) / 100, so
                    // musicset_video 40 gives 0.6 on both channels.
                    player.setVolume((100 - soundEntity.musicset_video) / 100f, (100 - soundEntity.musicset_video) / 100f);
                default:
                    break;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VolumeClip volume = curVolume[0];
                    // The direction comes from mode, and a mode other than 1 or 2 keeps the
                    // fade-up default.
                    boolean isUp = true;
                    switch (mode){
                        case 1:
                            isUp = true;
                            break;
                        case 2:
                            isUp = false;
                            break;
                        default:
                            break;
                    }
                    int curTime = 0;
                    // The total output time is read once when the thread starts; later changes to
                    // the output length are not seen by this loop.
                    int videoTotalTime = (int) (FxVolumeManager.this.player.getTotalOutputTime()*1000f);
                    while ((type != 1 || musicGradualActive) && (type != 2 || voiceGradualActive)) {
                        if (FxVolumeManager.this.player != null && player != null) {
                            int rendTime = (int) (1000 * FxVolumeManager.this.player.getRenderTime());
                            // Once the render time falls outside the sound's span from
                            // gVideoStartTime to gVideoEndTime, the fade ends and its flag is
                            // cleared.
                            if (soundEntity.gVideoStartTime > rendTime || rendTime > soundEntity.gVideoEndTime) {
                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume return rendTime:"+rendTime);
                                if (type == 1){
                                    musicGradualActive = false;
                                }else if(type == 2){
                                    voiceGradualActive = false;
                                }
                                break;
                            }else{
                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume release");
                            }
                            try {
                                float rate = 0f;
                                if (isUp) {
                                    // The fade-in rate is the time since the sound's start divided
                                    // by startGradualChangeTime. For example, 500 into a 2000
                                    // window gives 0.25. After the window the rate is held at 1
                                    // and the loop switches to the fade-out phase.
                                    curTime = rendTime - soundEntity.gVideoStartTime;
                                    LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume-1 curTime:"+curTime);
                                    if (curTime > volume.startGradualChangeTime) {
                                        isUp = false;
                                        rate = 1.0f;
                                    } else {
                                        rate = curTime * 1.0f / volume.startGradualChangeTime;
                                    }
                                } else {
                                    // The time left is the smaller of the time to the sound's end
                                    // and the time to the video's end. While it is at least
                                    // endGradualChangeTime the volume stays as it is and the loop
                                    // polls again after 100 ms. Below that, 1000 left of a 2000
                                    // window gives a rate of 0.5.
                                    curTime = Math.min((soundEntity.gVideoEndTime - rendTime), videoTotalTime - rendTime);
                                    LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume-2 curTime:"+curTime+"soundEndTime:"+soundEntity.gVideoEndTime+" renderTime:"+ rendTime + " videoTotalTime:"+videoTotalTime);
                                    if (curTime >= volume.endGradualChangeTime) {
                                        Thread.sleep(100);
                                        continue;
                                    } else {
                                        rate = curTime * 1.0f / volume.endGradualChangeTime;
                                    }
                                }
                                // The player volume is the clip volume as a fraction times the
                                // rate, so volume 60 at rate 0.5 sets 0.3 on both channels.
                                float volum = volume.volume * rate / 100f;
                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:"+player+ " volume3:"+volum+" rate:"+rate+" isUp:"+isUp);
                                player.setVolume(volum, volum);
                                Thread.sleep(100);
                            }catch (IllegalStateException e){
                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume IllegalStateException ");
                                e.printStackTrace();
                                if (type == 1){
                                    musicGradualActive = false;
                                }else if(type == 2){
                                    voiceGradualActive = false;
                                }
                                break;
                            }catch (Exception e) {
                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume Exception ");
                                e.printStackTrace();
                                if (type == 1){
                                    musicGradualActive = false;
                                }else if(type == 2){
                                    voiceGradualActive = false;
                                }
                                break;
                            }

                        } else {
                            if (type == 1){
                                musicGradualActive = false;
                            }else if(type == 2){
                                voiceGradualActive = false;
                            }
                            break;
                        }
                    }
                }
            }).start();

            // The fade continues asynchronously after this returns. Its thread stops on its own
            // when the render time leaves the sound's span, when the flag is cleared, or when an
            // exception occurs.
            return true;
        } else {
            if (type == 1){
                musicGradualActive = false;
            }else if(type == 2){
                voiceGradualActive = false;
            }

            return false;
        }
    }
}
