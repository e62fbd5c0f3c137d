/*
 * Runs contest video uploads in the background. onStart reads the upload's parameters from the
 * intent, starts an UploadThread and shows an uploading notification. The thread uploads the file
 * and, given a video id, posts a contest entry request to the community server; a failed upload
 * and the server's answer both reach UploadCallback. The callback records the outcome in
 * VideoEditorApplication.uploadStatus (1 success, 2 failure) and sends a Message carrying the
 * upload's parameters to messageHandler. The handler replaces the notification, finishes any open
 * tip dialog and starts a new VSContestVideoUploadTipDialogActivity. Every notification is posted
 * under id 0, so each one replaces the last.
 */
package com.midadex.videoslide.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.activity.VSContestVideoUploadTipDialogActivity;
import com.midadex.videoslide.data.SortableItem;
import com.midadex.videoslide.tool.LogUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.midadex.videoslide.network.ApiClient;
import com.google.api.services.youtube.YouTubeUploadStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Comparator;

/**
 * @description videoshow视频上传youtube同步状态查询服务<br>
 */
public class YoutubeVideoQueryService extends Service {
    /**
     * Set to the service itself in onCreate. The handler and the callbacks use it to start
     * activities and for the MobclickAgent.onEvent call.
     */
    private Context context;

    /**
     * Static, so it is shared by every instance. showNotification creates it on first use.
     */
    public static NotificationManager notificationManager;
    /**
     * Built once in onCreate and reused. Each showNotification changes only its title, so the
     * icon, content text, auto-cancel and defaults carry over.
     */
    private NotificationCompat.Builder notificationBuilder;

    public static int uploadState = -1;
    private static int successNotificationId = 1001;
    private static int failureNotificationId = 1002;
    public static boolean uploading = false;
    /**
     * Created with the no-argument Handler constructor while the service is being constructed, so
     * it runs on the main thread. UploadCallback, whichever thread calls it, hands its results
     * here, and the notification and activity work happens on the main thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is a successful contest entry: its Bundle carries the share URL and videoId
            // parsed from the server's answer.
            switch (msg.what) {
                case 1: {
                    showNotification(
                            getResources().getString(R.string.vsc_contest_video_is_uploaded_successfully), 1);
                    // Only one tip dialog is kept: an instance still showing is finished before
                    // the new one starts.
                    if (VSContestVideoUploadTipDialogActivity.instance != null) {
                        VSContestVideoUploadTipDialogActivity.instance.finish();
                    }
                    String channelId = "VSC_CONTEST_VIDEO_UPLOAD_SUCCESS";
                    MobclickAgent.onEvent(context,
                            channelId);
                    Bundle data = msg.getData();
                    Intent intent = new Intent();
                    // videoFrom 0 opens the dialog with tag 1, the contest id, export type "3",
                    // and enableads and export2share set to false. videoFrom 1 passes only the
                    // path, share URL, video id and contest name.
                    if (data.getInt("videoFrom") == 0) {
                        intent.setClass(context, VSContestVideoUploadTipDialogActivity.class);
                        intent.putExtra("tag", 1);
                        intent.putExtra("path", data.getString("videoPath", ""));
                        intent.putExtra("contest_id", data.getInt("contestId", VideoEditorApplication.defaultContestId));
                        intent.putExtra("contestName", data.getString("contestName", VideoEditorApplication.defaultContestName));
                        intent.putExtra("exporttype", "3");
                        intent.putExtra("video_share_url", data.getString("video_share_url"));
                        intent.putExtra("videoId", data.getInt("videoId"));
                        intent.putExtra("enableads", false);
                        intent.putExtra("export2share", false);
                    } else if (data.getInt("videoFrom") == 1) {
                        intent.setClass(context, VSContestVideoUploadTipDialogActivity.class);
                        intent.putExtra("path", data.getString("videoPath", ""));
                        intent.putExtra("video_share_url", data.getString("video_share_url"));
                        intent.putExtra("videoId", data.getInt("videoId"));
                        intent.putExtra("contestName", data.getString("contestName", VideoEditorApplication.defaultContestName));
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context, which has no task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
                // what 3 means the upload or reporting it failed (arg1 STATE_NOT_UPLOADED: the
                // upload). It opens the same dialog as case 1, which shows the failure, with a
                // notification text of its own, and makes no MobclickAgent.onEvent call.
                case 3: {
                    showNotification(getResources().getString(msg.arg1 == STATE_NOT_UPLOADED
                                    ? R.string.vsc_contest_video_upload_fail_content
                                    : R.string.vsc_contest_video_is_uploaded_success_but_report_fail),
                            2);
                    if (VSContestVideoUploadTipDialogActivity.instance != null) {
                        VSContestVideoUploadTipDialogActivity.instance.finish();
                    }
                    // The Bundle holds the upload's parameters, so the dialog can upload the same
                    // video again; it has no share URL or video id.
                    Bundle data = msg.getData();
                    Intent intent = new Intent();
                    if (data.getInt("videoFrom") == 0) {
                        intent.setClass(context, VSContestVideoUploadTipDialogActivity.class);
                        intent.putExtra("tag", 1);
                        intent.putExtra("path", data.getString("videoPath", ""));
                        intent.putExtra("contest_id", data.getInt("contestId", VideoEditorApplication.defaultContestId));
                        intent.putExtra("contestName", data.getString("contestName", VideoEditorApplication.defaultContestName));
                        intent.putExtra("exporttype", "3");
                        intent.putExtra("video_share_url", data.getString("video_share_url"));
                        intent.putExtra("videoId", data.getInt("videoId"));
                        intent.putExtra("enableads", false);
                        intent.putExtra("export2share", false);
                    } else if (data.getInt("videoFrom") == 1) {
                        intent.setClass(context, VSContestVideoUploadTipDialogActivity.class);
                        intent.putExtra("path", data.getString("videoPath", ""));
                        intent.putExtra("video_share_url", data.getString("video_share_url"));
                        intent.putExtra("videoId", data.getInt("videoId"));
                        intent.putExtra("contestName", data.getString("contestName", VideoEditorApplication.defaultContestName));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    };
    private UploadThread uploadTask;
    private String videoTitle;
    /** Callback state of an upload that never reached the video host. */
    private static final int STATE_NOT_UPLOADED = -1;

