// Stand-in for the native video engine (hl.productor.fxlib): the frame source of an export.
package hl.productor.fxlib;

public class VideoProvider {
    private static volatile boolean encodingStopped = false;

    /** Ends the frame supply of the current export (the encode thread then closes its file). */
    public static void AbortEncoding() {
        encodingStopped = true;
    }

    /** Resets the decoded-data counters at the start of an export. */
    public static void clearAVDecPktNum() {
        FxEngine.hasVideoDataTimes = 0;
        encodingStopped = false;
    }

    public static boolean isEncodingStopped() {
        return encodingStopped;
    }
}
