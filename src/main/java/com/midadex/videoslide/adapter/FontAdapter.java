/*
 * Backs a list of font choices shown in a popup. setFonts reloads the installed fonts from the
 * font SDK and takes a list of file paths; getView then matches each path to its installed font to
 * show the font's name drawn in that typeface. The path "more_font" renders instead as a button
 * that opens the font material category. setSelectedPosition marks one row with a highlight image.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.activity.ActivityLauncher;
import com.midadex.videoslide.util.SongIdUtil;
import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.model.FontInfo;
import com.torberio.fontsdk.listener.TypefaceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Row order follows this list; the entry "more_font" stands for the add-more button rather
     * than a file.
     */
    private List<String> fontPaths;
    /**
     * Installed fonts from the SDK, searched by local path to name and style each row.
     */
    private List<FontInfo> fontItems;

    private PopupWindow popupWindow;

    private int itemWidth;

    /**
     * Returns the path string at the position, the same as getPath.
     */
    @Override
    public Object getItem(int position) {

        return getPath(position);
    }

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    private FontSdk fontManager;

    /**
     * itemWidth sets each row's width; both lists start empty until setFonts fills them.
     */
    public FontAdapter(Context context, int itemWidth, PopupWindow mPopWindow) {
        this.context = context;
        this.itemWidth = itemWidth;

        this.popupWindow = mPopWindow;

        fontManager = FontSdk.getInstance();
        fontPaths = new ArrayList<String>();
        fontItems = new ArrayList<FontInfo>();
    }

    @Override
    public int getCount() {
        return fontPaths != null ? fontPaths.size() : 0;
    }

    public String getPath(int position) {
        return fontPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws so the highlight moves to the new row.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Reloads the installed fonts from the SDK on every call, then replaces the path list; a null
     * or empty argument leaves no rows.
     */
    public void setFonts(List<String> fontPaths) {

        if (fontItems != null) {
            fontItems.clear();
            List<FontInfo> font = this.fontManager.getInstalledFonts();

            fontItems.addAll(font);

        }

        if (this.fontPaths != null) {
            this.fontPaths.clear();
        }


        if (fontPaths != null && fontPaths.size() > 0) {
            this.fontPaths.addAll(fontPaths);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FontViewHolder viewHolder;

        // New rows get a holder and shared centered layout params, itemWidth wide and
        // pop_config_text_font_item_height tall; recycled rows take the holder back from their
        // tag.
        if (convertView == null) {
            viewHolder = new FontViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_font, null);
            viewHolder.backImage = (ImageView) convertView.findViewById(R.id.itemImageBack);
            viewHolder.addMoreButton = (Button) convertView.findViewById(R.id.btn_add_more_font);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (itemWidth, context.getResources().getDimensionPixelSize(R.dimen.pop_config_text_font_item_height));
            layoutParams.gravity = Gravity.CENTER;
            viewHolder.backImage.setLayoutParams(layoutParams);
            viewHolder.addMoreButton.setLayoutParams(layoutParams);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.itemType);
            viewHolder.typeText.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FontViewHolder) convertView.getTag();
        }

        viewHolder.backImage.setTag(position);
        FontInfo currentFontInfo = null;
        String currentFontPath = fontPaths.get(position);


        if (currentFontPath.equals("more_font")) {
            viewHolder.addMoreButton.setVisibility(View.VISIBLE);
            viewHolder.addMoreButton.setTag("btn_add_more_font");
            viewHolder.typeText.setVisibility(View.GONE);

        } else {
            // Linear search for the installed font whose local path equals this row's path; if
            // several match, the last one wins.
            for (int i = 0; i < fontItems.size(); i++) {
                String path = fontItems.get(i).getZhLocalPath();

                if (path.equals(currentFontPath)) {
                    currentFontInfo = fontItems.get(i);
                }
            }

            viewHolder.addMoreButton.setVisibility(View.GONE);
            viewHolder.typeText.setVisibility(View.VISIBLE);
            if (currentFontInfo != null) {
                viewHolder.typeText.setText(currentFontInfo.getFontName());

                FontInfo info = currentFontInfo;
                applyTypeface(info, viewHolder.typeText);


            }

        }




        // Opens the material category screen at index 5 with the font title so the user can fetch
        // more fonts.
        viewHolder.addMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle categoryBundle = new Bundle();
                categoryBundle.putInt("categoryIndex", 5);
                categoryBundle.putString("categoryTitle", context.getString(R.string.material_category_font));
                ActivityLauncher.openMaterialCategory(context, categoryBundle);
            }
        });


        // backImage serves as the selection highlight and shows only on the selected row.
        if (position == selectedPosition) {
            viewHolder.backImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.backImage.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Returns true when the font file existed at call time, even if building the typeface failed
     * and the default was used, and false when it was missing and a download was requested.
     */
    protected boolean applyTypeface(final FontInfo info, final TextView text) {
        boolean isOk = true;
        File file = new File(info.getZhLocalPath());
        if (file.exists()) {
            try {
                text.setTypeface(Typeface.createFromFile(new File(info.getZhLocalPath())));
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable file falls back to the default typeface instead of throwing.
                text.setTypeface(Typeface.DEFAULT);
            }
        } else {
            isOk = false;
            text.setTypeface(Typeface.DEFAULT);
            // retry once the font file has been fetched
            FontSdk.getInstance().requestTypeface(new TypefaceListener() {
                @Override
                public void onTypefaceLoaded(String fontId, Typeface typeface) {
                    // Calls itself again so the font, now on disk, is applied to the same
                    // TextView; a failed request is ignored and the default typeface stays.
                    applyTypeface(info, text);
                }

                @Override
                public void onTypefaceFailed(String fontId, String errorMsg) {
                }
            }, info);
        }
        return isOk;
    }

    class FontViewHolder {
        public ImageView backImage;
        public Button addMoreButton;
        public TextView typeText;
    }
}
