/*
 * Coordinates the final audio and video stages of a slideshow export through native muxer calls,
 * with all state held in static fields. init must run first to supply the project database and the
 * UI handler. mainExport then runs the stages in order. It computes the number of audio steps for
 * the native layer and starts a thread that polls native progress. Unless trimming, it demuxes and
 * merges the video clips' own audio when that audio is needed. startAvMux then merges background
 * music, voice or blank audio and calls the native muxer. Progress goes out through updateProgress
 * as messages with codes 22 or 24. The frame counters recordClipStart and recordClipEnd fill
 * per-clip timing arrays while frames are counted.
 */
package com.midadex.videoslide;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.effect.MediaDatabase2;
import com.midadex.videoslide.effect.MusicClip;
import com.midadex.videoslide.effect.VoiceClip;
import com.midadex.videoslide.media.FxVolumeManager;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.ExportCrashUtil;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.bitmap.FileUtils;
import com.midadex.videoslide.util.MathUtil;
import com.midadex.videoslide.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;

import hl.productor.fxlib.EditorConfig;
import hl.productor.fxlib.FxGlobals;
import hl.productor.fxlib.MediaType;
import hl.productor.render.RenderStats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.stagex.danmaku.player.DemuxedAVInfo;
import org.stagex.danmaku.player.MergeAudioInfo;
import org.stagex.danmaku.player.VideoMuxer;

/**
 * Every member is static, so the database, the merge descriptors and the progress flag are shared
 * by the export thread, the poll thread and both handlers.
 */
public class VideoCreator {
    /**
     * Assigned only by init; every method that reads clips, music or voices dereferences it, so
     * init must run before any of them.
     */
    private static MediaDatabase2 database = null;
    /**
     * Created anew by mainExport and filled by the demux, merge and mux steps with every
     * intermediate path they produce; those steps need mainExport to have created it first.
     */
    private static ArrayList<String> tempFiles = null;

    /**
     * Filled by startDemux; startOriginAudioMerge reads its audio paths, and startAvMux reads
     * mediaClipTotalNum under the same conditions that made mainExport call startDemux.
     */
    private static DemuxedAVInfo demuxInfo = null;
    /**
     * Built by startOriginAudioMerge; startAvMux takes its mergedAudioClipPath as the original
     * audio track.
     */
    private static MergeAudioInfo originMergeInfo = null;
    /**
     * Built by mergeBgMusic; startAvMux reads its merged path and, when original audio is present,
     * its two volume values.
     */
    private static MergeAudioInfo bgMusicInfo = null;
    /**
     * Built by mergeBgVoice; used by startAvMux like bgMusicInfo, but only when no music is
     * present.
     */
    private static MergeAudioInfo bgVoiceInfo = null;
    /**
     * Built by mergeBlankAudio when the export would otherwise have no audio source, or the videos
     * are muted.
     */
    private static MergeAudioInfo blankAudioInfo = null;
    /**
     * The descriptor handed to nativeAudioVideoMux; rebuilt on every startAvMux call.
     */
    private static AudioVideoMuxInfo muxInfo = null;

    /**
     * Set in startAvMux to outputDir plus the generated file name, just before the native mux
     * runs.
     */
    public static String lastOutputPath = null;
    /**
     * Derived by setOutputType: false for output types 3 and 4, true for every other type, in
     * which case only the first clip is trimmed and the demux and merge steps of origin audio are
     * skipped.
     */
    public static boolean useTrim = false;
    /**
     * Recomputed by hasNoVideo as the largest width times height among video clips, with 8 as the
     * floor.
     */
    public static int maxVideoArea = 8;
    /**
     * Per-clip playing time in ms written by recordClipEnd at clipIndex; sized 60, so a 61st
     * recordClipEnd would throw ArrayIndexOutOfBoundsException.
     */
    public static int clipRealTime[] = new int[60];
    /**
     * Slot used by the next recordClipStart/recordClipEnd pair; only recordClipEnd advances it and
     * resetState returns it to 0.
     */
    public static int clipIndex = 0;
    /**
     * Frame count read by the clip recorders; it is not advanced anywhere in this class.
     */
    public static int frameCount = 0;

    /**
     * Assigned by calcVideoRatio.
     */
    public static float conquerRatio = 0f;//统计的视频转码耗时占总工程的时长比例
    /**
     * Frame counts captured by recordClipStart, one per clip slot.
     */
    public static int clipStartFrame[] = new int[60];
    /**
     * Frame counts captured by recordClipEnd, one per clip slot.
     */
    public static int clipEndFrame[] = new int[60];

    /**
     * Defaults to 3, which setOutputType treats as a full export without trimming.
     */
    static int outputType = 3;

    /**
     * Written as 0 at the start of mainExport and as 1 in its finally block; the poll thread loops
     * until it sees 1, and volatile makes the write visible to that thread.
     */
    static volatile int muxFinished = 0;
    /** Size (pixels) of the hardware encoder's input buffer once it is known; 0 before. */
    public static int encodeBufferSize = 0;
    /**
     * Milliseconds since the progress-0 message, refreshed by progressHandler on every message.
     */
    static long last_progressTime = 0;

    // shows export statistics (elapsed time, rate, memory, storage) while exporting
    static Handler progressHandler = new Handler() {
        // Start of the current export, reset whenever a message with progress 0 arrives; new
        // Handler() binds to the Looper of the thread that first loads this class.
        long startTime = 0L;

        @Override
        public void handleMessage(Message msg) {
            // updateProgress sends the percentage itself as the message code through
            // sendEmptyMessage.
            int progress = msg.what;
            // Progress 0 marks a new export, so the timer restarts there and the later rates
            // measure only that export.
            if (progress == 0) {
                this.startTime = TimeUtil.currentTime();
            }
            last_progressTime = TimeUtil.currentTime() - this.startTime;
            String romType = "\nRomType:Internal Storage";
            int storageType;
            // The storage kind passed to Tools.getFreeSpaceKb is 2 when external storage is
            // present and 1 otherwise; the text then lists both storage kinds.
            if (VideoEditorApplication.hasExternalStorage()) {
                romType = new StringBuilder().append("\nRomType:Internal Storage").append("\nRomType:External Storage")
                        .toString();
                storageType = 2;
            } else {
                storageType = 1;
            }
            long romFreeSize = Tools.getFreeSpaceKb(storageType);
            float passTime = last_progressTime;
            // Zero progress is treated as 1 so the next division has a nonzero divisor; for
            // example progress 20 gives 200.
            float expectedTime = (progress != 0 ? progress : 1) * 10.0F;
            // An encode speed of 0 is replaced by 1 before dividing. With 2000 ms elapsed,
            // progress 20 and speed 1 the ratio is 2000 / (1 * 200) = 10.0, then rounded by
            // MathUtil.round.
            float rate = MathUtil.round(passTime / ((RenderStats.encodeSpeed == 0.0F ? 1.0F : RenderStats.encodeSpeed) * expectedTime), 2, 0);
            // The elapsed figure adds RenderStats.prepareTime to the seconds measured here, and
            // the free space passes through FileUtil.formatSize.
            String info = "progress:" + progress + "/100\npassTime:" + MathUtil.round(last_progressTime / 1000.0F, 2, 0) + " + "
                    + MathUtil.round(RenderStats.prepareTime, 2, 0) + " = " + MathUtil.round(last_progressTime / 1000.0F + RenderStats.prepareTime, 2, 0)
                    + "\nrate:1-" + rate + "\nRamAvaiMem:" + DeviceUtil.getAvailableMemory(VideoEditorApplication.getInstance()) + romType + "\nRomFreeSize:"
                    + FileUtil.formatSize(romFreeSize, 1073741824L);
            // In test mode the text is still built but not shown; only debug mode shows the toast.
            if (EditorConfig.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show(info);
            }
        }
    };

