/*
 * Sorts clip chooser items newest first by swapping the arguments of Long.compare: time 200 comes
 * before 100.
 */
package com.midadex.videoslide.tool;

import java.util.Comparator;

/**
 * Newest first by modification time.
 */
public class ImageDateComparator implements Comparator<ImageDetailInfo> {

    @Override
    public int compare(ImageDetailInfo a, ImageDetailInfo b) {
        return Long.compare(b.modifiedTime, a.modifiedTime);
    }
}
