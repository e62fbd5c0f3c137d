/*
 * Click handler that dismisses the particular Dialog handed to its constructor, not a shared
 * static one, so each listener closes only its own dialog.
 */
package com.midadex.videoslide.ads;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final FacebookAdShuffleClickAd owner;
    final Dialog dialog;

    DismissClickListener(FacebookAdShuffleClickAd shuffleAd, Dialog dialog) {
        this.owner = shuffleAd;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
