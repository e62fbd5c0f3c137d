package com.midadex.videoslide.tool;

import java.util.List;

/**
 * A folder of pictures and videos in the clip chooser. type -1 marks an ad row.
 */
public class ImageFolder {

    public String id;
    public String name;
    public String path;
    public int type;
    public int adFlag;
    public List<ImageDetailInfo> imageList;
    /** Set once imageList has been sorted by date. */
    public boolean sorted;
}
