/*
 * Shows downloaded materials by name and lets the user delete one. Tapping a row opens a confirm
 * dialog whose text depends on the material type. Confirming removes the row from the list at
 * once, while a worker thread deletes the record from the download database, clears it from the
 * app's task list and state map, and posts an event. getView can also shift rows up or down by
 * slideOffset around holdPosition. release closes any dialog still open.
 */
package com.midadex.videoslide.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter extends BaseAdapter {
    private List<Material> materials;
    public com.midadex.videoslide.tool.TouchCallback touchCallback;
    public ThumbnailLoader materialHelper;
    private Material selectedMaterial = null;
    private Context mContext;

    private LayoutInflater inflater;
    /**
     * Each row's clickable layout carries its list position as a tag, set in getView; a tap opens
     * the remove dialog only when no confirm dialog is already showing, so repeated taps don't
     * stack dialogs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showRemoveDialog(position);
            }
        }
    };

    private Dialog confirmDialog = null;

    /**
     * The list is kept by reference; confirmed deletions later remove items from it directly.
     */
    public EmojiSettingAdapter(Context context, List<Material> materialsList) {
        this.touchCallback = new com.midadex.videoslide.tool.TouchCallback() {};
        this.inflater = LayoutInflater.from(context);
        this.materialHelper = new ThumbnailLoader(context);
        this.materials = materialsList;
        this.mContext = context;
    }

    /**
     * Swaps in a new list and redraws.
     */
    public void setMaterials(List<Material> materialsList) {
        this.materials = materialsList;
        notifyDataSetChanged();
    }

    private List<Material> cachedMaterials = new ArrayList<Material>();


    /**
     * A null list counts as empty.
     */
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    public Object getItem(int position) {
        return materials.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private boolean animateEnabled = true;

    /**
     * Builds a 100 ms translation that moves a row by startX, startY pixels from where it is and,
     * through fillAfter, leaves it there; for example createSlideAnimation(0, -40) slides a row 40
     * px up.
     */
    public Animation createSlideAnimation(int startX, int startY) {
        // from a self-relative 0 to an absolute pixel offset
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(1, 0.0F, 0, startX, 1, 0.0F, 0, startY);
        localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        localTranslateAnimation.setFillAfter(true);
        localTranslateAnimation.setDuration((long) (100));
        localTranslateAnimation.setInterpolator(new AccelerateInterpolator());
        return localTranslateAnimation;
    }
    /**
     * -1 means no slide; 1 shifts rows after holdPosition up and 0 shifts rows before it down,
     * each by slideOffset pixels.
     */
    private int scrollDirection = -1;

    private int lastPosition = -1;

    private int slideOffset;

    private int holdPosition = -1;

    private boolean animationEnabled = true;

    /**
     * Inflates a new row on each call; contentView is not reused and no holder is attached to the
     * row.
     */
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        EmojiViewHolder viewHolder = new EmojiViewHolder();
        View convertView = inflater.inflate(R.layout.adapter_audio_setting_item, null);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_material_name);
        viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remove_emoji_setting_item);


        if (animationEnabled) {
            LogUtil.debug("EmojiSettingAdapter", "position == " + position);
            LogUtil.debug("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // The held row is hidden while no drag is active, leaving a gap where it sits.
            if (position == holdPosition && !dragActive) {
                viewHolder.itemLayout.setVisibility(View.INVISIBLE);
                viewHolder.nameText.setVisibility(View.INVISIBLE);
            }
            // With holdPosition 2, scrollDirection 1 and slideOffset 40, rows 3 and later slide 40
            // px up while rows 0 to 2 stay where they are.
            if (scrollDirection != -1) {
                if (scrollDirection == 1) {
                    if (position > holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, -slideOffset));
                    }
                } else if (scrollDirection == 0) {
                    if (position < holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, slideOffset));
                    }
                }
            }
        }


        // The bounds check lets a row come back unlabelled and unclickable when the position is
        // past the end of the list.
        if (materials != null && materials.size() > position) {
            final Material material = materials.get(position);
            selectedMaterial = materials.get(position);
            viewHolder.nameText.setText(material.getMaterial_name());
            viewHolder.itemLayout.setTag(position);
            viewHolder.itemLayout.setOnClickListener(itemClickListener);
        }


        return convertView;
    }

    /**
     * Does nothing when the list is null or the position is past its end.
     */
    private void showRemoveDialog(final int position) {
        if (materials != null && position < materials.size()) {
            selectedMaterial = materials.get(position);
            String message = "";
            switch (selectedMaterial.getMaterial_type()) {
                case 1:
                    message = mContext.getString(R.string.emoji_setting_remove_confirm);
                    break;
                case 4:
                    message = mContext.getString(R.string.setting_remove_audio);
                    break;
                case 5:
                    message = mContext.getString(R.string.theme_remove_confirm);
                    break;
                default:
                    break;
            }

            // Picks the prompt: type 5 gets the theme text, type 4 the audio text, and any other
            // type the emoji text.
            if(selectedMaterial.getMaterial_type() == 5){
                message = mContext.getString(R.string.theme_remove_confirm);
            }else if(selectedMaterial.getMaterial_type() == 4){
                message = mContext.getString(R.string.setting_remove_audio);
            }else{
                message = mContext.getString(R.string.emoji_setting_remove_confirm);
            }



            confirmDialog = DialogHelper.showTipsDialog(mContext, mContext.getString(R.string.editor_exit_title), message, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Id and type are read here, before the thread starts, because the row is
                    // removed from materials just below and a later read could see a shifted list.
                    final int realId = materials.get(position).getId();
                    final int materialType = materials.get(position).getMaterial_type();


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The database delete and map cleanup run on a worker thread; any
                                // exception is printed and otherwise ignored, and the row is taken
                                // out of the list regardless.
                                VideoEditorApplication.getInstance().downloadService.database.delete(realId);

                                VideoEditorApplication.getInstance().taskList.remove(Integer.valueOf(realId));
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(Integer.valueOf(realId));
                                // Themes post event 7 and other types event 2, both carrying the
                                // removed position.
                                if (materialType == 5) {
                                    EventBus.getInstance().post(7,position);
                                } else {
                                    EventBus.getInstance().post(2,position);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();




                    // Removes the row on the UI thread right away, without waiting for the
                    // background delete to finish.
                    if(position > -1 && position < materials.size()){
                        materials.remove(position);
                    }
                    notifyDataSetChanged();

                }
            });


        }
    }

    private boolean dragActive = false;

    /** Called when the list's view goes: closes a remove dialog still open over it. */
    public void release() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // Clearing the reference lets the next tap open a fresh dialog.
        confirmDialog = null;
    }

    private class EmojiViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
    }


}
