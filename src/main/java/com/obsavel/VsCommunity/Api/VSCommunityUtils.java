/*
 * Offers three independent static helpers for community requests: a random request id, a
 * connectivity check that can warn the user, and the start of a contest upload service whose
 * extras carry the clip's size and duration.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;

import java.io.File;
import java.util.UUID;

/** Helpers of the community requests. */
public class VSCommunityUtils {

    /** A new id for one request (32 hex digits). */
    public static String getRequestID(Context context) {
        // The context is not used; the four hyphens are removed from the UUID's 36 characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Whether a network is connected; when not and showTip is set, says so in a toast. */
    public static boolean isConnectNetWork(Context context, boolean showTip) {
        // A null context counts as offline and shows no toast.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network also counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showTip) {
            Toast.makeText(context, R.string.network_bad, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * Starts the upload of a video to the current contest (VideoEditorApplication.selectedContestId and
     * contestName) in YoutubeVideoQueryService; videoFrom tells where it was chosen.
     */
    public static void upLoadVideoAndStartYoutubeService(Context context, String videoPath, File file, int videoFrom) {
        // Stays 0 when the file cannot be read or has no duration metadata; otherwise it is the
        // duration in milliseconds.
        int videoLength = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                videoLength = Integer.parseInt(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released even when reading failed, and a failing release does
                // not stop the upload.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VideoEditorApplication.uploadStatus = 0;
        Intent intent = new Intent();
        // The service is addressed by a class-name string, which must match the service's actual
        // package and class.
        intent.setClassName(context, "com.midadex.videoslide.service.YoutubeVideoQueryService");
        intent.putExtra("contestId", VideoEditorApplication.selectedContestId);
        intent.putExtra("contestName", VideoEditorApplication.selectedContestName);
        // A null file sends a size of 0 bytes.
        intent.putExtra("videoSize", file == null ? 0L : file.length());
        intent.putExtra("videoLength", videoLength);
        intent.putExtra("videoFrom", videoFrom);
        intent.putExtra("videoPath", videoPath);
        context.startService(intent);
    }
}
