/*
 * Shows material store categories as tiles. Each tile's title color and icon background are taken
 * by position from parallel arrays, and a marker flag can appear on the first five categories. The
 * constructor sizes tiles for two columns from the screen width and, when ads are enabled, builds
 * one ad tile in initAd; getView returns that tile for position 6. The ad tile's event name comes
 * from the last category name, and bindAd matches it to decide what to log and whether to hide the
 * tile. One click listener is attached to every tile's background view, with the tile's position
 * stored as the view's tag.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialStore;
import com.midadex.videoslide.ads.PingStartUtilAdForMaterialStore;
import com.midadex.videoslide.loader.MaterialStoreConfig;

import java.util.ArrayList;

public class MaterialCategoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Indexed by position in the same way as categoryNames, so each array needs an entry for every
     * category tile that is shown.
     */
    private int[] categoryIcons;
    private int[] categoryColors;
    private ArrayList<String> categoryNames;
    private View.OnClickListener clickListener;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private final com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Stays null unless initAd ran in the constructor.
     */
    private View adView;

    @Override
    public Object getItem(int position) {
        return getCategoryName(position);
    }

    public MaterialCategoryAdapter(Context context, ArrayList<String> categoryNames, int[] categoryIcons, int[] categoryColors, View.OnClickListener onClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categoryNames = categoryNames;
        this.categoryIcons = categoryIcons;
        this.categoryColors = categoryColors;
        this.clickListener = onClickListener;


        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int space = context.getResources().getDimensionPixelSize(R.dimen.material_category_space);
        // Two tiles and three gaps fill the screen width, and the height keeps a 522:408
        // width-to-height ratio. With a 1080-pixel screen and a space of 20, the width is (1080 -
        // 60) / 2 = 510 and the height is 510 * 408 / 522 = 398 after integer division.
        int itemWidth = (dm.widthPixels - space * 3) / 2;
        int itemHeight = itemWidth * 408 / 522;

        // A single params object is shared by the background views of every tile.
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);


        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // The ad tile is built only when the app is neither ad-free nor blocking ads; otherwise
        // adView stays null.
        if (!VideoEditorApplication.isAdFree() && !VideoEditorApplication.isAdBlocked()) {
            initAd();
        }
    }

    @Override
    public int getCount() {
        return categoryNames == null ? 0 : categoryNames.size();
    }

    public String getCategoryName(int position) {
        return categoryNames.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // There are two row kinds: category tiles and the ad tile.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 6 always returns the shared ad view and ignores convertView.
        if (position == 6) {
            convertView = adView;
        } else {
            CategoryViewHolder viewHolder;
            // A recycled view is reused only if it contains an iv_marker child. Otherwise a new
            // category tile is inflated, which keeps the holder cast from running on a view of
            // another layout.
            if (convertView == null || convertView.findViewById(R.id.iv_marker) == null) {
                viewHolder = new CategoryViewHolder();
                convertView = inflater.inflate(R.layout.adapter_material_master_category, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.master_title);
                viewHolder.background = (ImageView) convertView.findViewById(R.id.iv_category_bg);
                viewHolder.backgroundView = convertView.findViewById(R.id.iv_category_bg_view);
                viewHolder.marker = (ImageView) convertView.findViewById(R.id.master_marker);
                viewHolder.background.setLayoutParams(itemLayoutParams);
                viewHolder.backgroundView.setLayoutParams(itemLayoutParams);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }

            // The position tag lets the shared click listener tell which tile was tapped.
            viewHolder.backgroundView.setTag(position);

            String categoryName = getCategoryName(position);
            viewHolder.title.setText(categoryName);
            viewHolder.title.setBackgroundResource(categoryColors[position]);
            viewHolder.background.setBackgroundResource(categoryIcons[position]);

            viewHolder.backgroundView.setOnClickListener(clickListener);
            // 设置标志
            if (position == 0) {
                // Positions 0 to 4 compare the store's theme, music, subtitle, sticker and sound
                // version codes with the ones saved in UserPrefs. The marker shows only when the
                // store's code is greater.
                if (MaterialStoreConfig.themeVerCode > UserPrefs.getThemeVerCode(context)) {
                    viewHolder.marker.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.marker.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                if (MaterialStoreConfig.musicVerCode > UserPrefs.getMusicVerCode(context)) {
                    viewHolder.marker.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.marker.setVisibility(View.GONE);
                }
            } else if (position == 2) {
                if (MaterialStoreConfig.subtitleVerCode > UserPrefs.getSubtitleVerCode(context)) {
                    viewHolder.marker.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.marker.setVisibility(View.GONE);
                }
            } else if (position == 3) {
                if (MaterialStoreConfig.stickerVerCode > UserPrefs.getStickerVerCode(context)) {
                    viewHolder.marker.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.marker.setVisibility(View.GONE);
                }
            } else if (position == 4) {// 音效
                if (MaterialStoreConfig.soundVerCode > UserPrefs.getSoundVerCode(context)) {
                    viewHolder.marker.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.marker.setVisibility(View.GONE);
                }
            } else {
                // Every other position hides the marker, which also clears a marker left on a
                // recycled tile.
                viewHolder.marker.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void initAd() {
        // Inflated without a parent because this view is kept and returned unchanged for position
        // 6.
        adView = inflater.inflate(R.layout.adapter_material_master_category_ad, null);
        TextView title = (TextView) adView.findViewById(R.id.master_title);
        TextView master_name = (TextView) adView.findViewById(R.id.master_name);
        ImageView background = (ImageView) adView.findViewById(R.id.iv_category_bg);
        View backgroundView = adView.findViewById(R.id.iv_category_bg_view);
        background.setLayoutParams(itemLayoutParams);
        backgroundView.setLayoutParams(itemLayoutParams);

        // The name of the last category selects the branch in bindAd.
        String adEventName = getCategoryName(categoryNames.size() - 1);
        bindAd(adView, adEventName, title, master_name, background);
    }

    private void bindAd(View adView, String adEventName, TextView title, TextView master_name, ImageView background) {
        boolean showAd = true;
        // Each matched case either logs an analytics event or hides adView. A name that matches no
        // case leaves the ad view as it was inflated.
        switch (adEventName) {
            case "MOBVISTA":
                View mvAd = null;
                if (mvAd != null && showAd) {
                    master_name.setText(adEventName + "mobvista");
                    com.umeng.analytics.MobclickAgent.onEvent(context, "SHOW_MATERIAL_STORE_MOBVISTA_AD");
                } else {
                    adView.setVisibility(View.GONE);
                }
                break;
            case "FACEBOOK":
                FaceBookNativeAdForMaterialStore.getInstace();
                View fbAd = null;
                if (fbAd != null && showAd) {
                    com.umeng.analytics.MobclickAgent.onEvent(context, "SHOW_MATERIAL_STORE_FACEBOOK_AD");
                } else {
                    // The second case falls back to the same check as the third case, logging the
                    // same event, before it hides the tile.
                    PingStartUtilAdForMaterialStore.getInstace();
                    View soloAd = null;
                    if (soloAd != null && showAd) {
                        com.umeng.analytics.MobclickAgent.onEvent(context, "SHOW_MATERIAL_STORE_SOLO_AD");
                    } else {
                        adView.setVisibility(View.GONE);
                    }
                }
                break;
            case "PINGSTART":
                PingStartUtilAdForMaterialStore.getInstace();
                View psAd = null;
                if (psAd != null && showAd) {
                    com.umeng.analytics.MobclickAgent.onEvent(context, "SHOW_MATERIAL_STORE_SOLO_AD");
                } else {
                    adView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private class CategoryViewHolder {
        TextView title;
        ImageView background;
        ImageView marker;
        View backgroundView;
    }
}
