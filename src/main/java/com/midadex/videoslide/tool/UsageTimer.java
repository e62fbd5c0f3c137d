package com.midadex.videoslide.tool;

/**
 * Measures how long a screen stays shown, in ms, from a start to an end time.
 */
public class UsageTimer {

    private long startTime;
    private long endTime;

    public void start(long time) {
        setStartTime(time);
    }

    public void stop(long time) {
        setEndTime(time);
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    /** Time from start to stop, or 0 if the timer was not started or not stopped after it. */
    public long getDuration() {
        if (startTime <= 0 || endTime < startTime) {
            return 0;
        }
        return endTime - startTime;
    }
}
