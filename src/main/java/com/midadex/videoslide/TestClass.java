package com.midadex.videoslide;

import com.midadex.videoslide.effect.MediaClip2;
import com.midadex.videoslide.effect.MediaDatabase2;

import java.util.List;

/**
 * The project the preview renderer plays (RenderView.setTestClass): its clips on the timeline
 * and the placement matrices of the 3D effects.
 */
public class TestClass {
    private final MediaDatabase2 mediaDatabase;

    public TestClass(MediaDatabase2 mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
    }

    public MediaDatabase2 getMediaDatabase() {
        return mediaDatabase;
    }

    /** Index of the clip playing at time (seconds): the last clip that has started by then. */
    public int getClipIndex(float time) {
        List<MediaClip2> clips = mediaDatabase.getClipArray();
        int index = 0;
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).gVideoClipStartTime <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * A 4x4 column-major matrix placing a 3D effect on the unit frame: the identity, or with
     * centered, moved so that the frame's centre is the origin.
     */
    public float[] getMatrix(boolean centered) {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1f;
        if (centered) {
            m[12] = -0.5f;
            m[13] = -0.5f;
        }
        return m;
    }
}
