/*
 * Opens each DialogHelper dialog on a Robolectric activity, clicks its views or sends keys, and
 * checks which listener ran, what it received and whether the dialog closed. The shared record
 * listener stores a view's tag when one is set and its id otherwise. This is how dialogs that hand
 * back data, such as typed times or titles, are read: the result arrives as the OK button's tag.
 */
package com.midadex.videoslide.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.midadex.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The dialogs of DialogHelper that the editor, trim and export screens open, with their buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperDialogsTest {
    /**
     * setup() creates, starts and resumes the activity so that its dialogs can show.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> clicks = new ArrayList<>();
    private final View.OnClickListener record = v -> clicks.add(v.getTag() != null ? v.getTag() : v.getId());

    /**
     * findViewById returns null for an id the dialog lacks, so a wrong id fails with a
     * NullPointerException.
     */
    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void tipDialogsRunTheirButtons() {
        // With a cancel listener set, cancel runs that listener instead of record and closes the
        // dialog.
        Dialog d = DialogHelper.showVerticalTipsDialog(activity, "Title", "Delete?", true, record, v -> clicks.add("no"));
        click(d, R.id.bt_dialog_cancel);
        assertFalse(d.isShowing());
        // With no cancel listener, OK still runs record and closes the dialog. Its entry is the id
        // because the button carries no tag.
        d = DialogHelper.showVerticalTipsDialog(activity, "Title", "Delete?", false, record, null);
        click(d, R.id.bt_dialog_ok);
        assertFalse(d.isShowing());
        assertEquals(List.of("no", R.id.bt_dialog_ok), clicks);

        // gray tips: OK may leave it open, cancel may be hidden, back goes to the key listener only
        clicks.clear();
        d = DialogHelper.showGrayTipsDialog(activity, "T", "C", "gray", true, true, record, null,
                (dialog, key, event) -> clicks.add("back " + event.getAction()), false);
        assertEquals(View.GONE, d.findViewById(R.id.bt_dialog_cancel).getVisibility());
        click(d, R.id.bt_dialog_ok);
        // The 0 in "back 0" is KeyEvent.ACTION_DOWN. The dialog stays open after the key.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        assertEquals(List.of(R.id.bt_dialog_ok, "back 0"), clicks);
    }

    @Test
    public void inputDialogsHandBackWhatWasTyped() {
        // trim times mm:ss:tenths within 0..8000 ms; the result is the OK button's tag
        Dialog d = DialogHelper.showDurationInputWithLimitsDialog(activity, record, v -> clicks.add("unchanged"),
                0, 0, 8000, 0, 5000, false, 0);
        // The end seconds start at "05", taken from the 5000 ms argument.
        assertEquals("05", ((EditText) d.findViewById(R.id.et_duration_input_end_sec)).getText().toString());
        type(d, R.id.et_duration_input_end_sec, "09");
        click(d, R.id.bt_dialog_ok);
        // Runs posted main-thread work so that the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 9 s exceeds the 8000 ms limit, so OK keeps the dialog open and shows the timeout toast
        // without calling record.
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.duration_input_endtimeout_errinfo), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_duration_input_begin_sec, "01");
        type(d, R.id.et_duration_input_end_sec, "03");
        type(d, R.id.et_duration_input_end_ms, "5");
        click(d, R.id.bt_dialog_ok);
        assertFalse(d.isShowing());
        // 01 s gives 1000 ms, and 03 s plus 5 tenths gives 3500 ms.
        assertArrayEquals(new int[]{1000, 3500}, (int[]) clicks.get(0));
        // Pressing OK with the fields untouched runs the second listener, not record.
        click(DialogHelper.showDurationInputDialog(activity, record, v -> clicks.add("unchanged"), 8000, 0, 0, 5000), R.id.bt_dialog_ok);
        assertEquals("unchanged", clicks.get(1));

        // theme title and tail; a missing tail cannot be typed
        clicks.clear();
        // A null tail disables the tail field.
        d = DialogHelper.showThemeTitleInputDialog(activity, record, null, "Holiday", null);
        assertFalse(d.findViewById(R.id.et_theme_tail_input).isEnabled());
        type(d, R.id.et_theme_title_input, "Summer 2026");
        click(d, R.id.bt_dialog_ok);
        // The untouched tail comes back as an empty string.
        assertArrayEquals(new String[]{"Summer 2026", ""}, (String[]) clicks.get(0));

        click(DialogHelper.showEditDialog(activity, record, null), R.id.bt_dialog_ok);
        click(DialogHelper.showDurationSettingDialog(activity, null, record), R.id.bt_dialog_cancel);
        // These two buttons carry no tag, so their ids are recorded.
        assertEquals(List.of(clicks.get(0), R.id.bt_dialog_ok, R.id.bt_dialog_cancel), clicks);
    }

    @Test
    public void optionDialogsReportTheChoice() {
        String[] speeds = {"1x", "2x", "4x"};
        Dialog d = DialogHelper.showSingleOptionNoButtonDialog(activity, "Sort", speeds, 0,
                (group, id) -> clicks.add("checked " + (id == R.id.rb_2)));
        click(d, R.id.rb_2);
        assertFalse(d.isShowing());

        d = DialogHelper.showRadioOptionWithConfirmDialog(activity, "Ratio", "Apply", speeds, 0, null, record);
        // The option click reaches record on its own, before OK closes the dialog.
        click(d, R.id.rb_1);
        click(d, R.id.bt_dialog_ok);
        assertFalse(d.isShowing());

        d = DialogHelper.showFastForwardDialog(activity, "Speed", speeds, 1, null, record);
        click(d, R.id.iv_dialog_ff_volume);
        click(d, R.id.bt_dialog_ok);
        assertFalse(d.isShowing());

        d = DialogHelper.showEditorClipMoreDialog(activity, "More", record);
        // Choosing an item reports it and closes the dialog at once.
        click(d, R.id.rv_edit_clip_rotate);
        assertFalse(d.isShowing());
        assertEquals(List.of("checked true", R.id.rb_1, R.id.iv_dialog_ff_volume, R.id.bt_dialog_ok,
                R.id.rv_edit_clip_rotate), clicks);
    }

    @Test
    public void exportListAndPromotionDialogs() {
        // export quality: the Pro 1080p choice replaces the ad one; HD only when offered
        Dialog d = DialogHelper.showExportModeDialog(activity, "Export", "", new String[]{"1080_pro", "", "hd"}, record);
        // With 1080_pro and hd in the modes array, the ad 1080p button is hidden and the Pro and
        // HD buttons are shown.
        assertEquals(View.GONE, d.findViewById(R.id.bt_dialog_mode_1080p_ads).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_dialog_mode_1080p_pro).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_dialog_mode_hd).getVisibility());
        click(d, R.id.bt_dialog_mode_fast);
        d = DialogHelper.showExportModeWithAdDialog(activity, "Export", "", new String[]{"fast", "", "sd"}, record);
        // Unlike the other dialogs, this one is returned without being shown, yet its buttons
        // still reach record. The missing hd entry hides the HD button.
        assertFalse(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.bt_dialog_mode_hd).getVisibility());
        click(d, R.id.bt_dialog_mode_fast);
        assertEquals(List.of(R.id.bt_dialog_mode_fast, R.id.bt_dialog_mode_fast), clicks);

        // lists with an OK button
        clicks.clear();
        ArrayAdapter<String> rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b"));
        d = DialogHelper.showContestListDialog(activity, "Contests", rows, null, record);
        // The dialog's list uses the adapter that was passed in.
        assertEquals(rows, ((ListView) d.findViewById(R.id.dialog_listview)).getAdapter());
        click(d, R.id.bt_dialog_ok);
        click(DialogHelper.showListFunDialog(activity, "", rows, record), R.id.bt_dialog_ok);
        assertEquals(List.of(R.id.bt_dialog_ok, R.id.bt_dialog_ok), clicks);

        // watermark: the purchase link opens the Pro version's store page
        d = DialogHelper.showGlobalWatermarkAdDialog(activity);
        // The watermark dialog is returned without being shown, so the test shows it before
        // clicking.
        d.show();
        click(d, R.id.tv_purchase);
        // The purchase click closes the dialog and starts a VIEW intent whose link carries a
        // referrer query.
        assertFalse(d.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("referrer=utm_source"));

        d = DialogHelper.showShareWeixinDialog(activity);
        click(d, R.id.share_weixn_dialog_know);
        // The share dialog closes when its share_weixn_dialog_know view is clicked.
        assertFalse(d.isShowing());
    }
}
