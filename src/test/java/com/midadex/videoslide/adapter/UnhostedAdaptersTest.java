/*
 * Exercises three list adapters directly, with no activity: each gets the application context, is
 * given items, and its getView is called against a bare FrameLayout parent, both fresh and with a
 * recycled view. The tests check bound texts and icons, the ad cell's width and which contest
 * radio button is checked. They also check the static selection fields that the contest adapter
 * writes into VideoEditorApplication.
 */
package com.midadex.videoslide.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.bean.AdAppInfo;
import com.midadex.videoslide.tool.GridItem;
import com.obsavel.VsCommunity.entity.HotVideoDataparam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnhostedAdaptersTest {
    /**
     * Robolectric's application, shared by all three adapters; the FrameLayout serves only as the
     * parent passed to getView.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    /**
     * Builds a GridItem; the grid test uses the two icon cases, iconRes -1 with a drawable, and a
     * resource id with a null drawable.
     */
    private static GridItem cell(String name, int iconRes, ColorDrawable drawable) {
        GridItem item = new GridItem();
        item.name = name;
        item.iconRes = iconRes;
        item.drawable = drawable;
        return item;
    }

    @Test
    public void gridDialogShowsEachCellsIconAndName() {
        ColorDrawable red = new ColorDrawable(0xFFFF0000);
        ArrayList<GridItem> items = new ArrayList<>(Arrays.asList(
                cell("Gallery", -1, red), cell("Camera", R.drawable.photo, null)));
        // The adapter takes its context through a lambda rather than a Context.
        GridDialogAdapter adapter = new GridDialogAdapter(() -> context, items);
        View first = adapter.getView(0, null, parent);
        assertEquals("Gallery", ((TextView) first.findViewById(R.id.txt_name)).getText());
        assertSame(red, ((ImageView) first.findViewById(R.id.img_icon)).getDrawable());
        // a recycled cell takes the resource icon of its new item
        View second = adapter.getView(1, first, parent);
        // assertSame proves that the adapter reused the convertView, and the next checks prove the
        // old name and drawable were replaced.
        assertSame(first, second);
        assertEquals("Camera", ((TextView) second.findViewById(R.id.txt_name)).getText());
        assertFalse(((ImageView) second.findViewById(R.id.img_icon)).getDrawable() == red);
    }

    @Test
    public void adGridListsAppsInHalfScreenCells() {
        GridViewAdAdapter adapter = new GridViewAdAdapter(context);
        AdAppInfo app = new AdAppInfo();
        app.setAppName("Photo Lab");
        // Null and empty lists add nothing; only the list with one app counts, so getCount is 1.
        adapter.addAppInfos(null, true);
        adapter.addAppInfos(new ArrayList<AdAppInfo>(), true);
        adapter.addAppInfos(List.of(app), true);
        assertEquals(1, adapter.getCount());
        View cell = adapter.getView(0, null, parent);
        assertEquals("Photo Lab", ((TextView) cell.findViewById(R.id.tv_gv_ad_item)).getText());
        // The cell's width is half of screenWidth, by integer division.
        assertEquals(VideoEditorApplication.screenWidth / 2,
                cell.findViewById(R.id.ll_gv_ad_item).getLayoutParams().width);
    }

    @Test
    public void contestPickerChecksOneContestAndRemembersIt() {
        ContestDialogSelectAdapter adapter = new ContestDialogSelectAdapter(context);
        List<HotVideoDataparam.ContestItem> contests = new ArrayList<>();
        // Three contests with ids 10, 11 and 12, named Contest 0 to Contest 2.
        for (int i = 0; i < 3; i++) {
            HotVideoDataparam.ContestItem c = new HotVideoDataparam.ContestItem();
            c.setId(10 + i);
            c.setCategory_name("Contest " + i);
            contests.add(c);
        }
        adapter.setItems(contests);
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) rows[i] = adapter.getView(i, null, parent);
        // Before any click the first row is checked.
        assertTrue(((AppCompatRadioButton) rows[0].findViewById(R.id.rb_item)).isChecked());

        // Clicking row 2 stores its id 12 and its name in the static fields.
        rows[2].findViewById(R.id.ll_item).performClick();
        assertEquals(12, VideoEditorApplication.selectedContestId);
        assertEquals("Contest 2", VideoEditorApplication.selectedContestName);
        for (int i = 0; i < 3; i++) {
            // Rebinding each row with its own view as convertView shows the check moved: only row
            // 2 is checked.
            rows[i] = adapter.getView(i, rows[i], parent);
            assertEquals("row " + i, i == 2, ((AppCompatRadioButton) rows[i].findViewById(R.id.rb_item)).isChecked());
        }
        assertEquals("Contest 1", ((TextView) rows[1].findViewById(R.id.tv_contest_title)).getText());
    }
}
