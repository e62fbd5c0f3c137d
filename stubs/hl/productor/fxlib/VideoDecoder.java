// Stand-in for the native video engine (hl.productor.fxlib): decoder output format flag.
package hl.productor.fxlib;

public class VideoDecoder {
    /** The stand-in decodes nothing natively, so no RGB24 output is used. */
    public static boolean rgb24Output = false;
}
