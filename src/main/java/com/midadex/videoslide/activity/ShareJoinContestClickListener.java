/*
 * Handles the share screen's join-contest button by logging an analytics event, then running
 * checks in order, where the first one that fails decides the action. No YouTube app opens a
 * dialog with youtubeUrl. Login state 0 starts the community login screen for result 21, and state
 * 1 shows the Google login dialog. An upload already running (uploadStatus 0) shows a toast, and a
 * missing GET_ACCOUNTS permission is requested with code 1. Only when checkSignInResult also
 * passes does the upload start.
 */
package com.midadex.videoslide.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.android.youtube.player.YouTubeIntents;
import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.LoginStateUtil;
import com.midadex.videoslide.util.PermissionUtil;

class ShareJoinContestClickListener implements View.OnClickListener {
    ShareJoinContestClickListener(ShareActivity _shareActivity) {
        shareActivity = _shareActivity;
    }

    ShareActivity shareActivity ;

    @Override
    public void onClick(View v) {

        MobclickAgent.onEvent(shareActivity, "VSC_CLICK_JOIN_CONTEST_IN_SHARE");
        if (!YouTubeIntents.isYouTubeInstalled(shareActivity.appContext)) {
            shareActivity.showUrlDialog(shareActivity.youtubeUrl);
        } else if (LoginStateUtil.getLoginState() == 0) {
            Intent intent ;
            intent = new Intent(shareActivity.appContext, VsCommunityLoginActivity.class);
            intent.putExtra("from_type", 1);
            // Request code 21 is how ShareActivity recognises the return from the login screen.
            // from_type 1 tells that screen it was opened from sharing.
            shareActivity.startActivityForResult(intent, 21);
        } else if (LoginStateUtil.getLoginState() == 1) {
            shareActivity.showGoogleLoginDialog();
        } else if (VideoEditorApplication.uploadStatus == 0) {
            ToastUtil.show(shareActivity.getString(R.string.vsc_contest_video_uploading_tip));
        } else if (!PermissionUtil.hasPermission(shareActivity, Manifest.permission.GET_ACCOUNTS)) {
            // After the permission is granted the user has to tap again. Nothing here resumes the
            // upload.
            ActivityCompat.requestPermissions(shareActivity, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
        } else if (shareActivity.checkSignInResult()) {
            // With the flag set to false, a passing sign-in check leads straight to
            // uploadVideoToYoutube.
            boolean showProgressDialog = (false);
            if (!showProgressDialog) {
                shareActivity.uploadVideoToYoutube();
            } else {
                shareActivity.showYoutubeUploadPermission();
            }
        }
    }
}
