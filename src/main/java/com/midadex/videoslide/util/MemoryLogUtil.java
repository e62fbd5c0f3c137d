package com.midadex.videoslide.util;

import android.util.Log;

public class MemoryLogUtil {

    /** Logs the Java heap use after the given label, in KB. */
    public static void log(String label) {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory() / 1024;
        long free = rt.freeMemory() / 1024;
        Log.i("MemoryLog", label + " used:" + (total - free) + "KB total:" + total + "KB max:" + rt.maxMemory() / 1024 + "KB");
    }
}