    /**
     * Clears the clip counter, the frame count and all 60 slots of the three per-clip arrays so a
     * new run of recordClipStart/recordClipEnd starts at slot 0.
     */
    public static void resetState() {
        clipIndex = 0;
        frameCount = 0;

        for (int i = 0; i < 60; i++) {
            clipRealTime[i] = 0;
            //reset code for slidePic
            clipStartFrame[i] = 0;
            clipEndFrame[i] = 0;
        }
    }

    /**
     * True once encodeBufferSize has been set to a positive value.
     */
    public static boolean hasEncodeBuffer() {
        return encodeBufferSize > 0;
    }

    /** The encoding stage (state 0) has ended; the mux stage (state 1) follows. */
    public static void finishEncoding() {
        // State 0 with progress 100 is still sent as message 22; only state 1 at 100 produces 24.
        updateProgress(100, 0);
    }

    /**
     * Marks the current frame count as the start of clip clipIndex; it must precede the matching
     * recordClipEnd, which reads this value and then moves to the next slot.
     */
    public static void recordClipStart() {
        clipStartFrame[clipIndex] = frameCount;
    }

    public static void recordClipEnd() {
        // The end frame is stored in the same slot as the start recorded earlier.
        clipEndFrame[clipIndex] = frameCount;
        // The frame count is inclusive, and each frame counts 40 ms. Example: start 0, end 49
        // gives 50 frames, so 50 * 1000 * 0.04 = 2000 ms.
        clipRealTime[clipIndex] = (int) ((frameCount - clipStartFrame[clipIndex] + 1) * 1000.0f * 0.04f);
        LogUtil.log("JNIMsg", "vidCLipsRealTime[" + clipIndex + "] = " + clipRealTime[clipIndex]);
        // Advancing only here keeps each start/end pair in one slot.
        clipIndex++;
    }

