package com.midadex.videoslide.tool;

/**
 * Values of an mSeekbar drag, in the bar's units (0..max).
 */
public interface SeekBarValueListener {

    void onSeekStart(float value);

    void onSeekMove(float value);

    void onSeekEnd(float value);
}
