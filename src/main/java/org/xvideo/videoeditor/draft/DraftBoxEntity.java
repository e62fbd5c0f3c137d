package org.xvideo.videoeditor.draft;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * A draft: its row of the drafbox_prj table and, once loaded, its project. adType marks a list row
 * that holds an ad instead (1 Facebook, 2 PingStart). versionCode 0 is a draft saved before
 * placements moved out of the config_* fields.
 */
public class DraftBoxEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int drafId;
    public String filePath;
    public String drafName;
    public long editorTime;
    public String showPicPath;
    public long showTime;
    public int versionCode;
    public int isSelect;
    public int adType;
    MediaDatabase mediaDatabase;

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }
}