    /**
     * Copies the raw resource test_audio to outpath in 32 KB chunks. The output file is opened
     * before the resource, and the nested finally blocks close the input and then the output even
     * if a read or write throws.
     */
    private static void copyTestAudio(Context context, String outpath) throws IOException {
        InputStream inputStream;
        OutputStream fos = new BufferedOutputStream(new FileOutputStream(outpath));
        try {
            inputStream = new BufferedInputStream(context.getResources().openRawResource(
                    R.raw.test_audio));
            try {
                byte[] buff = new byte[32768];
                int len;
                // read returns -1 at end of stream, which ends the loop; a return of 0 would also
                // end it.
                while ((len = inputStream.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
            } finally {
                inputStream.close();
            }
        } finally {
            fos.close();
        }
    }

    /**
     * 判断当前工程中是否存在视频素材
     *
     * @return true 为没有视频，false为有视频
     */
    public static boolean hasNoVideo() {
        // Called for its side effect on maxVideoArea too, which restarts at 8 on every call.
        // Example: video clips of 1920x1080 and 1280x720 leave 2073600 and return false; a project
        // of images only returns true.
        maxVideoArea = 8;
        int numbVideo = 0;//视频的个数
        int workSize = database.getClipArray().size();
        MediaClip2 mMedaClip;
        for (int i = 0; i < workSize; i++) {
            mMedaClip = database.getClipArray().get(i);
            if (mMedaClip.type == MediaType.Video) {
                numbVideo++;

                int area = mMedaClip.width * mMedaClip.height;
                if (area > maxVideoArea) {
                    maxVideoArea = area;
                }
            }
        }
        if (numbVideo > 0) {
            return false;
        }
        return true;
    }

    /**
     * 获取视频素材占总工程时长的比例
     *
     * @return 转码时长所占总和及调过的总和比例
     */
    public static float calcVideoRatio() {
        // Untrimmed video clips are marked by both trim times being 0 and count with their full
        // duration; trimmed ones count end minus start. Example: 20 s project, one untrimmed 10 s
        // video and one trimmed 2–5 s gives 13 / 20 = 0.65.
        float totalFilmTime = database.getTotalDuration();
        float totalVideoTime = 0;
        MediaClip2 mMedaClip;
        int workSize = database.getClipArray().size();
        for (int i = 0; i < workSize; i++) {
            mMedaClip = database.getClipArray().get(i);
            if (mMedaClip.type == MediaType.Video) {
                if (mMedaClip.trimStartTime == 0 && mMedaClip.trimEndTime == 0) {
                    totalVideoTime += mMedaClip.duration;
                } else {
                    totalVideoTime += (mMedaClip.trimEndTime - mMedaClip.trimStartTime);
                }
            }
        }
        conquerRatio = totalVideoTime / totalFilmTime;
        LogUtil.log("JNIMsg", " VideoConquerRatio = " + conquerRatio);
        return conquerRatio;
    }


    /**
     * Counts the audio processing steps needed for the export.
     */
    public static int calcAudioProcessFactor() {
        // Starts at 1 and adds one for each extra native audio stage the export will run;
        // mainExport passes the total to nativeSetAudioProcessFactor.
        int prog = 1;
        int media_num = database.getClipArray().size();
        MediaClip2 mMedaClip2;
        int mVideoClipTotalNum = 0;

        //视频合成
        for (int i = 0; i < media_num; i++) {
            mMedaClip2 = database.getClipArray().get(i);
            if (mMedaClip2.type == MediaType.Video) {
                mVideoClipTotalNum++;
            }
        }

        // Original audio adds steps only with at least one video clip, no trim and
        // needsOriginAudio true: two steps with more than one clip, since demux and merge both
        // run, and one step with a single clip, whose demuxed audio is used without merging.
        if (mVideoClipTotalNum > 0 && !useTrim && needsOriginAudio()) {
            //音频合成步骤只有在素材数大于1的时候才会出现
            if (media_num > 1) {
                prog += 2;
            } else {
                prog++;
            }
        }

        //计算以ms为单位的视频时长
        int totoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
        LogUtil.log("JNIMsg", "totoalMergeAudioTime = " + totoalMergeAudioTime + "ms");

        //后台配乐偏移处理
        int bgMusicNum = database.getMusicList().size();
        LogUtil.log("JNIMsg", "bgMusicNum = " + bgMusicNum);
        // Two or more music clips are always merged.
        if (bgMusicNum > 1) {//不止一个配乐，则一定需要对多个片断进行merge
            prog++;
        }
        // One music clip adds a step when it starts after 0 s or ends before the project does.
        // Example: 30 s project with music placed 0–25 s adds 1, placed 0–30 s adds nothing.
        if (bgMusicNum == 1) {
            MusicClip bgMusic = database.getMusicList().get(0);
            float musicStartTime = bgMusic.gVideoStartTime;
            LogUtil.log("JNIMsg", "bgMusic.gVideoStartTime = " + bgMusic.gVideoStartTime + " second");
            LogUtil.log("JNIMsg", "bgMusic.gVideoEndTime = " + bgMusic.gVideoEndTime + " second");
            LogUtil.log("JNIMsg", "totoal media duration = " + database.getTotalDuration() + " second");
            if (musicStartTime > 0) {
                prog++;
            } else {
                float musicEndTime = bgMusic.gVideoEndTime;
                if (musicEndTime < database.getTotalDuration()) {
                    prog++;
                }
            }
        }

        //后台录音偏移处理
        int bgVoiceNum = database.getVoiceList().size();
        // One voice with one clip adds a step only when the voice is shorter than the project; any
        // other non-empty voice list adds one. Example: 3 clips with video, origin audio needed, 2
        // music clips and 1 voice give 1 + 2 + 1 + 1 = 5.
        if (bgVoiceNum > 0) {//存在后台录音
            if (bgVoiceNum == 1 && media_num == 1) {//一个后台录音及一段视频素材
                VoiceClip voice = database.getVoiceList().get(0);
                int voiceDur = (int) (voice.voiceDuration * 1000);
                LogUtil.log("JNIMsg", "voiceDur = " + voiceDur + "ms");
                if (voiceDur < totoalMergeAudioTime) {//录音时长小于总时长则需要偏移合成
                    prog++;
                }
            } else {
                prog++;//否则就都需要进行偏移合成
            }
        }
        return prog;
    }

    /**
     * Stores the type and derives useTrim from it; call this before mainExport, which reads both.
     */
    public static void setOutputType(int type) {
        outputType = type;
        if (3 != outputType
                && 4 != outputType
                ) {
            useTrim = true;
        } else {
            useTrim = false;
        }
    }

    public static int getOutputType() {
        return outputType;
    }

    /**
     * Runs the whole post-encode export on the calling thread: step count, progress polling,
     * optional demux and origin merge, then the final mux. output_frameCnt is the progress
     * denominator, replaced by a frame count of the first clip when trimming.
     */
    public static void mainExport(Context context, String outputDir, String tmpFileDir, int output_frameCnt) {
        LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry Begin~");

        //通知计算当前视频导出需要处理的步骤
        int factor = calcAudioProcessFactor();
        LogUtil.log("JNIMsg", "audioProcessFactor = " + factor);

        LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~");
        // The native layer gets the step count before any native audio stage starts.
        VideoMuxer.nativeSetAudioProcessFactor(factor);
        LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~");

        // A fresh list and a cleared flag are needed before the poll thread starts; a flag still
        // at 1 from a previous export would end the new poll loop at once.
        tempFiles = new ArrayList<String>();
        muxFinished = 0;

        // Progress 0 in state 1 also restarts the timing kept by progressHandler in debug and test
        // modes.
        updateProgress(0, 1);
        // The finally sets muxFinished even if a stage throws, so the poll thread stops;
        // ExportCrashUtil is reset only after a normal return.
        try {
        if (useTrim) {
            // the tools' export begins here (the engine's in RenderView.startOutput): trim 4, compress 6, MP3 7, multi-trim 5
            ExportCrashUtil.getInstance().begin(outputType == 1 ? 6 : outputType == 2 ? 7 : outputType == 5 ? 5 : 4, database);
            // Only the first clip is used when trimming.
            MediaClip2 mMedaClip = database.getClipArray().get(0);
            // Frames are the clip's FPS times the trimmed length. Example: 30 fps trimmed 2.0–7.0
            // s gives 150 frames; without a valid trim range the project duration is used instead.
            if (mMedaClip.trimEndTime > mMedaClip.trimStartTime) {
                startMuxProgressPoll((int) (Tools.getVideoFPS(mMedaClip.path) * (mMedaClip.trimEndTime - mMedaClip.trimStartTime)));
                output_frameCnt = (int) (Tools.getVideoFPS(mMedaClip.path) * (mMedaClip.trimEndTime - mMedaClip.trimStartTime));
                LogUtil.log("JNIMsg", "output_frameCnt adjusted to " + output_frameCnt + "frames");
            } else {
                startMuxProgressPoll((int) (Tools.getVideoFPS(mMedaClip.path) * database.getTotalDuration()));
                output_frameCnt = (int) (Tools.getVideoFPS(mMedaClip.path) * database.getTotalDuration());
                LogUtil.log("JNIMsg", "output_frameCnt adjusted to " + output_frameCnt + "frames");
            }
        } else {
            startMuxProgressPoll(output_frameCnt);
        }
        // Origin audio is demuxed only when not trimming, when it is audible (needsOriginAudio)
        // and when videos are not muted; startAvMux repeats these conditions before reading
        // demuxInfo.
        if (!useTrim && needsOriginAudio() && !database.isVideosMute) {
            LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry startDemux Begin~");
            startDemux(outputDir, tmpFileDir);
            LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry startDemux End~");
            // The merge reads demux outputs, so it runs only when the demux found at least one
            // video clip.
            if (demuxInfo.mediaClipTotalNum > 0) {
                LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge Begin~");
                startOriginAudioMerge(context, outputDir, tmpFileDir);
                LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge End~");
            }
        }
        LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry startAvMux Begin~");
        // tmpFileDir arrives in startAvMux as its videoClipPath parameter, which is used as the
        // encoded video input when not trimming.
        startAvMux(context, outputDir, tmpFileDir, output_frameCnt);
        LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry startAvMux End~");

        // Progress 100 in state 1 is what produces message 24.
        updateProgress(100, 1);
        } finally {
            muxFinished = 1;
        }
        ExportCrashUtil.getInstance().reset();

        LogUtil.log("JNIMsg", "VideoCreator.mainExportEntry End~");
    }

    /**
     * Returns false only when exactly one music clip, or failing that exactly one voice, has
     * videoVolume 0, starts at 0 and ends at least 0.05 s past the project end. Example: 30 s
     * project with such music ending at 30.05 s gives false, ending at 30.0 s gives true.
     */
    public static boolean needsOriginAudio() {//need origin audio or not
        //判断是否有背景音乐
        int bgMusicNum = database.getMusicList().size();
        LogUtil.log("JNIMsg", "bgMusicNum = " + bgMusicNum);

        //后台音乐存在且覆盖掉了原音，就返回false
        if (bgMusicNum == 1) {
            MusicClip bgMusic = database.getMusicList().get(0);
            float startTime = bgMusic.gVideoStartTime;
            float endTime = bgMusic.gVideoEndTime;
            if (bgMusic.videoVolume == 0 && startTime == 0 && endTime >= database.getTotalDuration() + 0.05) {
                return false;
            }
        }

        //判断是否有背景录音
        int bgVoiceNum = database.getVoiceList().size();
        LogUtil.log("JNIMsg", "bgVoiceNum = " + bgVoiceNum);

        //后台录音存在且覆盖掉了原音，就返回false
        if (bgVoiceNum == 1) {
            VoiceClip bgVoice = database.getVoiceList().get(0);
            float startTime = bgVoice.gVideoStartTime;
            float endTime = bgVoice.gVideoEndTime;
            if (bgVoice.videoVolume == 0 && startTime == 0 && endTime >= database.getTotalDuration() + 0.05) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds parallel string lists with one entry per video clip, in project order, skipping other
     * clip types; times are whole milliseconds written as text for the native layer.
     */
    public static void startDemux(String outputDir, String tmpFileDir) {
        //收集输入数据,待转码的视频信息等等
        demuxInfo = new DemuxedAVInfo();

        demuxInfo.inputMediaClipPath = new ArrayList<String>();
        demuxInfo.outputAudioClipPath = new ArrayList<String>();
        demuxInfo.outputTrimMediaClipPath = new ArrayList<String>();
        demuxInfo.mediaClipTotalNum = 0;
        MediaClip2 mMedaClip2;
        String mediaClipPath;
        int media_num = database.getClipArray().size();
        // The paths come from StoragePaths, not from the two parameters.
        demuxInfo.oneMinueBlankAudioPath = StoragePaths.getBlankAudioPath();
        demuxInfo.tmpFileDir = StoragePaths.getTempDir();

        demuxInfo.mediaClipNeedTrim = new ArrayList<String>();
        demuxInfo.startTime = new ArrayList<String>();
        demuxInfo.endTime = new ArrayList<String>();
        demuxInfo.vidClipsRealTime = new ArrayList<String>();
        demuxInfo.vidClipsUnCutTime = new ArrayList<String>();

        for (int i = 0; i < media_num; i++) {
            mMedaClip2 = database.getClipArray().get(i);
            if (mMedaClip2.type == MediaType.Video) {
                mediaClipPath = mMedaClip2.path;
                demuxInfo.mediaClipTotalNum++;
                demuxInfo.inputMediaClipPath.add(mediaClipPath);
                // Both trim times 0 mark an untrimmed clip: flag "0", times "0" and its full
                // duration. Example: trimmed 1.5–4.25 s gives flag "1", "1500", "4250" and real
                // time "2750".
                if (mMedaClip2.trimStartTime == 0.0 && mMedaClip2.trimEndTime == 0.0) {
                    demuxInfo.mediaClipNeedTrim.add("0");
                    demuxInfo.startTime.add("0");
                    demuxInfo.endTime.add("0");

                    int duration = (int) (mMedaClip2.duration * 1000.0);
                    demuxInfo.vidClipsRealTime.add("" + duration);
                    LogUtil.log("JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i + "] = " + duration + " ms");
                } else {
                    demuxInfo.mediaClipNeedTrim.add("1");
                    demuxInfo.startTime.add("" + (int) (mMedaClip2.trimStartTime * 1000.0));
                    demuxInfo.endTime.add("" + (int) (mMedaClip2.trimEndTime * 1000.0));

                    int bundledDur = (int) ((mMedaClip2.trimEndTime - mMedaClip2.trimStartTime) * 1000.0);
                    demuxInfo.vidClipsRealTime.add("" + bundledDur);
                    LogUtil.log("JNIMsg", "demux VideoCreator.vidClipsRealTime[" + i + "] = " + bundledDur + " ms");
                }

                // The untrimmed length is recorded for every video clip, trimmed or not.
                int clipTime = (int) (mMedaClip2.duration * 1000.0);
                demuxInfo.vidClipsUnCutTime.add("" + clipTime);
            }
        }

        // Output names are numbered from 1, such as 1.aac and 1_trim.aac in the audio temp dir,
        // and all are registered as temporary files.
        if (demuxInfo.mediaClipTotalNum != 0) {
            for (int i = 1; i <= demuxInfo.mediaClipTotalNum; i++) {
                String audioClipPath = StoragePaths.getAudioTempDir() + i + ".aac";
                demuxInfo.outputAudioClipPath.add(audioClipPath);
                tempFiles.add(audioClipPath);

                //中间转码临时文件的路径
                String trimMediaClipPath = StoragePaths.getAudioTempDir() + i + "_trim.aac";
                demuxInfo.outputTrimMediaClipPath.add(trimMediaClipPath);
                tempFiles.add(trimMediaClipPath);
            }

            int totoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
            demuxInfo.totoalMergeAudioTime = totoalMergeAudioTime;
            LogUtil.log("JNIMsg", "dataDemux totoalMergeAudioTime =" + totoalMergeAudioTime + "ms");
            LogUtil.log("JNIMsg", "nativeAVSplit start");
            // Split only with at least one video clip; with none, demuxInfo stays set with a total
            // of 0, which mainExport and startAvMux check.
            VideoMuxer.nativeAVSplit(demuxInfo);
            LogUtil.log("JNIMsg", "nativeAVSplit end");
        }
    }

    /**
     * Requires startDemux to have run, since the inputs are the demuxed audio files in the same
     * order.
     */
    public static void startOriginAudioMerge(Context context, String outputDir, String tmpFileDir) {
        originMergeInfo = new MergeAudioInfo();
        originMergeInfo.inputMediaClipPath = new ArrayList<String>();
        originMergeInfo.mergedAudioClipPath = StoragePaths.getAudioTempDir() + "originmerged.aac";
        originMergeInfo.oneMinueBlankAudioPath = StoragePaths.getBlankAudioPath();

        int originAudioNum = demuxInfo.outputAudioClipPath.size();

        String path;
        for (int i = 0; i < originAudioNum; i++) {
            path = demuxInfo.outputAudioClipPath.get(i);
            originMergeInfo.inputMediaClipPath.add(path);
        }

        // The blank track file is created from the raw resource if it is absent; a copy failure is
        // only printed and the merge goes ahead.
        String testAudioPath = originMergeInfo.oneMinueBlankAudioPath;
        File testAudioFile = new File(testAudioPath);
        if (!testAudioFile.exists()) {
            try {
                copyTestAudio(context, testAudioPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        originMergeInfo.tmpFileDir = StoragePaths.getTempDir();
        originMergeInfo.soundedAudioClipTotalNum = originAudioNum;

        originMergeInfo.startTime = new ArrayList<String>();
        originMergeInfo.endTime = new ArrayList<String>();
        originMergeInfo.audioClipDuration = new ArrayList<String>();
        MediaClip2 mMedaClip02;
        int media_num = database.getClipArray().size();
        String mediaClipPath;
        // Start, end and duration come from each video clip's place on the project timeline, in
        // ms, one entry per video clip in the same order as the demuxed audio.
        for (int i = 0; i < media_num; i++) {
            mMedaClip02 = database.getClipArray().get(i);
            mediaClipPath = mMedaClip02.path;
            if (mMedaClip02.type == MediaType.Video) {
                demuxInfo.inputMediaClipPath.add(mediaClipPath);
                originMergeInfo.startTime.add("" + (int) (mMedaClip02.gVideoClipStartTime * 1000.0));
                originMergeInfo.endTime.add("" + (int) (mMedaClip02.gVideoClipEndTime * 1000.0));
                originMergeInfo.audioClipDuration.add("" + (int) ((mMedaClip02.gVideoClipEndTime - mMedaClip02.gVideoClipStartTime) * 1000.0));
            }
        }

        originMergeInfo.audioTrimOrNot = new ArrayList<String>();
        originMergeInfo.trimStartTime = new ArrayList<String>();
        originMergeInfo.trimEndTime = new ArrayList<String>();
        originMergeInfo.InputMediaClipVol = new ArrayList<String>();
        // Every demuxed track goes in untrimmed at volume "50".
        for (int i = 0; i < originAudioNum; i++) {
            originMergeInfo.audioTrimOrNot.add("0");
            originMergeInfo.trimStartTime.add("0");
            originMergeInfo.trimEndTime.add("0");
            originMergeInfo.InputMediaClipVol.add("50");
        }

        int totoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
        originMergeInfo.totoalMergeAudioTime = totoalMergeAudioTime;
        LogUtil.log("JNIMsg", "totoalMergeAudioTime =" + totoalMergeAudioTime + "ms");

        int totoalClipnum = database.getClipArray().size();
        LogUtil.log("JNIMsg", "totoalClipnum =" + totoalClipnum);
        // A project with one clip and one demuxed track uses that track directly; otherwise the
        // merged file is registered as temporary and the origin-merge flag is set before the
        // native call.
        if (originAudioNum == 1 && totoalClipnum == 1) { // only one path
            originMergeInfo.mergedAudioClipPath = demuxInfo.outputAudioClipPath.get(0);
        } else {
            tempFiles.add(originMergeInfo.mergedAudioClipPath);
            LogUtil.log("JNIMsg", "origin audio nativeAudioMerge start");
            originMergeInfo.isOriginAudioMergeOrNot = 1;
            VideoMuxer.nativeAudioMerge(originMergeInfo);
            LogUtil.log("JNIMsg", "nativeAudioMerge end");
        }
    }

    /**
     * Builds a silent track of the project's length from the blank file. Under 60000 ms it trims
     * that file; at exactly 60000 ms it uses it as is; above that it passes it untrimmed with
     * duration 60000. Example: 12.5 s trims 0–12500.
     */
    public static void mergeBlankAudio(String outputDir, String tmpFileDir) {
        blankAudioInfo = new MergeAudioInfo();
        blankAudioInfo.inputMediaClipPath = new ArrayList<String>();
        blankAudioInfo.mergedAudioClipPath = StoragePaths.getAudioTempDir() + "blankaudiomerged.aac";
        blankAudioInfo.oneMinueBlankAudioPath = StoragePaths.getBlankAudioPath();
        LogUtil.log("JNIMsg", "oneMinueBlankAudioPath = " + StoragePaths.getBlankAudioPath());
        blankAudioInfo.inputMediaClipPath.add(blankAudioInfo.oneMinueBlankAudioPath);

        blankAudioInfo.tmpFileDir = StoragePaths.getTempDir();
        blankAudioInfo.soundedAudioClipTotalNum = 1;

        blankAudioInfo.startTime = new ArrayList<String>();
        blankAudioInfo.endTime = new ArrayList<String>();
        blankAudioInfo.audioClipDuration = new ArrayList<String>();

        blankAudioInfo.startTime.add("0");
        // The single end time is the project length in ms for every branch below.
        int newTotoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
        blankAudioInfo.endTime.add(newTotoalMergeAudioTime + "");

        blankAudioInfo.audioTrimOrNot = new ArrayList<String>();
        blankAudioInfo.trimStartTime = new ArrayList<String>();
        blankAudioInfo.trimEndTime = new ArrayList<String>();
        blankAudioInfo.InputMediaClipVol = new ArrayList<String>();

        blankAudioInfo.InputMediaClipVol.add("50");

        int totoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
        blankAudioInfo.totoalMergeAudioTime = totoalMergeAudioTime;

        if (blankAudioInfo.totoalMergeAudioTime < 60000) {
            int trimEndTime = totoalMergeAudioTime;
            blankAudioInfo.audioTrimOrNot.add("1");
            blankAudioInfo.trimStartTime.add("0");
            blankAudioInfo.trimEndTime.add(trimEndTime + "");
            blankAudioInfo.audioClipDuration.add(trimEndTime + "");
            LogUtil.log("JNIMsg", "startBlankAudioMerge start");
            boolean ret = VideoMuxer.nativeAudioMerge(blankAudioInfo);
            LogUtil.log("JNIMsg", "startBlankAudioMerge end");

            // A false return from the merge switches the result to the path reported by
            // nativeSetAudioMergePath.
            if (!ret) {
                blankAudioInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                LogUtil.log("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioInfo.mergedAudioClipPath);
            }
            tempFiles.add(blankAudioInfo.mergedAudioClipPath);
        } else if (blankAudioInfo.totoalMergeAudioTime == 60000) {
            // No merge runs here, so the shared blank file is not added to tempFiles.
            blankAudioInfo.mergedAudioClipPath = blankAudioInfo.inputMediaClipPath.get(0);
        } else {
            int trimEndTime = 0;
            blankAudioInfo.audioTrimOrNot.add("0");
            blankAudioInfo.trimStartTime.add("0");
            blankAudioInfo.trimEndTime.add(trimEndTime + "");
            blankAudioInfo.audioClipDuration.add("60000");
            LogUtil.log("JNIMsg", "startBlankAudioMerge start");
            boolean ret = VideoMuxer.nativeAudioMerge(blankAudioInfo);
            LogUtil.log("JNIMsg", "startBlankAudioMerge end");

            if (!ret) {
                blankAudioInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                LogUtil.log("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioInfo.mergedAudioClipPath);
            }
            tempFiles.add(blankAudioInfo.mergedAudioClipPath);
        }
    }

    /**
     * Only called with at least one voice, because get(0) below would throw on an empty list. The
     * lists get one entry per voice, in list order.
     */
    public static void mergeBgVoice(String outputDir, String tmpFileDir) {
        bgVoiceInfo = new MergeAudioInfo();
        bgVoiceInfo.inputMediaClipPath = new ArrayList<String>();
        bgVoiceInfo.mergedAudioClipPath = StoragePaths.getAudioTempDir() + "BgVoicemerged.aac";
        bgVoiceInfo.oneMinueBlankAudioPath = StoragePaths.getBlankAudioPath();

        int bgVoiceNum = database.getVoiceList().size();
        for (int i = 0; i < bgVoiceNum; i++) {
            VoiceClip voice = database.getVoiceList().get(i);
            bgVoiceInfo.inputMediaClipPath.add(voice.srcPath);
        }

        bgVoiceInfo.tmpFileDir = StoragePaths.getTempDir();
        bgVoiceInfo.soundedAudioClipTotalNum = bgVoiceNum;

        VoiceClip voice = database.getVoiceList().get(0);
        // Duration of the first voice in ms, used by the no-merge test after the loop.
        int voiceDuration = (int) (voice.voiceDuration * 1000);

        int totoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
        bgVoiceInfo.totoalMergeAudioTime = totoalMergeAudioTime;

        bgVoiceInfo.startTime = new ArrayList<String>();
        bgVoiceInfo.endTime = new ArrayList<String>();
        bgVoiceInfo.audioClipDuration = new ArrayList<String>();

        bgVoiceInfo.audioTrimOrNot = new ArrayList<String>();
        bgVoiceInfo.trimStartTime = new ArrayList<String>();
        bgVoiceInfo.trimEndTime = new ArrayList<String>();
        bgVoiceInfo.InputMediaClipVol = new ArrayList<String>();

        for (int i = 0; i < bgVoiceNum; i++) {
            voice = database.getVoiceList().get(i);
            LogUtil.log("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice srcPath =" + voice.srcPath);
            LogUtil.log("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice origin audio Volume =" + voice.videoVolume);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th voice Volume =" + voice.voiceVolume);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime =" + voice.gVideoStartTime);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime =" + voice.gVideoEndTime);
            LogUtil.log("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voiceDuration =" + voice.voiceDuration);
            // Both volumes are overwritten on every pass, so the values of the last voice reach
            // startAvMux.
            bgVoiceInfo.volume = (voice.voiceVolume * 1.0) / 100;
            bgVoiceInfo.originAudioVolume = (voice.videoVolume * 1.0) / 100;

            // Window length in seconds between the voice's start and end on the timeline.
            float musicDurtmp = voice.gVideoEndTime - voice.gVideoStartTime;

            bgVoiceInfo.startTime.add("" + (int) (voice.gVideoStartTime * 1000));
            bgVoiceInfo.endTime.add("" + (int) (voice.gVideoEndTime * 1000));

            // The stored voice volume is passed only when FxVolumeManager reports a conflict;
            // otherwise each entry is "50".
            FxVolumeManager volMgr = FxVolumeManager.getInstance();
            if (volMgr.hasVolumeConflict()) {
                bgVoiceInfo.InputMediaClipVol.add("" + voice.voiceVolume);
            } else {
                bgVoiceInfo.InputMediaClipVol.add("50");
            }
            // These assignments change the VoiceClip held in the database, not a copy.
            voice.trimStartTime = 0;
            voice.trimEndTime = 0;

            if (voice.trimStartTime == 0.0 && voice.trimEndTime == 0.0) {
                // A voice that fits its window goes in untrimmed; a longer one is cut to the
                // window. Example: window 3–8 s and a 7 s voice give trim "0" to "5000" with
                // duration "7000".
                if (musicDurtmp >= voice.voiceDuration) {
                    bgVoiceInfo.audioTrimOrNot.add("0");
                    bgVoiceInfo.trimStartTime.add("0");
                    bgVoiceInfo.trimEndTime.add("0");
                    bgVoiceInfo.audioClipDuration.add("" + (int) (voice.voiceDuration * 1000));
                } else {
                    bgVoiceInfo.audioTrimOrNot.add("1");
                    bgVoiceInfo.trimStartTime.add("0");
                    bgVoiceInfo.trimEndTime.add("" + (int) (musicDurtmp * 1000));
                    LogUtil.log("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice trimEndTime is adjusted to " + musicDurtmp);
                    bgVoiceInfo.audioClipDuration.add("" + (int) (voice.voiceDuration * 1000));
                }
            } else {
                bgVoiceInfo.audioTrimOrNot.add("1");
                bgVoiceInfo.trimStartTime.add("" + (int) (voice.trimStartTime * 1000));

                float trimDurTmp = voice.trimEndTime - voice.trimStartTime;
                LogUtil.log("JNIMsg", "trimDurtmp =" + trimDurTmp + " musicDurtmp = " + musicDurtmp);
                if (trimDurTmp > musicDurtmp && trimDurTmp <= musicDurtmp && trimDurTmp + 0.15f > musicDurtmp) {
                    LogUtil.log("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice trimEndTime is adjusted to " + (voice.trimStartTime + musicDurtmp));
                    bgVoiceInfo.trimEndTime.add("" + (int) (1000 * MathUtil.round(voice.trimStartTime + musicDurtmp, 3, 4)));
                } else {
                    bgVoiceInfo.trimEndTime.add("" + (int) (voice.trimEndTime * 1000));
                }

                bgVoiceInfo.audioClipDuration.add("" + (int) (voice.voiceDuration * 1000));
            }
        }

        // After the loop, voice is the last entry, which is also the only one when bgVoiceNum is
        // 1. A single voice that is untrimmed, at least as long as the project and placed from 0
        // to the end is used directly, with no merge and no temp entry.
        if (bgVoiceNum == 1
                && voice.trimStartTime == 0.0
                && (voice.trimEndTime == 0.0 || voice.trimEndTime == voice.voiceDuration)
                && voiceDuration >= bgVoiceInfo.totoalMergeAudioTime
                && voice.gVideoStartTime == 0
                && voice.gVideoEndTime >= database.getTotalDuration()) {
            bgVoiceInfo.mergedAudioClipPath = bgVoiceInfo.inputMediaClipPath.get(0);
        } else {
            LogUtil.log("JNIMsg", "bg voice -> nativeAudioMerge start");
            boolean ret = VideoMuxer.nativeAudioMerge(bgVoiceInfo);
            LogUtil.log("JNIMsg", "bg voice -> nativeAudioMerge end");

            if (!ret) {
                bgVoiceInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                LogUtil.log("JNIMsg", "BgVoiceMerge mergedAudioClipPath Changed to " + bgVoiceInfo.mergedAudioClipPath);
            }
            tempFiles.add(bgVoiceInfo.mergedAudioClipPath);
        }
    }

    /**
     * Same layout as mergeBgVoice for the music list: parallel per-clip lists, last clip's volumes
     * kept, and a direct pass-through for a single clip that covers the project.
     */
    public static void mergeBgMusic(String outputDir, String tmpFileDir) {
        bgMusicInfo = new MergeAudioInfo();
        bgMusicInfo.inputMediaClipPath = new ArrayList<String>();
        bgMusicInfo.mergedAudioClipPath = StoragePaths.getAudioTempDir() + "BgMusicmerged.aac";
        bgMusicInfo.oneMinueBlankAudioPath = StoragePaths.getBlankAudioPath();

        int bgMusicNum = database.getMusicList().size();
        for (int i = 0; i < bgMusicNum; i++) {
            MusicClip music = database.getMusicList().get(i);
            bgMusicInfo.inputMediaClipPath.add(music.srcPath);
        }

        bgMusicInfo.tmpFileDir = StoragePaths.getTempDir();
        bgMusicInfo.soundedAudioClipTotalNum = bgMusicNum;

        // Duration of the first music clip in ms, for the no-merge test after the loop.
        MusicClip music = database.getMusicList().get(0);
        int musicDuration = (int) (music.musicDuration * 1000);

        int totoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
        bgMusicInfo.totoalMergeAudioTime = totoalMergeAudioTime;

        bgMusicInfo.startTime = new ArrayList<String>();
        bgMusicInfo.endTime = new ArrayList<String>();
        bgMusicInfo.audioClipDuration = new ArrayList<String>();

        bgMusicInfo.audioTrimOrNot = new ArrayList<String>();
        bgMusicInfo.trimStartTime = new ArrayList<String>();
        bgMusicInfo.trimEndTime = new ArrayList<String>();
        bgMusicInfo.InputMediaClipVol = new ArrayList<String>();

        for (int i = 0; i < bgMusicNum; i++) {
            music = database.getMusicList().get(i);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music srcPath =" + music.srcPath);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music origin audio Volume =" + music.videoVolume);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music Volume =" + music.musicVolume);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimStartTime =" + music.trimStartTime);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime =" + music.trimEndTime);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime =" + music.gVideoStartTime);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime =" + music.gVideoEndTime);
            LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music musicDuration =" + music.musicDuration);
            bgMusicInfo.volume = (music.musicVolume * 1.0) / 100;
            bgMusicInfo.originAudioVolume = (music.videoVolume * 1.0) / 100;

            float musicDurtmp = music.gVideoEndTime - music.gVideoStartTime;

            bgMusicInfo.startTime.add("" + (int) (music.gVideoStartTime * 1000));
            bgMusicInfo.endTime.add("" + (int) (music.gVideoEndTime * 1000));

            FxVolumeManager volMgr = FxVolumeManager.getInstance();
            if (volMgr.hasVolumeConflict()) {
                bgMusicInfo.InputMediaClipVol.add("" + music.musicVolume);
            } else {
                bgMusicInfo.InputMediaClipVol.add("50");
            }

            // Untrimmed music is cut to its window only when longer than the window. Example:
            // window 0–12 s and 20 s music give trim "0" to "12000".
            if (music.trimStartTime == 0.0 && music.trimEndTime == 0.0) {
                if (musicDurtmp >= music.musicDuration) {
                    bgMusicInfo.audioTrimOrNot.add("0");
                    bgMusicInfo.trimStartTime.add("0");
                    bgMusicInfo.trimEndTime.add("0");
                    bgMusicInfo.audioClipDuration.add("" + (int) (music.musicDuration * 1000));
                } else {
                    bgMusicInfo.audioTrimOrNot.add("1");
                    bgMusicInfo.trimStartTime.add("0");
                    bgMusicInfo.trimEndTime.add("" + (int) (musicDurtmp * 1000));
                    LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime is adjusted to " + musicDurtmp);
                    bgMusicInfo.audioClipDuration.add("" + (int) (music.musicDuration * 1000));
                }
            } else {
                bgMusicInfo.audioTrimOrNot.add("1");
                bgMusicInfo.trimStartTime.add("" + (int) (music.trimStartTime * 1000));

                float trimDurTmp = music.trimEndTime - music.trimStartTime;
                LogUtil.log("JNIMsg", "trimDurtmp =" + trimDurTmp + " musicDurtmp = " + musicDurtmp);
                // A user trim is ended at trimStart plus the window when it is longer than the
                // window or less than 0.15 s shorter. Example: trim 10–25 s with a 12 s window
                // gives 22000; trim 10–21.9 s gives 22000 too, since 11.9 + 0.15 > 12.
                if (trimDurTmp > musicDurtmp || (trimDurTmp <= musicDurtmp && trimDurTmp + 0.15f > musicDurtmp)) {
                    LogUtil.log("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime is adjusted to " + (music.trimStartTime + musicDurtmp + 0.0005f));
                    bgMusicInfo.trimEndTime.add("" + (int) (1000 * MathUtil.round(music.trimStartTime + musicDurtmp, 3, 4)));
                } else {
                    bgMusicInfo.trimEndTime.add("" + (int) (music.trimEndTime * 1000));
                }
                bgMusicInfo.audioClipDuration.add("" + (int) (music.musicDuration * 1000));
            }
        }

        if (bgMusicNum == 1
                && music.trimStartTime == 0.0
                && (music.trimEndTime == 0.0 || music.trimEndTime == music.musicDuration)
                && musicDuration >= bgMusicInfo.totoalMergeAudioTime
                && music.gVideoStartTime == 0
                && music.gVideoEndTime >= database.getTotalDuration()) {
            // The source file is used directly, so it is not added to tempFiles.
            bgMusicInfo.mergedAudioClipPath = bgMusicInfo.inputMediaClipPath.get(0);//能到进这里则不做musicMerge
        } else {
            LogUtil.log("JNIMsg", "bg music -> nativeAudioMerge start");
            boolean ret = VideoMuxer.nativeAudioMerge(bgMusicInfo);
            LogUtil.log("JNIMsg", "bg music -> nativeAudioMerge end");

            if (!ret) {
                bgMusicInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
                LogUtil.log("JNIMsg", "BgMusicMerge mergedAudioClipPath Changed to " + bgMusicInfo.mergedAudioClipPath);
            }
            tempFiles.add(bgMusicInfo.mergedAudioClipPath);
        }
    }

    /**
     * Builds the final mux descriptor, runs the music and voice merges it needs, adds blank audio
     * when required, and then calls the native mux. When not trimming, videoClipPath is the
     * encoded video; when trimming, the first clip's file is cut instead.
     */
    public static void startAvMux(Context context, String outputDir, String videoClipPath, int output_frameCnt) {
        muxInfo = new AudioVideoMuxInfo();

        muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
        muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
        muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
        muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
        muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
        muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
        muxInfo.BGMusicMultiVolume = new ArrayList<String>();
        muxInfo.BGVoiceMultiVolume = new ArrayList<String>();

        muxInfo.tmpFileDir = StoragePaths.getTempDir();

        if (!useTrim) {
            // The encoded video input is registered as temporary.
            tempFiles.add(videoClipPath);
            muxInfo.videoClipPath = videoClipPath;
        } else {
            MediaClip2 mMedaClip = database.getClipArray().get(0);
            muxInfo.videoClipPath = mMedaClip.path;
            LogUtil.log("JNIMsg", "data.videoClipPath = " + muxInfo.videoClipPath);

            // Trim bounds go in as whole ms. The cut is written to the temp dir with the source
            // file's extension.
            muxInfo.trimStartTime = (int) (mMedaClip.trimStartTime * 1000);
            LogUtil.log("NEW_TRIM_EDBUG", "trimStartTime:" + mMedaClip.trimStartTime + ",data.trimStartTime:" + muxInfo.trimStartTime);
            muxInfo.trimEndTime = (int) (mMedaClip.trimEndTime * 1000);
            LogUtil.log("JNIMsg", "data.trimStartTime = " + muxInfo.trimStartTime + "ms");
            LogUtil.log("JNIMsg", "data.trimEndTime = " + muxInfo.trimEndTime + "ms");

            muxInfo.trimVideoClipPath = StoragePaths.getTempDir() + "trimVideoClip." + FileUtils.getFileExtension(muxInfo.videoClipPath);
            LogUtil.log("JNIMsg", "data.trimVideoClipPath = " + muxInfo.trimVideoClipPath);
            tempFiles.add(muxInfo.trimVideoClipPath);
        }

        String tmpMuxOutFile = StoragePaths.getOutputFileName(context, ".mp4");
        muxInfo.outputFilePath = outputDir + tmpMuxOutFile;

        // The origin track exists only when mainExport demuxed and merged it, which these
        // conditions repeat.
        if (!useTrim && needsOriginAudio() && !database.isVideosMute && demuxInfo.mediaClipTotalNum > 0) {
            muxInfo.originalAudioPath = originMergeInfo.mergedAudioClipPath;
        }

        muxInfo.haveBGMusicOrNot = 0;
        int bgMusicNum = database.getMusicList().size();
        if (bgMusicNum > 0) {
            muxInfo.haveBGMusicOrNot = 1;
            LogUtil.log("JNIMsg", "startBgMusicMerge begin");
            // Background music is merged here, inside the mux stage, rather than in mainExport.
            mergeBgMusic(outputDir, videoClipPath);
            muxInfo.bgMusicPath = bgMusicInfo.mergedAudioClipPath;
        }

        int bgVoiceNum = database.getVoiceList().size();

        LogUtil.log("JNIMsg", "VoiceNum =  " + bgVoiceNum);
        muxInfo.haveBGVoiceOrNot = 0;
        if (bgVoiceNum > 0) {
            muxInfo.haveBGVoiceOrNot = 1;
            mergeBgVoice(outputDir, videoClipPath);
            muxInfo.bgVoicePath = bgVoiceInfo.mergedAudioClipPath;
        }

        // haveOriginAudioOrNot is 0 only when origin audio was wanted but the project had no video
        // clips. In trim mode, or when origin audio is not needed or muted, it is set to 1.
        if (!useTrim && needsOriginAudio() && !database.isVideosMute) {
            if (demuxInfo.mediaClipTotalNum > 0) {
                muxInfo.haveOriginAudioOrNot = 1;
            } else {
                muxInfo.haveOriginAudioOrNot = 0;
            }
        } else {
            muxInfo.haveOriginAudioOrNot = 1;
        }

        // When not trimming, a project with no audio source, or with muted videos, gets the blank
        // track as its original audio.
        if ((!useTrim) && (((muxInfo.haveOriginAudioOrNot == 0) && (muxInfo.haveBGMusicOrNot == 0) && (muxInfo.haveBGVoiceOrNot == 0)) || database.isVideosMute)) {
            mergeBlankAudio(outputDir, videoClipPath);
            muxInfo.originalAudioPath = blankAudioInfo.mergedAudioClipPath;
            muxInfo.haveOriginAudioOrNot = 1;
        }

        LogUtil.log("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
        lastOutputPath = muxInfo.outputFilePath;

        muxInfo.originalAudioVolume = 1.0;
        muxInfo.bgMusicVolume = 1.0;
        muxInfo.bgVoiceVolume = 1.0;

        if (database.isVideosMute) {
            muxInfo.isVideoMuted = 1;
        } else {
            muxInfo.isVideoMuted = 0;
        }

        // With music present, both volumes come from the last music clip; with voice but no music,
        // from the last voice; in any other case all three stay at 1.0.
        if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1) {
            muxInfo.originalAudioVolume = bgMusicInfo.originAudioVolume;
            muxInfo.bgMusicVolume = bgMusicInfo.volume;
        } else if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 0 && muxInfo.haveBGVoiceOrNot == 1) {
            muxInfo.originalAudioVolume = bgVoiceInfo.originAudioVolume;
            muxInfo.bgVoiceVolume = bgVoiceInfo.volume;
        }

        LogUtil.log("JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot);
        LogUtil.log("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
        LogUtil.log("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
        LogUtil.log("JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume);
        LogUtil.log("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
        LogUtil.log("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);

        LogUtil.log("JNIMsg", "nativeAudioVideoMux start");

        // Rotation is requested only when FxGlobals asks for it and EditorConfig does not disable
        // it.
        if (FxGlobals.outputRotate && !EditorConfig.disableOutputRotate) {
            muxInfo.outputRotateOrNot = 1;
        } else {
            muxInfo.outputRotateOrNot = 0;
        }

        // Volume effects are copied into the descriptor only when the feature is on and at least
        // one effect exists.
        if (EditorConfig.volumeFxEnabled) {
            FxVolumeManager volMgr = FxVolumeManager.getInstance();
            if (volMgr.getTotalFxCount() > 0) {
                volMgr.fillMuxInfo(muxInfo);
            }
        }

        muxInfo.tmpFileDir = StoragePaths.getTempDir();
        int totoalMergeAudioTime = (int) (database.getTotalDuration() * 1000);
        muxInfo.TotoalMergeAudioTime = totoalMergeAudioTime;

        LogUtil.log("JNIMsg", "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume);
        // All descriptor fields must be set before this call; mainExport reports progress 100 only
        // after it returns.
        VideoMuxer.nativeAudioVideoMux(muxInfo);
        LogUtil.log("JNIMsg", "nativeAudioVideoMux end");
    }

    /**
     * UI handler from init; when null, updateProgress sends nothing and the poll thread exits at
     * once.
     */
    static Handler handler;

    /**
     * Records the percentage with ExportCrashUtil on every call, handler or not. Message 24 is
     * sent only for progress 100 in state 1; every other call sends 22, both with the state and
     * progress in the Bundle.
     */
    public static void updateProgress(int progress, int state) {
        ExportCrashUtil.getInstance().setProgress(progress);
        if (handler != null) {
            LogUtil.log("VideoCreator", "updateProgress progress:" + progress);

            Message msg = new Message();
            Bundle data = new Bundle();

            if ((progress == 100) && (1 == state)) {
                msg.what = 24;
            } else {
                msg.what = 22;
            }

            data.putInt("state", state);
            data.putInt("progress", progress);
            msg.setData(data);
            handler.sendMessage(msg);

            if (EditorConfig.isDebugMode(VideoEditorApplication.getInstance()) || EditorConfig.isTestMode(VideoEditorApplication.getInstance())) {
                // Debug and test modes also feed progressHandler, with the percentage as the
                // message code.
                progressHandler.sendEmptyMessage(progress);
            }
        }
    }

    /**
     * Starts a thread that reads the native frame count every 200 ms until muxFinished becomes 1,
     * and turns it into a percentage of output_frameCnt.
     */
    public static void startMuxProgressPoll(final int output_frameCnt) {
        LogUtil.log("VideoCreator", "updateMuxUI progress:begin output_frameCnt:" + output_frameCnt);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler is checked once; if it is null at start, no polling happens.
                    if (handler != null) {
                        while (muxFinished != 1) {
                            int mProgress = VideoMuxer.nativeGetTranscodingRunningInfo();
                            LogUtil.log("JNIMsg", "mProgress = " + mProgress);
                            LogUtil.log("JNIMsg", "output_frameCnt = " + output_frameCnt);
                            // Only counts strictly between 0 and the total are reported, so 100
                            // comes from mainExport. Example: total 150 and native count 60 give
                            // 60 * 100 / 150 = 40; a total of 0 or less never reaches the
                            // division.
                            if (mProgress > 0) {
                                if (mProgress < output_frameCnt) {
                                    updateProgress((mProgress * 100) / output_frameCnt, 1);
                                }
                            }
                            Thread.sleep(200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Must run before mainExport and before any method that reads the database or posts progress.
     */
    public static void init(MediaDatabase2 database, Handler handler) {
        VideoCreator.database = database;
        VideoCreator.handler = handler;
    }



}
