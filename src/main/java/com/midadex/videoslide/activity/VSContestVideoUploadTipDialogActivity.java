/*
 * Shows a dialog-styled activity for a contest video upload, built from
 * VideoEditorApplication.uploadStatus. Status 0 uses the uploading texts, 1 the success texts and
 * 2 the failure texts. Events 19 and 20 from EventBus rewrite the texts to success or failure
 * while the dialog is open. A horizontal button pair and a vertical button pair share the same
 * labels. The horizontal handlers read uploadStatus again when clicked and, for status 1, delegate
 * to the vertical buttons, which share the video link or open the video detail screen. Back
 * presses and outside taps do not close it; only the buttons finish it.
 */
package com.midadex.videoslide.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;

import java.io.File;

public class VSContestVideoUploadTipDialogActivity extends BaseActivity {
    private RelativeLayout buttonLayout;
    private RelativeLayout verticalButtonLayout;
    private Button okButton;
    private Button cancelButton;
    private Button verticalOkButton;
    private Button verticalCancelButton;
    private TextView titleView;
    private Context context;
    private TextView contentView;
    private TextView contentBelowView;
    private UploadStatusListener eventListener = new UploadStatusListener();
    private String videoPath;
    private String contestName;
    private String shareUrl;
    /**
     * Taken from the "videoId" extra, default 0, and passed on to VSVideoDetailActivity.
     */
    private int videoId;
    
    /**
     * These stay empty when uploadStatus is none of 0, 1 or 2. In that case all texts and labels
     * are set to "" and the layouts keep their XML visibility.
     */
    private String dialogTitle = "";
    private String dialogContent = "";
    private String dialogContentBelow = "";
    private String okLabel = "";
    private String cancelLabel = "";
    
