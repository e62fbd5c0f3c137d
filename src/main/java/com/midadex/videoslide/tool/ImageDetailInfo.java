package com.midadex.videoslide.tool;

/**
 * A picture or video in the clip chooser. duration is 0 for a picture.
 */
public class ImageDetailInfo {

    public String path;
    public String name;
    public String folder;
    public long duration;
    public long modifiedTime;
    /** How many times the item is in the project; 0 when not selected. */
    public int selectCount;
    public int sectionId;
}
