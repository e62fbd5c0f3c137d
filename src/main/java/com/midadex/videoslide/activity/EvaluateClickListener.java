/*
 * Opens the rating dialog from the settings screen and wires its two buttons, logging an analytics
 * event for each click. One button sends a feedback email through
 * SettingActivity.sendFeedbackEmail with DeviceUtil device info as the body. The other opens the
 * app's store page. The store intent picks its target from the language tag given at construction
 * and from whether Google Play is installed. When no activity resolves the chosen intent, the data
 * falls back to VideoEditorApplication.marketUrl. After the dialog is built, both button labels
 * are replaced.
 */
package com.midadex.videoslide.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.DialogHelper;

class EvaluateClickListener implements OnClickListener {
    final SettingActivity activity;
    /**
     * Language tag from DeviceUtil.getLanguage; only the exact value "zh-CN" selects the plain
     * market:details link.
     */
    final String locale;

    EvaluateClickListener(SettingActivity activity, String locale) {
        this.activity = activity;
        this.locale = locale;
    }

    @Override
    public void onClick(View arg0) {
        MobclickAgent.onEvent(activity, "CLICK_SETTING_EVALUATE");
        Dialog evaluateDialog = DialogHelper.showStarsTipsDialog(activity,
                activity.getString(R.string.evaluate_title),
                activity.getString(R.string.rate_please), true,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");
                        activity.sendFeedbackEmail(
                                activity.getString(R.string.email_report_subject),
                                DeviceUtil.getDeviceInfo(activity));
                    }
                },
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "CLICK_SETTING_EVALUATE_DIALOG_EVALUATE");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        if (locale.equals("zh-CN")) {
                            Uri uri = Uri.parse("market://details?id="
                                    + VideoEditorApplication.getInstance()
                                    .getApplicationContext()
                                    .getPackageName());
                            intent.setData(uri);
                        } else {
                            if (VideoEditorApplication.isGooglePlayInstalled()) {
                                intent.setClassName("com.android.vending",
                                        "com.android.vending.AssetBrowserActivity");
                                Uri content_url = Uri.parse(VideoEditorApplication.marketUrl);
                                intent.setData(content_url);
                            } else {
                                Uri uri = Uri.parse("market://details?id="
                                        + VideoEditorApplication.getInstance()
                                        .getApplicationContext()
                                        .getPackageName());
                                intent.setData(uri);
                            }
                        }
                        // When nothing on the device resolves the intent, only the data is swapped
                        // for marketUrl. A class name set above stays on the intent.
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            Uri content_url = Uri.parse(VideoEditorApplication.marketUrl);
                            intent.setData(content_url);
                        }
                        activity.startActivity(intent);
                    }
                });

        // The dialog's default texts are overwritten: the OK button gets the feedback label and
        // the cancel button gets the five-star rating label.
        Button btnOk = (Button) evaluateDialog.findViewById(R.id.bt_dialog_ok);
        btnOk.setText(R.string.dialog_evaluate_feedback);
        Button btnCancel = (Button) evaluateDialog.findViewById(R.id.bt_dialog_cancel);
        btnCancel.setText(R.string.dialog_evaluate_ok_5star);
    }
}
