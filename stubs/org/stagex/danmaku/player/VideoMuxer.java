// Stand-in for the native media muxer library (org.stagex.danmaku.player). No codecs: each call
// writes its output files from the input files it names by copying and concatenating their bytes
// (split: a clip's bytes become its audio file; merge: the clips one after another; mux: the video
// stream followed by the audio tracks). Progress is the number of JPEG frames of the video stream
// copied so far.
package org.stagex.danmaku.player;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class VideoMuxer {
    private static volatile int audioProcessFactor = 1;
    private static volatile int framesDone = 0;
    private static volatile String lastMergePath = null;

    /** The number of audio steps of the coming export. */
    public static void nativeSetAudioProcessFactor(int factor) {
        audioProcessFactor = factor;
    }

    /** Writes each video clip's audio file (and its trimmed copy where a trim is asked for). */
    public static void nativeAVSplit(DemuxedAVInfo info) {
        for (int i = 0; i < info.mediaClipTotalNum && i < info.inputMediaClipPath.size(); i++) {
            String in = info.inputMediaClipPath.get(i);
            if (i < info.outputAudioClipPath.size()) {
                write(info.outputAudioClipPath.get(i), false, in);
            }
            if (info.mediaClipNeedTrim != null && i < info.mediaClipNeedTrim.size()
                    && "1".equals(info.mediaClipNeedTrim.get(i)) && i < info.outputTrimMediaClipPath.size()) {
                write(info.outputTrimMediaClipPath.get(i), false, in);
            }
        }
    }

    /**
     * Joins the input clips into mergedAudioClipPath. When that file cannot be written, the merge
     * goes to a file in tmpFileDir, false is returned and nativeSetAudioMergePath gives that path.
     */
    public static boolean nativeAudioMerge(MergeAudioInfo info) {
        String[] inputs = info.inputMediaClipPath.toArray(new String[0]);
        if (write(info.mergedAudioClipPath, false, inputs)) {
            lastMergePath = info.mergedAudioClipPath;
            return true;
        }
        String dir = info.tmpFileDir != null ? info.tmpFileDir : System.getProperty("java.io.tmpdir");
        String fallback = new File(dir, "merged_" + System.currentTimeMillis() + ".aac").getPath();
        lastMergePath = write(fallback, false, inputs) ? fallback : null;
        return false;
    }

    /** The path of the last merge's output. */
    public static String nativeSetAudioMergePath() {
        return lastMergePath;
    }

    /**
     * Writes outputFilePath: the video stream (in trim mode first copied to trimVideoClipPath)
     * followed by the audio tracks present.
     */
    public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
        framesDone = 0;
        String video = info.videoClipPath;
        if (info.trimVideoClipPath != null && write(info.trimVideoClipPath, false, video)) {
            video = info.trimVideoClipPath;
        }
        if (!write(info.outputFilePath, true, video)) {
            return;
        }
        appendIf(info.haveOriginAudioOrNot == 1, info.outputFilePath, info.originalAudioPath);
        appendIf(info.haveBGMusicOrNot == 1, info.outputFilePath, info.bgMusicPath);
        appendIf(info.haveBGVoiceOrNot == 1, info.outputFilePath, info.bgVoicePath);
    }

    /** Video frames muxed so far. */
    public static int nativeGetTranscodingRunningInfo() {
        return framesDone;
    }

    private static void appendIf(boolean present, String out, String in) {
        if (present && in != null) {
            append(out, in);
        }
    }

    /** Writes out from the inputs that exist, one after another; false if out cannot be written. */
    private static boolean write(String out, boolean countFrames, String... inputs) {
        if (out == null) {
            return false;
        }
        File f = new File(out);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(f))) {
            for (String in : inputs) {
                copy(in, os, countFrames);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void append(String out, String in) {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out, true))) {
            copy(in, os, false);
        } catch (IOException ignored) {
        }
    }

    private static void copy(String in, OutputStream os, boolean countFrames) throws IOException {
        if (in == null || !new File(in).isFile()) {
            return;
        }
        try (InputStream is = new BufferedInputStream(new FileInputStream(in))) {
            byte[] buf = new byte[32768];
            int prev = 0;
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
                if (countFrames) {
                    // a JPEG frame ends with the marker FF D9
                    for (int i = 0; i < n; i++) {
                        int b = buf[i] & 0xff;
                        if (prev == 0xff && b == 0xd9) {
                            framesDone++;
                        }
                        prev = b;
                    }
                }
            }
        }
    }
}
