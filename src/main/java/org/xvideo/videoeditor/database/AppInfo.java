package org.xvideo.videoeditor.database;

/**
 * One row of the changelog / pro-function list: its text, an id (-1 for the changelog header) and
 * an image address or label.
 */
public class AppInfo {
    public String info;
    public int appID;
    public String ImageUrl;
}
