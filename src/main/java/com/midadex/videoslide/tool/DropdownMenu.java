/*
 * Shows a popup window holding one list view of strings, full width below an anchor view, on a
 * dark background. Items come from setItems, item clicks go straight to the list view, and a
 * DropdownListener hears onShow right after show and onDismiss whenever the popup closes,
 * including by an outside touch. The listener may be set or replaced at any time, since both
 * callbacks read the field when they fire.
 */
package com.midadex.videoslide.tool;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A list of choices dropped below an anchor view.
 */
public class DropdownMenu extends PopupWindow {

    private final Activity activity;
    private final ListView listView;
    private DropdownListener dropdownListener;

    public DropdownMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        listView = new ListView(activity);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xff2b2b2b));
        // Outside touches and focus let a touch outside the popup or Back close it, which then
        // runs the dismiss listener below.
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dropdownListener != null) {
                    dropdownListener.onDismiss();
                }
            }
        });
    }

    public void setItems(String[] items) {
        // Each call replaces the adapter, so the list shows only the latest items.
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
    }

    public void setDropdownListener(DropdownListener listener) {
        this.dropdownListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
        if (dropdownListener != null) {
            dropdownListener.onShow();
        }
    }
}
