package com.midadex.videoslide.support;

import static org.junit.Assert.assertTrue;

import app.main.MainActivity2;

import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.midadex.videoslide.activity.EditorActivity;
import com.midadex.videoslide.activity.ShareActivity;
import com.midadex.videoslide.tool.ImageDetailInfo;
import com.midadex.videoslide.tool.ImageFolder;

/** The way to the clip chooser and its steps: opening a folder, tapping an item. */
public class ClipChooser {

    /** starts the app as the launcher does and leaves it on the home screen */
    public static void startApp(AppHost host) {
        host.launch(MainActivity2.class);
        host.idle(1000);
        if (host.find("bt_func_guide_start") != null) {
            host.tap("bt_func_guide_start");
            host.idle(1000);
        }
        if (host.find("bt_dialog_ok") != null) {
            host.tap("bt_dialog_ok");
            host.idle(500);
        }
    }

    /** lets the media query's background thread run (the looper's clock is not the thread's) */
    private static void pause() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** the folder list, once the loading dialog of the media query has gone */
    public static ListView folders(AppHost host) {
        for (int i = 0; i < 100 && host.find("editor_list") == null; i++) {
            pause();
            host.idle(100);
        }
        return (ListView) host.find("editor_list");
    }

    /** waits for the folder list and opens the folder of the given name */
    public static void openFolder(AppHost host, String name) {
        ListView folders = folders(host);
        for (int i = 0; i < 100 && folders.getAdapter().getCount() <= folders.getFooterViewsCount(); i++) {
            pause();
            host.idle(100);
        }
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            Object item = folders.getAdapter().getItem(i);
            if (item instanceof ImageFolder && name.equals(((ImageFolder) item).name)) {
                folders.performItemClick(null, i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no folder " + name + "\n" + host.screen());
    }

    public static void pick(AppHost host, String path) {
        GridView grid = (GridView) host.find("gridView2");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (path.equals(((ImageDetailInfo) grid.getAdapter().getItem(i)).path)) {
                ((AdapterView<?>) grid).performItemClick(null, i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no item " + path);
    }

    /** chooses the photos (of DCIM/Trip) from the home screen's "make video": the editor opens */
    public static void editFromHome(AppHost host, String... photos) {
        MainActivity2.selectedPath = "";
        startApp(host);
        assertTrue(host.tap("Make video"));
        choose(host, photos);
    }

    /** in the clip chooser, the photos of DCIM/Trip, then Next: the editor opens */
    public static void choose(AppHost host, String... photos) {
        openFolder(host, "Trip");
        for (String photo : photos) {
            pick(host, photo);
        }
        assertTrue(host.tap("btn_next_editor_choose"));
        assertTrue(host.screen(), host.top() instanceof EditorActivity);
    }

    /** chooses the photos from the home screen's "make video" and exports them in the editor */
    public static void exportFromHome(AppHost host, String... photos) {
        editFromHome(host, photos);
        export(host);
    }

    /** the editor's export: the share screen opens */
    public static void export(AppHost host) {
        assertTrue(host.tap("btn_editor_export"));
        for (int i = 0; i < 100 && !(host.top() instanceof ShareActivity); i++) {
            host.idle(200);
        }
        assertTrue(host.screen(), host.top() instanceof ShareActivity);
    }
}