    /**
     * Holds the most recently created dialog. onDestroy clears it if it still points to that dialog.
     */
    public static VSContestVideoUploadTipDialogActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_video_upload_tip_dialog);
        // 触摸窗口外部不关闭
        setFinishOnTouchOutside(false);
        instance = this;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window sits at the top of the screen, pushed down by a vertical margin of 0.15, a
        // fraction of the screen height.
        lp.gravity = Gravity.TOP;
        lp.verticalMargin = 0.15f;

        getWindow().setAttributes(lp);

        context = this;
        videoPath = this.getIntent().getStringExtra("path");
        contestName = this.getIntent().getStringExtra("contestName");
        shareUrl = this.getIntent().getStringExtra("video_share_url");
        videoId = this.getIntent().getIntExtra("videoId", 0);
        initViews();
        registerListeners();
    }

    /**
     * Left empty so the back key cannot dismiss the dialog; one of the buttons has to be used.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later bus events from updating views of a destroyed
        // activity.
        unregisterListeners();
        if (instance == this) {
            instance = null;
        }
    }

    private void initViews() {
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_button_dialog);
        verticalButtonLayout = (RelativeLayout) findViewById(R.id.rl_vertical_button_dialog);
        /*横排的两个按钮*/
        okButton = (Button) findViewById(R.id.bt_dialog_ok);
        cancelButton = (Button) findViewById(R.id.bt_dialog_cancel);
        /*dialog 竖排的两个按钮*/
        verticalOkButton = (Button) findViewById(R.id.bt_dialog_vertical_ok);
        verticalCancelButton  =(Button) findViewById(R.id.bt_dialog_vertical_cancel);
        
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.dialog_content_tip);
        contentBelowView = (TextView) findViewById(R.id.dialog_content_tip_below);
        
        // Failure state: only the horizontal pair is shown, with both buttons, and the lower text
        // is hidden.
        if(VideoEditorApplication.uploadStatus == 2){
        	buttonLayout.setVisibility(View.VISIBLE);
        	cancelButton.setVisibility(View.VISIBLE);
        	verticalButtonLayout.setVisibility(View.GONE);
        	contentBelowView.setVisibility(View.GONE);
        	dialogTitle = getString(R.string.vsc_contest_video_upload_fail_title);
            dialogContent = getString(R.string.vsc_contest_video_upload_fail_content);
            dialogContentBelow = "";
            okLabel = getString(R.string.vsc_contest_video_upload_fail_reupload);
            cancelLabel = getString(R.string.cancel);
        }else if(VideoEditorApplication.uploadStatus == 1){
        	buttonLayout.setVisibility(View.GONE);
        	verticalButtonLayout.setVisibility(View.VISIBLE);
        	contentBelowView.setVisibility(View.VISIBLE);
        	dialogTitle = getString(R.string.vsc_contest_video_upload_success_title);
            dialogContent = String.format(getString(R.string.vsc_contest_video_upload_success_content), contestName);
            dialogContentBelow = getString(R.string.vsc_contest_video_upload_success_content_tip);
            okLabel = getString(R.string.vsc_contest_video_upload_success_share_to_get_more_votes);
            cancelLabel = getString(R.string.vsc_contest_video_upload_success_check_video);
        }else if(VideoEditorApplication.uploadStatus == 0){
        	buttonLayout.setVisibility(View.VISIBLE);
        	cancelButton.setVisibility(View.GONE);
        	verticalButtonLayout.setVisibility(View.GONE);
        	contentBelowView.setVisibility(View.GONE);
        	dialogTitle = getString(R.string.vsc_contest_video_uploading_title);
        	dialogContent = String.format(getString(R.string.vsc_contest_video_uploading_content), contestName);
            dialogContentBelow = "";
            okLabel = getString(R.string.vsc_contest_video_upload_notify_when_done);
        }
        
        // All six views get their text whatever is visible, so a layout revealed later by an event
        // already carries matching labels.
        titleView.setText(dialogTitle);
        contentView.setText(dialogContent);
        contentBelowView.setText(dialogContentBelow);
        okButton.setText(okLabel);
        cancelButton.setText(cancelLabel);
        verticalOkButton.setText(okLabel);
        verticalCancelButton.setText(cancelLabel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 // uploadStatus is read again at click time, not when the dialog was built. With
            	 // status 1 (relabelled by event 19) it shares, as the vertical OK does.
            	 if(VideoEditorApplication.uploadStatus == 2){
            		// Reupload finishes the dialog only when videoPath is non-null, and it still
            		// finishes if the file is gone. A null path leaves the dialog open.
            		if(videoPath != null){
            			 File f = new File(videoPath);
            	      	   if(f != null && f.exists() && f.isFile()){
            	      		   VSCommunityUtils.upLoadVideoAndStartYoutubeService(context, videoPath, f, 1); 
            	      	   }
            	      	 finish();
            		}
         		}else if(VideoEditorApplication.uploadStatus == 0){
         			finish();
         		}else if(VideoEditorApplication.uploadStatus == 1){
         			verticalOkButton.performClick();
         		}
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With status 1 (relabelled by event 19) it opens the video, as the vertical cancel does.
            	if(VideoEditorApplication.uploadStatus == 1){
            		verticalCancelButton.performClick();
            	}
            	// finish runs for every status, so this button always closes the dialog, after the
            	// detail screen has been started in status 1.
            	finish();
            }
        });
        verticalOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				 // The shared text is share_contest_video_pre_text followed by shareUrl; a missing
				 // "video_share_url" extra is appended as the text "null".
				 shareText(getResources().getString(R.string.share), getResources().getString(R.string.app_name), getResources().getString(R.string.share_contest_video_pre_text) + shareUrl, null);
				 finish();
			}
		});
        
        verticalCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				 Intent it = new Intent(context, VSVideoDetailActivity.class);
				 it.putExtra("video_id", videoId);
				 // The detail screen receives the video id together with the source type 3.
				 it.putExtra("contest_video_detail_from_type", 3);
				 startActivity(it);
				 finish();
			}
		});
    }

    private void registerListeners() {
        // The same listener is registered for 19, 20 and 21; onEvent acts on 19 and 20, and 21
        // falls to the default branch.
        EventBus.getInstance().register(21, eventListener);
        EventBus.getInstance().register(19, eventListener);
        EventBus.getInstance().register(20, eventListener);
    }

    private void unregisterListeners() {
        EventBus.getInstance().unregister(21, eventListener);
        EventBus.getInstance().unregister(19, eventListener);
        EventBus.getInstance().unregister(20, eventListener);
    }

    private class UploadStatusListener implements EventListener {
        @Override
		public void onEvent(Event event) {
            switch (event.getType()) {
            // 19 rewrites the texts to the success version, but only on the horizontal buttons;
            // their click handlers then do what the vertical pair does.
            case 19:
            	// cancelButton is shown as well, so the dialog can be closed even if it opened in
            	// the uploading state.
            	buttonLayout.setVisibility(View.VISIBLE);
            	cancelButton.setVisibility(View.VISIBLE);
            	dialogTitle = getString(R.string.vsc_contest_video_upload_success_title);
                dialogContent = String.format(getString(R.string.vsc_contest_video_upload_success_content), contestName);
                dialogContentBelow = getString(R.string.vsc_contest_video_upload_success_content_tip);
                okLabel = getString(R.string.vsc_contest_video_upload_success_share_to_get_more_votes);
                cancelLabel = getString(R.string.vsc_contest_video_upload_success_check_video);
                
                titleView.setText(dialogTitle);
                contentView.setText(dialogContent);
                contentBelowView.setText(dialogContentBelow);
                okButton.setText(okLabel);
                cancelButton.setText(cancelLabel);
                break;
            // Failure event: only buttonLayout is made visible. cancelButton keeps its current
            // visibility, and the OK handler reuploads only if uploadStatus reads 2 when it is
            // clicked.
            case 20:
            	//显示横排两个按钮
            	buttonLayout.setVisibility(View.VISIBLE);
            	
                dialogTitle = getString(R.string.vsc_contest_video_upload_fail_title);
                dialogContent = getString(R.string.vsc_contest_video_upload_fail_content);
                dialogContentBelow = "";
                okLabel = getString(R.string.vsc_contest_video_upload_fail_reupload);
                cancelLabel = getString(R.string.cancel);
                
                titleView.setText(dialogTitle);
                contentView.setText(dialogContent);
                contentBelowView.setText(dialogContentBelow);
                okButton.setText(okLabel);
                cancelButton.setText(cancelLabel);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Share text.
     */
    private void shareText(String chooserTitle, String header, String emailBody, String name) {
        // Builds a plain-text ACTION_SEND with header as the subject and emailBody as the text. It
        // is wrapped in a chooser titled chooserTitle and started with FLAG_ACTIVITY_NEW_TASK.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, header);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.startActivity(Intent.createChooser(emailIntent, chooserTitle));
    }
}
