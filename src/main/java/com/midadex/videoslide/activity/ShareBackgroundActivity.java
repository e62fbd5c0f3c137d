/*
 * Takes an exported video and passes it to one share target, chosen by an integer channel read
 * from the launching intent, then moves on to the share result page. onCreate reads the channel,
 * path, export type and editor type, and calls shareByChannel at once. shareByChannel usually
 * starts an ACTION_SEND intent that carries the video as EXTRA_STREAM. Channels 6 and 7 (for one
 * package) first register the video in the media store, and fall back to findVideoUri to get a
 * content uri. Returning from the target triggers onRestart, which forwards the same values to
 * ShareResultActivity and finishes this activity.
 */
package com.midadex.videoslide.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoCreator;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.MeipaiHelper;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;

import java.io.File;

/**
 * Hands the exported video to the chosen share channel and then opens the share result page.
 */
public class ShareBackgroundActivity extends BaseActivity{
	private Context context;
	/**
	 * Chooses the branch in shareByChannel and is forwarded to the result page. It defaults to 1
	 * when the extra is missing, and 1 matches no branch, so nothing is started in that case.
	 */
	private int shareChannel;
	public static boolean isSharing = false;
	/**
	 * Stays -1 when the "exporttype" extra is absent. onRestart forwards it as an int even though
	 * it arrives here as a string.
	 */
	private int exportType = -1;
	 private String editorType = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_messenager_background);
		context = this;
		shareChannel = getIntent().getIntExtra("shareChannel", 1);
		// Must be set before shareByChannel runs, since every branch builds a File or uri from it.
		// A null path makes new File throw a NullPointerException.
		videoPath = getIntent().getStringExtra("path");
		String temp = getIntent().getStringExtra("exporttype");
		if (temp != null) {
			// A non-numeric string makes Integer.valueOf throw a NumberFormatException during
			// onCreate.
			exportType = Integer.valueOf(temp);
		}
		editorType = getIntent().getStringExtra("editorType");
		// Normalised to an empty string so onRestart never forwards null.
		if(editorType == null)
		{
			editorType = "";
		}
	
		// Sharing starts straight away in onCreate; this screen waits for no user input.
		shareByChannel();
	}
	
	/**
	 * Starts the share target for shareChannel. Every branch except 14 and 15 leaves this activity
	 * open so that returning from the target triggers onRestart (14, the gallery, goes on at once).
	 * A channel that matches no branch starts nothing.
	 */
	private void shareByChannel(){
		// finish() runs whether or not the file exists, so this channel never reaches onRestart or
		// the result page.
		if(shareChannel == 15)
		{
			File f = new File(videoPath);
			if (f != null && f.exists() && f.isFile()) {
				VSCommunityUtils.upLoadVideoAndStartYoutubeService(this, videoPath, f, 0);
			}
			finish();
		}
		else if(shareChannel == 2)
		{
			// Explicit component in a fixed package. The intent starts only when the path is an
			// existing regular file; otherwise nothing starts and the activity stays open.
			Intent wechatIntent = new Intent();
			ComponentName comp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI");
			wechatIntent.setComponent(comp);
			wechatIntent.setAction(Intent.ACTION_SEND);
			wechatIntent.setType("video/*");
			wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			File f = new File(videoPath);
			if (f != null && f.exists() && f.isFile()) {
				wechatIntent.setType("video/*");
				Uri vidoeURI = Uri.fromFile(f);
				wechatIntent.putExtra(Intent.EXTRA_STREAM, vidoeURI);
				startActivity(wechatIntent);
			}
		}else if(shareChannel == 16)
		{
			 // Hands this activity's own launching intent to the helper's api before sharing. A
			 // failure is reported back through shareListener.
			 MeipaiHelper.getInstance().api.handleIntent(getIntent(), null);
			 MeipaiHelper.share(this,shareListener,videoPath);
		}
		else if(shareChannel == 3)
		{
			// Channels 3, 4, 5, 6, 7 and 11 need a "paramResolveInfo" extra holding the caller's
			// chosen ResolveInfo, whose package and class names form the explicit component. If
			// the extra is missing, the .activityInfo access throws a NullPointerException.
			ActivityInfo activityName = ((ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo")).activityInfo;
			ComponentName comp = new ComponentName(
					activityName.applicationInfo.packageName, activityName.name);
			Intent wechatIntent = new Intent(Intent.ACTION_SEND);
			wechatIntent.setType("video/*");
			wechatIntent.setComponent(comp);
			wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File f = new File(videoPath);
			if (f != null && f.exists() && f.isFile()) {
				wechatIntent.setType("video/*");
				
				Uri uri = Uri.fromFile(f);
              
				wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(wechatIntent);
			}
		} else if (shareChannel == 4) 
		{
			Intent wechatIntent = new Intent();
			ActivityInfo activityName = ((ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo")).activityInfo;
			ComponentName comp = new ComponentName(
					activityName.applicationInfo.packageName, activityName.name);
			wechatIntent.setComponent(comp);
			wechatIntent.setAction(Intent.ACTION_SEND);
			wechatIntent.setType("video/*");
			wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			File f = new File(videoPath);
			if (f != null && f.exists() && f.isFile()) {
				wechatIntent.setType("video/*");
				Uri vidoeURI = Uri.fromFile(f);
				wechatIntent.putExtra(Intent.EXTRA_STREAM, vidoeURI);
				startActivity(wechatIntent);
			}
		} else if (shareChannel == 5)
		{
			// Unlike 3 and 4, this branch does not check that the file exists, and it adds title,
			// subject and text extras alongside the file uri.
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");
			Uri uri = Uri.fromFile(new File(videoPath));
			ActivityInfo activityName = resolveInfo.activityInfo;
			ComponentName comp = new ComponentName(
					activityName.applicationInfo.packageName, activityName.name);
			Intent wechatIntent = new Intent(Intent.ACTION_SEND);
			wechatIntent.setType("video/*");
			wechatIntent.setComponent(comp);
			wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
			wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			wechatIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
			wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(wechatIntent);
		}
		else if(shareChannel == 6)
		{
			// Register the video in the media store so the target app gets a content uri
			ContentValues values = new ContentValues(4);
			// DATE_ADDED is in seconds, so milliseconds are divided by 1000L; for example, 5,000
			// ms is stored as 5.
			values.put(MediaStore.Video.Media.DATE_ADDED,
					System.currentTimeMillis() / 1000L);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			LogUtil.print("cxs","share path = "+videoPath);
			// Storing the path in DATA lets findVideoUri match this same path when the insert
			// yields no uri.
			values.put(MediaStore.Video.Media.DATA, videoPath);
			Uri uri = context.getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

			// With no inserted uri, an existing row is looked up by path. If none is found, an
			// error toast and an analytics event follow, and the method returns without starting a
			// target, leaving the activity open.
			if (uri == null) {
				String videoUriStr = findVideoUri(context, videoPath);
				if (videoUriStr != null) {
					uri = Uri.parse(videoUriStr);
					
				} else {
					ToastUtil.show(
							context.getResources().getString(
									R.string.share_info_error), -1, 1);
					com.umeng.analytics.MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
					return;
				}
			}

			ActivityInfo activityName = ((ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo")).activityInfo;
			ComponentName comp = new ComponentName(
					activityName.applicationInfo.packageName, activityName.name);
			Intent wechatIntent = new Intent(Intent.ACTION_SEND);
			wechatIntent.setType("video/*");
			wechatIntent.setComponent(comp);
			wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
			wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			wechatIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
			wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(wechatIntent);

		}else if(shareChannel == 8)
		{
			Uri uri = null;
			
			uri = Uri.fromFile(new File(videoPath));
			// Fixed target component, sent with a file uri; the file's existence is not checked.
			ComponentName comp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");

			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("video/*");
			mIntent.setComponent(comp);
			mIntent.putExtra(Intent.EXTRA_TITLE, "Title");
			mIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			mIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			
		}else if(shareChannel == 9)
		{
			Uri uri = null;
uri = Uri.fromFile(new File(videoPath));
			ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");

			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("video/*");
			mIntent.setComponent(comp);
			mIntent.putExtra(Intent.EXTRA_TITLE, "Title");
			mIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			mIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		}else if(shareChannel == 10)
		{
			File f = new File(videoPath);
			// The subject and body extras carry the file name and a localised message, next to the
			// file stream.
			Intent mIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
			mIntent.putExtra("subject", f.getName());
			mIntent.setType("video/*");
			mIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
			mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		}else if(shareChannel == 11)
		{
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");
			Uri uri = Uri.fromFile(new File(videoPath));
			ActivityInfo activityName = resolveInfo.activityInfo;
			ComponentName comp = new ComponentName(
					activityName.applicationInfo.packageName, activityName.name);
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("video/*");
			mIntent.setComponent(comp);
			mIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		}else if(shareChannel == 14)
		{
			// Asks the media scanner to index the file through a broadcast, then calls onRestart
			// directly, which opens the result page and finishes this activity.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoPath)));
			onRestart();
		}else if(shareChannel == 13)
		{
			File f = new File(videoPath);
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.putExtra("subject", f.getName());
			mIntent.setType("video/*");
			mIntent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));
			mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		}
		else if(shareChannel == 7)
		{
			ResolveInfo resolveInfo = (ResolveInfo) getIntent()
					.getParcelableExtra("paramResolveInfo");
			Uri uri = Uri.fromFile(new File(videoPath));
			// Any package other than this one gets the plain file uri. This package instead goes
			// through the same media store registration and fallback as channel 6.
			if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
				LogUtil.d("shareDefault", "packageName"  + resolveInfo.activityInfo.packageName + "name" +resolveInfo.activityInfo.name);
				Intent wechatIntent = new Intent(Intent.ACTION_SEND);
				wechatIntent.setType("video/*");
				wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);
				wechatIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				wechatIntent.setComponent(new ComponentName(
						resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
				wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(wechatIntent);
			} else {
				// YouTube needs a media store uri instead of a file uri
				ContentValues values = new ContentValues(4);
				values.put(MediaStore.Video.Media.DATE_ADDED,
						System.currentTimeMillis() / 1000L);
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				LogUtil.print("cxs","share path = "+videoPath);
				values.put(MediaStore.Video.Media.DATA, videoPath);
				Uri contentUri = context.getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

				if (contentUri == null) {
					String videoUriStr = findVideoUri(context, videoPath);
					if (videoUriStr != null) {
						contentUri = Uri.parse(videoUriStr);
					} else {
						ToastUtil.show(
								context.getResources().getString(
										R.string.share_info_error), -1, 1);
						com.umeng.analytics.MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
						return;
					}
				}

				ActivityInfo activityName = resolveInfo.activityInfo;
				ComponentName comp = new ComponentName(
						activityName.applicationInfo.packageName, activityName.name);
				Intent wechatIntent = new Intent(Intent.ACTION_SEND);
				wechatIntent.setType("video/*");
				wechatIntent.setComponent(comp);
				wechatIntent.putExtra(Intent.EXTRA_TITLE, "Title");
				wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
				wechatIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				wechatIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(wechatIntent);
			}
		}
	}
	
	/**
	 *  meipai 分享回调
	 */
	private MeipaiHelper.MeipaiCallback shareListener= new MeipaiHelper.MeipaiCallback() {
		
		// Shows an informational dialog; its click listener does nothing, and this activity stays
		// open afterwards.
		@Override
		public void onShareFailed() {
			DialogHelper.showTipsDialog(context,
					getString(R.string.editor_text_dialog_title),
					getString(R.string.share_wei_xin_friend_maseege), true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
	};

	private String videoPath;
	/**
	 * Sent as EXTRA_TEXT by channels 5, 6, 7, 8, 9 and 11.
	 */
	String shareText = "#videomaker make by @sample_studio";


	/**
	 * Queries external video rows whose DATA equals filePath, and builds the content uri plus "/"
	 * plus the first row's _ID; for example, id 42 gives the external video uri followed by "/42".
	 * It returns null when no row matches. Any exception, including a null cursor, shows the error
	 * toast, logs the analytics event and returns null.
	 */
	public static String findVideoUri(Context context, String filePath) {
		String videoUriStr = null;
		ContentResolver resolver = context.getContentResolver();

		try {
			Uri contentUri = MediaStore.Video.Media
					.getContentUri("external");

			final String[] filePathColumn = {MediaStore.Video.Media._ID};

			Cursor cursor = resolver.query(
					contentUri,
					filePathColumn,
					MediaStore.Video.Media.DATA + " = ?",
					new String[]{filePath},
					null
			);
			// The count check below returns before any value is read, so an empty result never
			// reaches getLong.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			LogUtil.d("cxs","columnIndex="+columnIndex);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			long videoId = cursor.getLong(columnIndex);
			cursor.close();
			// An id of -1 is treated the same as no match.
			if (videoId != -1) {
				videoUriStr = contentUri.toString() + "/" + videoId;
			}else {
				videoUriStr = null;
			}
			LogUtil.print("cxs","videoUriStr="+videoUriStr);
		}catch (Exception e) {
			ToastUtil.show(
					context.getResources().getString(
							R.string.share_info_error), -1, 1);
			com.umeng.analytics.MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		}

		return videoUriStr;
	}

	/**
	 * Runs when the user comes back from the share target, and is also called directly for channel
	 * 14. It starts the result page and then finishes, so the share target is never reopened from
	 * here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent intentPreview = new Intent();
		intentPreview.setClass(this, ShareResultActivity.class);
		intentPreview.putExtra("shareChannel", shareChannel);
		// export2share true makes ShareResultActivity run FxEngine.cleanUp on a background thread.
		intentPreview.putExtra("export2share", true);
		intentPreview.putExtra("path", videoPath);
		intentPreview.putExtra("exporttype", exportType);
		intentPreview.putExtra("editorType", editorType);
		startActivity(intentPreview);
		finish();
		VideoCreator.init(null, null);
	}
}
