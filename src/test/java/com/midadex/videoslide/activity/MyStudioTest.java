/*
 * Robolectric tests that drive the "My studio" screen through the app's own UI and check both what
 * its lists show and what is stored. Each test first calls launch(), which reaches the home screen
 * and removes drafts and exported videos left by earlier tests. It then seeds drafts with
 * saveDraft() or video files with video(), and taps rows, menus and dialogs through the shared
 * AppHost. Results are checked in the draft database, the files on disk and the intents that were
 * started. Rows are reached by list position through row(), so a position must be on screen when
 * it is used. waitFor() covers state that lands asynchronously.
 */
package com.midadex.videoslide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.server.ReplacementServer;
import com.midadex.videoslide.support.AppHost;
import com.midadex.videoslide.support.ClipChooser;
import com.midadex.videoslide.support.DeviceMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftBoxDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.main.MainActivity2;

/**
 * The two app packages are listed as instrumented packages, so Robolectric instruments their
 * classes under test as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
public class MyStudioTest {

    // JUnit builds a new test instance for each test method, so each test drives its own AppHost.
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        // Started before every test and stopped again in stopServer() after it, so no test
        // inherits a running server.
        ReplacementServer.start();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    /** Starts the app as the launcher does, past the first start's guide and changelog; home makes the app's folders. */
    private void launch() {
        host.launch(MainActivity2.class);
        // Gives the home activity time to come up before any tap.
        host.idle(1000);
        // The function guide appears only on a first start, so after an earlier test it is usually
        // absent and the step is skipped.
        if (host.top() instanceof FuncGuideActivity) {
            assertTrue(host.tap("bt_func_guide_start"));
        }
        // A dialog on top, such as the changelog, shows up in the screen dump as "(dialog)" and is
        // dismissed with its OK button.
        if (host.screen().contains("(dialog)")) {
            assertTrue(host.tap("bt_dialog_ok"));
        }
        assertTrue(host.top() instanceof MainActivity2);
        // the app's folders outlive a test within one run: start without drafts and videos
        DraftBoxDatabase db = VideoEditorApplication.getInstance().getDraftBoxDatabase();
        // Removes at most the first 1000 stored drafts, which is enough for the dozen these tests
        // create.
        db.deleteDrafts(db.getDrafts(0, 1000));
        // This is the same folder that video() writes into. listFiles() returns null when the
        // folder does not exist yet, which the loop below treats as empty.
        File[] videos = new File(StoragePaths.getOutputPath(1)).listFiles();
        for (File f : videos == null ? new File[0] : videos) {
            f.delete();
        }
    }

    /** Taps the home grid's "my studio". */
    private MyStudioActivity openStudio() {
        assertTrue(host.tap("My studio"));
        // The screen dump is the failure message, so a wrong screen is visible in the report.
        assertTrue(host.screen(), host.top() instanceof MyStudioActivity);
        return (MyStudioActivity) host.top();
    }

    // Polls the condition up to 200 times, sleeping 20 ms and idling the host 20 ms each round.
    // The condition is checked once more for the assertion, with `what` as the failure message.
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.idle(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static String photo(String name) throws Exception {
        // The photos go into DCIM/Studio on external storage, which is the "Studio" folder the
        // clip chooser opens in leavingTheEditorSavesItsProjectAsADraft.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Studio");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 32x24 PNG is enough to act as a photo clip.
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Saves a draft of one photo, as the chooser's save-and-back does, with the given list time. */
    private static DraftBoxEntity saveDraft(String photo, String name, long time) {
        DraftBoxDatabase db = VideoEditorApplication.getInstance().getDraftBoxDatabase();
        // Each project is named "p" plus its time, so drafts saved with distinct times get
        // distinct project names.
        MediaDatabase project = new MediaDatabase(StoragePaths.getOutputPath(3), "p" + time);
        assertEquals(0, project.addClip(photo, "image"));
        db.clearDraft();
        assertTrue(db.saveDraft(project, true));
        // The draft at offset 0 is taken to be the one just saved. Its name and showTime are then
        // overwritten, and showTime is what the studio orders drafts by (newest first).
        DraftBoxEntity draft = db.getDrafts(0, 1).get(0);
        draft.drafName = name;
        draft.showTime = time;
        assertTrue(db.updateDraft(draft));
        return draft;
    }

    /** An exported video of the output folder that reads as a valid video. */
    private static File video(String name, long modified, int bytes) throws Exception {
        File dir = new File(StoragePaths.getOutputPath(1));
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file content is only zero bytes of the given length; the metadata registered
            // below is what makes it read as a video.
            out.write(new byte[bytes]);
        }
        // The modification time decides the list order, with the newest first.
        f.setLastModified(modified);
        DataSource source = DataSource.toDataSource(f.getAbsolutePath());
        // Registers a 3000 ms duration and a 640 width for this exact path with the shadow
        // retriever, so MediaMetadataRetriever reports video metadata for a file that holds none.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        return f;
    }

    private static View row(ListView list, int position) {
        // getChildAt indexes only the visible rows. With the first visible position at 5, position
        // 7 is child 2, and a position off screen yields null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String title(ListView list, int position) {
        // Titles are shown without a file extension, so the video "recent.mp4" reads "recent".
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    private void tapIn(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        // Settling lets the click's result, such as a new activity, a popup or a dialog, appear
        // before the next step.
        host.settle();
    }

    /** Taps an entry of the open popup menu, as the user sees it on top. */
    private void tapMenu(String text) {
        assertTrue("menu entry " + text + "\n" + host.screen(), host.tap(text));
    }

    /** The drafts are listed newest first; one opens in the editor, one is shared, renamed, deleted, several are deleted. */
    @Test
    public void draftsAreListedOpenedSharedRenamedAndDeleted() throws Exception {
        launch();
        String a = photo("a.png"), b = photo("b.png"), c = photo("c.png"), d = photo("d.png");
        // The showTimes 1000, 4000, 3000 and 2000 give the order Party, Snow, Zoo, Beach.
        saveDraft(a, "Beach", 1000);
        saveDraft(b, "Party", 4000);
        saveDraft(c, "Snow", 3000);
        saveDraft(d, "Zoo", 2000);
        DraftBoxDatabase db = VideoEditorApplication.getInstance().getDraftBoxDatabase();

        MyStudioActivity studio = openStudio();
        assertTrue(host.tap("tv_studio_drafts"));
        ListView list = (ListView) studio.findViewById(R.id.draftbox_listview);
        // The adapter is set only after the drafts load, so the test waits for all four.
        waitFor("drafts listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Party", title(list, 0));
        assertEquals("Snow", title(list, 1));
        assertEquals("Beach", title(list, 3));

        // share: the draft's project goes to the share screen
        tapIn(list, 1, R.id.iv_share);
        assertTrue(host.screen(), host.top() instanceof ShareActivity);
        MediaDatabase shared = (MediaDatabase) host.top().getIntent().getSerializableExtra("serializableImgData");
        assertEquals(c, shared.getClipArray().get(0).path);
        assertEquals("4", host.top().getIntent().getStringExtra("exporttype"));
        // Cancelling the dialog and going back must return to the studio.
        waitFor("draft exported, the running contests offered", () -> host.find("dialog_listview") != null);
        assertTrue(host.tap("bt_dialog_cancel"));
        host.back();
        assertTrue(host.top() instanceof MyStudioActivity);

        // rename the second draft
        tapIn(list, 1, R.id.rl_more_menu);
        tapMenu("Rename");
        assertTrue(host.type("dialog_edit", "Winter"));
        assertTrue(host.tap("bt_dialog_ok"));
        assertEquals("Winter", title(list, 1));
        // The list updates at once, but the stored name lands later; offset 1 is the second draft,
        // as in the list.
        waitFor("rename stored", () -> "Winter".equals(db.getDrafts(1, 1).get(0).drafName));

        // delete the last draft
        tapIn(list, 3, R.id.rl_more_menu);
        tapMenu("Delete");
        assertTrue(host.tap("bt_dialog_ok"));
        assertEquals(3, list.getAdapter().getCount());
        waitFor("draft deleted", () -> db.getDraftCount() == 3);

        // select two with a long press and a tap, and delete them
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 2), 2, 0);
        host.settle();
        // The selection bar with the delete button sits on the list's parent page.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.rl_bottom).getVisibility());
        ((View) list.getParent()).findViewById(R.id.btn_delete).performClick();
        host.settle();
        assertTrue(host.tap("bt_dialog_ok"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Winter", title(list, 0));
        waitFor("drafts deleted", () -> db.getDraftCount() == 1);

        // open the one left in the editor: the studio closes
        tapIn(list, 0, R.id.iv_thumb);
        assertTrue(host.screen(), host.top() instanceof EditorActivity);
        DraftBoxEntity opened = (DraftBoxEntity) host.top().getIntent().getSerializableExtra("draftboxentity");
        assertEquals("Winter", opened.drafName);
        assertEquals(c, opened.getMediaDatabase().getClipArray().get(0).path);
        // Opening a draft in the editor ends the studio activity.
        assertTrue(studio.isFinishing() || studio.isDestroyed());
    }

    /** Leaving the editor keeps its project as a draft, which lists in My studio and opens again with its clips. */
    @Test
    public void leavingTheEditorSavesItsProjectAsADraft() throws Exception {
        DeviceMedia.register();
        // Static fields outlive a test within one run, so this one is reset before launching.
        MainActivity2.selectedPath = "";
        // The photos are written before launch, so the chooser sees them.
        String a = photo("a.png"), b = photo("b.png");
        launch();
        assertTrue(host.tap("Make video"));
        ClipChooser.openFolder(host, "Studio");
        ClipChooser.pick(host, a);
        ClipChooser.pick(host, b);
        assertTrue(host.tap("btn_next_editor_choose"));
        assertTrue(host.screen(), host.top() instanceof EditorActivity);
        // Going back from the editor is what stores the project as a draft.
        host.back();

        MyStudioActivity studio = openStudio();
        assertTrue(host.tap("tv_studio_drafts"));
        ListView list = (ListView) studio.findViewById(R.id.draftbox_listview);
        // launch() cleared the drafts, so exactly one is expected.
        waitFor("draft listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tapIn(list, 0, R.id.iv_thumb);
        assertTrue(host.screen(), host.top() instanceof EditorActivity);
        MediaDatabase opened = ((DraftBoxEntity) host.top().getIntent().getSerializableExtra("draftboxentity")).getMediaDatabase();
        assertEquals(2, opened.getClipArray().size());
        // The clips keep the order in which they were picked, so b is second.
        assertEquals(b, opened.getClipArray().get(1).path);
    }

    /** Drafts come ten at a time; scrolling to the end loads the rest, and a row reached by scrolling shares its own draft. */
    @Test
    public void scrollingLoadsTheNextPageOfDraftsAndRowsKeepTheirOwnDraft() throws Exception {
        launch();
        String photo = photo("p.png");
        for (int i = 1; i <= 12; i++) {
            // The showTimes 99999 down to 99988 put "Draft i" at position i-1.
            saveDraft(photo, "Draft " + i, 100_000 - i);
        }
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), MyStudioActivity.class);
        saved.putExtra("REQUEST_CODE", 1);
        // The studio is started directly with REQUEST_CODE 1, which the assertion below shows
        // opens the pager on its drafts page.
        MyStudioActivity studio = (MyStudioActivity) host.start(MyStudioActivity.class, saved);
        ListView list = (ListView) studio.findViewById(R.id.draftbox_listview);
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        assertEquals(1, ((android.support.v4.view.ViewPager) studio.findViewById(R.id.vp_studio)).getCurrentItem());
        assertEquals(10, list.getAdapter().getCount());

        // a long press on the row that shows the next page loading selects nothing (as the host
        // delivers a long press on a list row)
        waitFor("next page loading", () -> {
            list.setSelection(list.getCount() - 1);
            return list.getFooterViewsCount() > 0;
        });
        int footer = list.getCount() - 1;
        // The footer row is built from the adapter with id -1, as the host would deliver it.
        // Selection mode must stay off, so the bar stays GONE.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(footer, null, list), footer, -1);
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.rl_bottom).getVisibility());
        waitFor("second page", () -> {
            list.setSelection(list.getCount() - 1);
            return list.getAdapter().getCount() == 12;
        });
        list.setSelection(11);
        host.idle(100);
        int last = list.getLastVisiblePosition();
        // With the mapping above, visible position 9 must read "Draft 10".
        assertEquals("Draft " + (last + 1), title(list, last));
        tapIn(list, last, R.id.iv_share);
        assertTrue(host.screen(), host.top() instanceof ShareActivity);
        // The footer wraps the adapter in a HeaderViewListAdapter, and its getItem gives the row's
        // own draft. That draft's project id must match the shared project, so a reused row view
        // does not share another draft.
        DraftBoxEntity expected = (DraftBoxEntity) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getItem(last);
        MediaDatabase shared = (MediaDatabase) host.top().getIntent().getSerializableExtra("serializableImgData");
        DraftBoxDatabase db = VideoEditorApplication.getInstance().getDraftBoxDatabase();
        assertEquals(db.loadDraft(db.findByFilePath(expected.filePath)).getMediaDatabase().projectId, shared.projectId);
    }

    /** The output folder's videos are listed newest first; one plays, one is shared, renamed, deleted. */
    @Test
    public void videosAreListedPlayedSharedRenamedAndDeleted() throws Exception {
        launch();
        // The times are in milliseconds; 1.5e12, 1.2e12 and 1.0e12 give the order recent, mid,
        // old.
        File old = video("old.mp4", 1_000_000_000_000L, 1536);
        File recent = video("recent.mp4", 1_500_000_000_000L, 2048);
        File mid = video("mid.mp4", 1_200_000_000_000L, 512);

        MyStudioActivity studio = openStudio();
        ListView list = (ListView) studio.findViewById(R.id.export_listview);
        // No tab is tapped here, because the videos list is the one shown when the studio opens
        // from home.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("recent", title(list, 0));
        assertEquals("mid", title(list, 1));
        assertEquals("old", title(list, 2));

        // play
        tapIn(list, 1, R.id.iv_thumb);
        Intent play = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + mid.getAbsolutePath(), play.getDataString());
        assertEquals("video/*", play.getType());

        // share
        tapIn(list, 0, R.id.iv_share);
        assertTrue(host.screen(), host.top() instanceof ShareActivity);
        assertEquals(recent.getAbsolutePath(), host.top().getIntent().getStringExtra("path"));
        assertEquals("3", host.top().getIntent().getStringExtra("exporttype"));
        // done, then back from the result page: a new studio opens on the videos
        assertTrue(host.tap("btn_share_done"));
        assertTrue(host.screen(), host.top() instanceof ShareResultActivity);
        host.back();
        assertTrue(host.screen(), host.top() instanceof MyStudioActivity && host.top() != studio);
        studio = (MyStudioActivity) host.top();
        list = (ListView) studio.findViewById(R.id.export_listview);
        assertEquals(3, list.getAdapter().getCount());

        // rename: the extension stays
        tapIn(list, 2, R.id.rl_more_menu);
        tapMenu("Rename");
        assertTrue(host.type("dialog_edit", "first"));
        assertTrue(host.tap("bt_dialog_ok"));
        File renamed = new File(old.getParentFile(), "first.mp4");
        assertTrue(renamed.isFile());
        assertFalse(old.exists());
        assertEquals("first", title(list, 2));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getAbsolutePath()));

        // delete
        tapIn(list, 1, R.id.rl_more_menu);
        tapMenu("Delete");
        assertTrue(host.tap("bt_dialog_ok"));
        assertFalse(mid.exists());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", title(list, 1));
    }

    /** A long press starts selecting (back only ends it); the selected videos are deleted together. */
    @Test
    public void selectedVideosAreDeletedTogether() throws Exception {
        launch();
        File a = video("a.mp4", 1_300_000_000_000L, 100);
        File b = video("b.mp4", 1_200_000_000_000L, 100);
        File c = video("c.mp4", 1_100_000_000_000L, 100);
        MyStudioActivity studio = openStudio();
        ListView list = (ListView) studio.findViewById(R.id.export_listview);
        View page = (View) list.getParent();

        // A long press alone shows the bar. Back then leaves selection mode but stays in the same
        // studio.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_bottom).getVisibility());
        host.back();
        assertTrue(host.top() == studio);
        assertEquals(View.GONE, page.findViewById(R.id.rl_bottom).getVisibility());

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // The taps toggle rows: row 0 on, row 1 on and off again, row 2 on. So a and c are deleted
        // and b is kept.
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 1), 1, 0);
        list.performItemClick(row(list, 1), 1, 0);
        list.performItemClick(row(list, 2), 2, 0);
        page.findViewById(R.id.btn_delete).performClick();
        host.settle();
        assertTrue(host.tap("bt_dialog_ok"));
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b", title(list, 0));
        assertEquals(View.GONE, page.findViewById(R.id.rl_bottom).getVisibility());
    }
}
