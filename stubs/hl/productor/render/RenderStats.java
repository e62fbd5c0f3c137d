// Stand-in for the native video engine (hl.productor.render): export statistics, filled by the
// encoder (seconds before the first frame; output seconds encoded per second spent).
package hl.productor.render;

public class RenderStats {
    public static float encodeSpeed = 0f;
    public static float prepareTime = 0f;
}
