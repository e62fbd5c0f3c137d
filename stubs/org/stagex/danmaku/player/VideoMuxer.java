// Stand-in for the native media muxer library (org.stagex.danmaku.player). No codecs: each call
// writes its output files from the input files it names by copying and concatenating their bytes
// (split: a clip's bytes become its audio file; merge: the clips one after another; mux: the video
// stream followed by the audio tracks). A trim keeps the part of the input's stream that its range
// names, in proportion to the input's duration. Progress is the number of JPEG frames of the video
// stream copied so far.
//
// The container: a video that this muxer (or the engine's encoder) writes starts with a header of
// HEADER_LENGTH ASCII bytes, "VSVIDEO <duration ms> <width> <height>\n" (fixed-width fields), which
// the device's decoder reads back; the stream follows. An input without it (a file of another
// program) is measured with android.media.MediaMetadataRetriever.
package org.stagex.danmaku.player;

import android.media.MediaMetadataRetriever;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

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
                write(info.outputAudioClipPath.get(i), in);
            }
            if (info.mediaClipNeedTrim != null && i < info.mediaClipNeedTrim.size()
                    && "1".equals(info.mediaClipNeedTrim.get(i)) && i < info.outputTrimMediaClipPath.size()) {
                part(info.outputTrimMediaClipPath.get(i), in, Integer.parseInt(info.startTime.get(i)),
                        Integer.parseInt(info.endTime.get(i)), false);
            }
        }
    }

    /**
     * Joins the input clips into mergedAudioClipPath. When that file cannot be written, the merge
     * goes to a file in tmpFileDir, false is returned and nativeSetAudioMergePath gives that path.
     */
    public static boolean nativeAudioMerge(MergeAudioInfo info) {
        String[] inputs = info.inputMediaClipPath.toArray(new String[0]);
        if (write(info.mergedAudioClipPath, inputs)) {
            lastMergePath = info.mergedAudioClipPath;
            return true;
        }
        String dir = info.tmpFileDir != null ? info.tmpFileDir : System.getProperty("java.io.tmpdir");
        String fallback = new File(dir, "merged_" + System.currentTimeMillis() + ".aac").getPath();
        lastMergePath = write(fallback, inputs) ? fallback : null;
        return false;
    }

    /** The path of the last merge's output. */
    public static String nativeSetAudioMergePath() {
        return lastMergePath;
    }

    /**
     * Writes outputFilePath: the video stream (in trim mode first its part trimStartTime..trimEndTime
     * to trimVideoClipPath) followed by the audio tracks present.
     */
    public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
        framesDone = 0;
        String video = info.videoClipPath;
        if (info.trimVideoClipPath != null && part(info.trimVideoClipPath, video, info.trimStartTime, info.trimEndTime, false)) {
            video = info.trimVideoClipPath;
        }
        if (!part(info.outputFilePath, video, 0, 0, true)) {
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

    public static final int HEADER_LENGTH = 31;

    /** The container header of a video of durationMs with a picture of width x height. */
    public static byte[] header(long durationMs, int width, int height) {
        return String.format(java.util.Locale.US, "VSVIDEO %10d %5d %5d\n", durationMs, width, height)
                .getBytes(StandardCharsets.US_ASCII);
    }

    /** Duration (ms), width and height from the file's container header, or null without one. */
    public static int[] readHeader(String path) {
        byte[] head = new byte[HEADER_LENGTH];
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            f.readFully(head);
            String[] words = new String(head, StandardCharsets.US_ASCII).trim().split(" +");
            if (words.length == 4 && words[0].equals("VSVIDEO")) {
                return new int[]{Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])};
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return null;
    }

    /**
     * Writes out as a video of the part start..end (ms; the whole when end is not after start) of
     * the input's stream: its header, then that share of the stream's bytes.
     */
    private static boolean part(String out, String in, int start, int end, boolean countFrames) {
        if (out == null || in == null || !new File(in).isFile()) {
            return false;
        }
        int[] size = readHeader(in);
        long skip = size != null ? HEADER_LENGTH : 0;
        if (size == null) {
            size = new int[3];
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(in);
                int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
                for (int i = 0; i < 3; i++) {
                    String value = retriever.extractMetadata(keys[i]);
                    size[i] = value == null ? 0 : Integer.parseInt(value);
                }
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        int total = size[0] > 0 ? size[0] : 1;
        if (end <= start || size[0] <= 0) {
            start = 0;
            end = total;
        }
        end = Math.min(end, total);
        long bytes = new File(in).length() - skip;
        long from = skip + bytes * start / total;
        long to = skip + bytes * end / total;
        File f = new File(out);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
             FileInputStream is = new FileInputStream(in)) {
            os.write(header(size[0] > 0 ? end - start : 0, size[1], size[2]));
            is.getChannel().position(from);
            copy(is, os, to - from, countFrames);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void appendIf(boolean present, String out, String in) {
        if (present && in != null) {
            append(out, in);
        }
    }

    /** Writes out from the inputs that exist, one after another; false if out cannot be written. */
    private static boolean write(String out, String... inputs) {
        if (out == null) {
            return false;
        }
        File f = new File(out);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(f))) {
            for (String in : inputs) {
                copy(in, os);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void append(String out, String in) {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out, true))) {
            copy(in, os);
        } catch (IOException ignored) {
        }
    }

    private static void copy(String in, OutputStream os) throws IOException {
        if (in == null || !new File(in).isFile()) {
            return;
        }
        try (InputStream is = new BufferedInputStream(new FileInputStream(in))) {
            copy(is, os, Long.MAX_VALUE, false);
        }
    }

    /** Copies up to limit bytes. */
    private static void copy(InputStream is, OutputStream os, long limit, boolean countFrames) throws IOException {
        byte[] buf = new byte[32768];
        int prev = 0;
        int n;
        while (limit > 0 && (n = is.read(buf, 0, (int) Math.min(buf.length, limit))) > 0) {
            limit -= n;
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
