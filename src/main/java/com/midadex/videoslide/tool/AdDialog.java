/*
 * Builds a translucent, title-less dialog whose only content is an image view showing a home
 * banner's picture; a tap on the picture or outside it closes the dialog.
 */
package com.midadex.videoslide.tool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.midadex.videoslide.bean.HomeAdvViewBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a home banner's picture full size; a tap closes it.
 */
public class AdDialog extends Dialog {

    public AdDialog(Activity activity, HomeAdvViewBean bean) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        setContentView(image);
        setCanceledOnTouchOutside(true);
        // With no picture address the image view stays empty, and a tap on it still dismisses the
        // dialog.
        if (bean.pic_url != null) {
            ImageLoader.getInstance().displayImage(bean.pic_url, image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