    /**
     * Returns null, so the service cannot be bound and works only when started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The title given here is replaced by each showNotification call. The small icon, content
        // text, auto-cancel and DEFAULT_ALL sound, vibration and lights stay as set.
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("视频上传成功")
                .setContentText("videoshow");

        notificationBuilder.setTicker("");
        notificationBuilder.setNumber(5);
        notificationBuilder.setAutoCancel(true);// 设置可以清除
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation calls onStart with the intent, and onStart is where the upload
        // begins.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d("111111", "intent=" + intent);
        // A null intent starts nothing and shows no notification. Each non-null intent starts a
        // new thread; uploadTask keeps only the latest, while earlier threads keep running.
        if (intent != null) {
            // Missing extras fall back to the default contest id, 0 for size, length and
            // videoFrom, and null for the name and path.
            int contestId = intent.getIntExtra("contestId", VideoEditorApplication.defaultContestId);
            String contestName = intent.getStringExtra("contestName");
            long videoSize = intent.getLongExtra("videoSize", 0);
            int videoLength = intent.getIntExtra("videoLength", 0);
            int videoFrom = intent.getIntExtra("videoFrom", 0);
            String videoPath = intent.getStringExtra("videoPath");
            uploadTask = new UploadThread(contestId, contestName, videoSize, videoLength,
                    videoFrom, videoPath);
            uploadTask.start();
            showNotification(
                    getResources().getString(R.string.vsc_contest_video_is_uploading),
                    0);
        }
        super.onStart(intent, startId);
    }

    /**
     * Sets the text as the notification title and posts it under id 0, replacing whatever
     * notification this service showed before.
     */
    private void showNotification(String text, int tag) {
        notificationBuilder.setContentTitle(text);
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
        return;
    }

    /**
     * Holds the parameters of one upload. The constructor resets
     * VideoEditorApplication.uploadStatus to 0, so a 1 or 2 left by an earlier UploadCallback is
     * not taken as this upload's outcome.
     */
    class UploadThread extends Thread {
        /**
         * Copies of the intent extras, which UploadCallback reads to fill the Bundle for the
         * handler.
         */
        int contestId = 0;
        String contestName = "";
        long videoSize = 0;
        int videoLength = 0;
        int videoFrom = 0;
        String videoPath = "";
        /**
         * UploadCallback sets this to false once an outcome is known.
         */
        boolean running = true;
        int retryCount = 0;
        int maxRetries = 10;

        public UploadThread(int contestId, String cName, long vSize, int vLen, int vFrom, String vPath) {
            this.contestId = contestId;
            contestName = cName;
            videoSize = vSize;
            videoLength = vLen;
            videoFrom = vFrom;
            videoPath = vPath;
            VideoEditorApplication.uploadStatus = 0;
        }

