/*
 * Pairs a TextView showing the current item with a PopupWindow list that is built anew on each
 * open. A tap toggles the popup. Picking a row updates the text, closes the popup and reports the
 * index, and every close reports the drop-down as closed.
 */
package com.midadex.videoslide.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows the chosen item; a tap drops down the list of items to pick another.
 */
public class ComboBox extends TextView {

    public interface ComboBoxListener {
        void onItemSelected(int index);

        void onDropDownToggled(boolean isOpen);
    }

    /**
     * Empty by default, so a tap before setItems opens an empty list.
     */
    private String[] items = new String[0];
    private ComboBoxListener listener;
    private PopupWindow popup;

    public ComboBox(Context context) {
        this(context, null);
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    showList();
                }
            }
        });
    }

    /**
     * The array is kept as given; an out-of-range selected index leaves the current text
     * unchanged.
     */
    public void setItems(String[] items, int selected) {
        this.items = items;
        if (selected >= 0 && selected < items.length) {
            setText(items[selected]);
        }
    }

    public void setListViewItemClickListener(ComboBoxListener listener) {
        this.listener = listener;
    }

    private void showList() {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        // The popup is as wide as the box and is focusable.
        popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xff2b2b2b));
        // Runs on every dismiss, including the one a pick below triggers.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDropDownToggled(false);
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(items[position]);
                // Because the popup is dismissed first, listeners get onDropDownToggled(false)
                // before onItemSelected for the same pick.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        popup.showAsDropDown(this);
        // Reported only after the popup is shown.
        if (listener != null) {
            listener.onDropDownToggled(true);
        }
    }
}
