/*
 * Click handler that dismisses the dialog kept in the static field of FacebookAdDoubleClickAd,
 * which ExitClickListener also closes.
 */
package com.midadex.videoslide.ads;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FacebookAdDoubleClickAd owner;

    CloseClickListener(FacebookAdDoubleClickAd banner) {
        this.owner = banner;
    }

    @Override
    public void onClick(View view) {
        FacebookAdDoubleClickAd.dialog.dismiss();
    }
}