        /**
         * Uploads the video to YouTube, then enters it in the contest on the community server; the
         * server's answer goes to UploadCallback. A failed upload is answered as a failure there.
         */
        @Override
        public void run() {
            // One callback serves both the failed-upload report and the server request, so either
            // outcome reaches the handler the same way.
            UploadCallback callback = new UploadCallback(this);
            // A null id means the upload failed, and the callback is told so with
            // STATE_NOT_UPLOADED.
            String originId = YouTubeUploadStandIn.upload(new File(videoPath), contestName);
            if (originId == null) {
                callback.VideoShowActionApiCallBake("", STATE_NOT_UPLOADED, "");
                return;
            }
            try {
                // The entry names the contest by categoryId and the hosted video by originId. The
                // title is the file name including its extension, for example clip.mp4.
                JSONObject json = new JSONObject();
                json.put("userId", VscUserinfoSession.getUserID());
                json.put("categoryId", contestId);
                json.put("originId", originId);
                json.put("title", new File(videoPath).getName());
                json.put("videoSize", videoSize);
                json.put("videoLength", videoLength);
                json.put("lang", VideoEditorApplication.languageCode);
                json.put("actionId", "/contest/uploadVideo.htm");
                json.put("requestId", VSCommunityUtils.getRequestID(context));
                // The action path is used both as the endpoint and inside the body as actionId.
                ApiClient.request("/contest/uploadVideo.htm", json.toString(), callback);
            } catch (JSONException e) {
                // A JSON build error is reported as state 0. That takes the failure branch with
                // arg1 0, so the notification shows the uploaded-but-report-failed text, not the
                // upload-failure one.
                callback.VideoShowActionApiCallBake("", 0, "");
            }
        }
    }

    /**
     * Orders SortableItem objects by String.compareTo on their names, which is case-sensitive, so
     * "Zoo" sorts before "apple". The UploadThread passed in is not kept, and an argument that is
     * not a SortableItem fails the cast.
     */
    class SortableItemNameComparator implements Comparator {
        SortableItemNameComparator(UploadThread uploadThread1) {
        }

        @Override
        public int compare(Object p1, Object p2) {
            return compareByName((SortableItem) p1, (SortableItem) p2);
        }

        public int compareByName(SortableItem sortableItem1,
                                 SortableItem sortableItem2) {
            return sortableItem1.getName().compareTo(sortableItem2.getName());
        }

    }

    /**
     * Turns the community server's answer, or a failure made locally by UploadThread, into a
     * handler message. State 1 is success and every other value is failure.
     */
    class UploadCallback implements VSApiInterFace {
        UploadCallback(UploadThread uploadTask) {
            uploadThread = uploadTask;
        }

        @Override
        public void VideoShowActionApiCallBake(String action, int state, String result) {
            // If the answer cannot be parsed, message 1 is still sent, with an empty share URL and
            // videoId 0.
            if (state == 1) {
                LogUtil.log("YoutubeVideoQueryService", result);
                String video_share_url = "";
                int videoId = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    video_share_url = jsonObject.getString("video_share_url");
                    videoId = jsonObject.getInt("videoId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The Bundle carries every upload parameter plus the server's share URL and video
                // id, for the dialog started in handleMessage.
                Message message = new Message();
                message.what = 1;
                Bundle data = new Bundle();
                data.putString("videoPath", uploadThread.videoPath);
                data.putInt("contestId", uploadThread.contestId);
                data.putString("video_share_url", video_share_url);
                data.putInt("videoId", videoId);
                data.putString("contestName", uploadThread.contestName);
                data.putLong("videoSize", uploadThread.videoSize);
                data.putInt("videoLength", uploadThread.videoLength);
                data.putInt("videoFrom", uploadThread.videoFrom);
                message.setData(data);
                YoutubeVideoQueryService.this.messageHandler.sendMessage(message);
                // 1 marks success here, and the failure branch below sets 2. Both branches also
                // clear the thread's running flag.
                VideoEditorApplication.uploadStatus = 1;
                uploadThread.running = false;
            } else {
                VideoEditorApplication.uploadStatus = 2;
                uploadThread.running = false;
                // obtainMessage binds the message to messageHandler with what 3 and the callback
                // state in arg1, so sendToTarget queues it there.
                Message message = YoutubeVideoQueryService.this.messageHandler.obtainMessage(3, state, 0);
                Bundle data = message.getData();
                data.putString("videoPath", uploadThread.videoPath);
                data.putInt("contestId", uploadThread.contestId);
                data.putString("contestName", uploadThread.contestName);
                data.putInt("videoFrom", uploadThread.videoFrom);
                message.sendToTarget();
            }
        }

        /**
         * The thread whose parameters fill every message this callback sends.
         */
        private UploadThread uploadThread;
    }
}
