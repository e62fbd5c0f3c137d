/*
 * Lets the signed-in user change their nickname and profile icon, then sends each change to the
 * community server. A nickname change is checked for length and skipped when unchanged. Otherwise
 * it goes out through VSCommunityRequest, whose callback posts message 103 to messageHandler; the
 * handler updates the session, posts event 16 and closes the screen. An icon change starts from a
 * dialog that opens the gallery (request 20) or the camera (request 21, after the CAMERA
 * permission is granted). UCrop then crops the image to a square at the fixed cropOutputUri file,
 * and uploadIcon posts that file on a background thread, stores the returned icon name and posts
 * event 15. createTempUri sets cameraUri and tempUri, and onActivityResult reads them later.
 */
package com.midadex.videoslide.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.ucrop.UCrop;
import com.midadex.videoslide.util.CameraUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.PermissionUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityConfig;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.midadex.videoslide.view.VsCommunityCircleImageView;
import com.obsavel.VsCommunity.entity.UserPageModifyParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * V拍用户信息页面
 */
public class VsCommunityUserPageModifyActivity extends BaseActivity implements View.OnClickListener, VSApiInterFace {

    //title layout
    private RelativeLayout backButton, nextButton;
    private TextView titleView;
    private ImageView commitView;

    /**
     * Shows the current icon, is the tap target for changing it, and receives the decoded bitmap
     * after a successful upload.
     */
    private VsCommunityCircleImageView iconView;
    private TextView nickNameView;
    private View rootView;
    private LayoutInflater layoutInflater;

    private VsCommunityUserPageModifyActivity thisActivity;
    /**
     * Filled by checkNickName on each save tap and read again by the API callback and
     * messageHandler, so it holds the value that was sent to the server.
     */
    private String nickName;
    private DisplayImageOptions displayOptions;
    private String defaultText = "";
    private File tempFile;
    /**
     * Once createTempUri succeeds, cameraUri and tempUri point to the same Temp/temp.png file;
     * cropOutputUri is set once in onCreate and every crop overwrites that file.
     */
    private Uri cameraUri, tempUri, cropOutputUri;
    /**
     * Largest width and height in pixels of the cropped icon; with the 1:1 ratio used in startCrop
     * the result is at most 180 by 180.
     */
    private int cropSize = 180;
    private String tempDirectory = StoragePaths.getRootPath() + File.separator + "Temp" + File.separator;
    /**
     * Ends with a separator so file names can be appended directly: both the crop output and the
     * upload path are this root plus "potrait.png".
     */
    private String photoDirectory = StoragePaths.getRootPath() + File.separator;
    private String tempImagePath;
    /**
     * Path uploaded when request code 22 returns; it starts empty.
     */
    private String pendingPath = "";

    /**
     * Filled from VSCommunityRequest.getInstance() each time an update is sent.
     */
    private VSCommunityRequest request;
    private boolean enabled = true;

    /**
     * 打开Source选择Dialog
     */
    private RadioGroup.OnCheckedChangeListener sourceChooserListener = new RadioGroup.OnCheckedChangeListener() {

        // Runs when the user picks an option in the dialog built by showPhotoDialog; rb_0 is the
        // album and rb_1 is the camera.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.rb_0:
                    openGallery();
                    break;
                case R.id.rb_1:

                    // Without the permission this only asks for it, with request code 2; the
                    // camera does not open after a grant, so the user must pick the option again.
                    if (PermissionUtil.hasPermission(VsCommunityUserPageModifyActivity.this, Manifest.permission.CAMERA)) {
                        if (CameraUtil.hasCamera(VsCommunityUserPageModifyActivity.this)) {
                            openCamera();
                        } else {
                            ToastUtil.showToast(R.string.camera_util_no_camera_tip);
                        }
                    } else {
                        ActivityCompat.requestPermissions(VsCommunityUserPageModifyActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 2);
                    }

                    break;
                default:
                    break;
            }

        }
    };
    private String lastCropPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        // Fixed crop destination, so each new crop replaces the previous icon file instead of
        // piling up copies.
        cropOutputUri = Uri.fromFile(new File(photoDirectory, "potrait.png"));
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.vsc_userpage_modify, null);
        setContentView(rootView);

        // displayOptions must be set before loadUserInfo, which skips loading the icon while it is
        // null.
        displayOptions = ImageOptionsFactory.createOptions(R.drawable.ic_vsc_person, true, true, true);
        initViews();
        bindListeners();
        loadUserInfo();

    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {

        // Leaves the layout defaults in place when the session has no user or no nickname; the
        // icon is loaded only when an icon name is present as well.
        if (VscUserinfoSession.getUserInfo() != null && VscUserinfoSession.getUserInfo().getNickName() != null) {
            //nickname
            nickNameView.setText(VscUserinfoSession.getUserInfo().getNickName());
            //user icon
            if (displayOptions != null && VscUserinfoSession.getUserInfo().getIconName() != null) {
                VideoEditorApplication.getImageLoader().displayImage(VscUserinfoSession.getUserInfo().getIconName(), iconView, displayOptions);
            }
        }
    }

    /**
     * 初始化控件
     */
    public void initViews() {

        //nav_bar
        backButton = (RelativeLayout) rootView.findViewById(R.id.vtn_back);
        rootView.findViewById(R.id.iv_back_arrow).setVisibility(rootView.VISIBLE);
        nextButton = (RelativeLayout) rootView.findViewById(R.id.vtn_next);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.vsc_account_string);
        commitView = (ImageView) rootView.findViewById(R.id.iv_next_commit);
        // The commit icon is made visible so the next button reads as "save" on this screen.
        commitView.setVisibility(rootView.VISIBLE);

        iconView = (VsCommunityCircleImageView) rootView.findViewById(R.id.iv_userinfoModify_icon);
        nickNameView = (TextView) rootView.findViewById(R.id.et_userinfoNiname);
    }

    /**
     * 绑定控件
     */
    public void bindListeners() {
        // All three views route to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vtn_back:
                finish();
                break;
            case R.id.vtn_next://保存用户信息

                // An invalid nickname shows a toast and nothing is sent; for example, with "Alice"
                // in the session, saving "Alice" just closes the screen, while "Alice2" sends a
                // request.
                if (checkNickName()) {
                    // When the session has no user or no nickname, the comparison is skipped and a
                    // request is always sent.
                    if (VscUserinfoSession.getUserInfo() != null && VscUserinfoSession.getUserInfo().getNickName() != null && nickName.equals(VscUserinfoSession.getUserInfo().getNickName())) {
                        finish();
                    } else {
                        sendUpdateRequest();
                    }
                }

                break;

            case R.id.iv_userinfoModify_icon: //点击换头像

                showPhotoDialog();

                break;

            default:
                break;
        }
    }

    /**
     * 校验昵称
     */
    private boolean checkNickName() {

        // Besides returning the result, this copies the field text into nickName, which the update
        // request and its callback rely on.
        boolean isCheckSuccess = false;
        nickName = nickNameView.getText().toString();
        if (nickName == null || nickName.equals("")) {
            ToastUtil.showToast(R.string.vsc_userinfo_modify_niname_tip);
        } else {
            // The bounds are inclusive and count UTF-16 chars: "abc" (3) fails, "abcd" (4) passes,
            // and a 17-char name fails.
            if (nickName.length() >= 4 && nickName.length() <= 16) {
                isCheckSuccess = true;
            } else {
                ToastUtil.showToast(R.string.vsc_usermodify_niname_length_tips);
            }
        }
        return isCheckSuccess;
    }

    /**
     * send request for update the nickName
     */
    private void sendUpdateRequest() {
        // The action id set here must match the one passed to sendRequest and the one
        // VideoShowActionApiCallBake checks, or the reply is ignored.
        UserPageModifyParam userPageModifyParam = new UserPageModifyParam();
        userPageModifyParam.setActionId("/user/updateUser.htm");
        userPageModifyParam.setNickName(nickName);
        userPageModifyParam.setLanguage(VideoEditorApplication.languageCode);
        userPageModifyParam.setUserId(VscUserinfoSession.getUserID());
        userPageModifyParam.setIsNick(1);
        userPageModifyParam.setParam_type(1);
        request = VSCommunityRequest.getInstance();
        // Passes this activity both as context and as the VSApiInterFace that receives the reply.
        request.putParam(userPageModifyParam, this, this);
        request.sendRequest("/user/updateUser.htm");
    }

    /**
     * 展示选择相机照片弹窗
     */
    private void showPhotoDialog() {

        // The two labels are listed album first, camera second, matching how sourceChooserListener
        // maps rb_0 and rb_1.
        DialogHelper
                .showSingleOptionDialog(
                        this,
                        getString(R.string.vsc_get_photos),
                        new String[]{getString(R.string.vsc_open_local_album),
                                getString(R.string.vsc_take_photograph)}, -1,
                        sourceChooserListener);

    }

    /**
     * 打开照相机
     */
    private void openCamera() {
        // Asks the camera app to write the full image to the temp file, and onActivityResult crops
        // cameraUri for request 21. If storage is not mounted, the extra is null and cameraUri
        // keeps any earlier value.
        Intent intentImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intentImageCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                createTempUri());
        startActivityForResult(intentImageCapture,
                21);
    }

    /**
     * 产生一个临时路径
     */
    private Uri createTempUri() {
        // Returns null and shows a toast when external storage is not mounted; otherwise it makes
        // sure Temp exists and always reuses the same temp.png.
        Uri resultUri = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File tempDir = new File(tempDirectory);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            tempImagePath = tempDirectory + "temp.png";

            tempFile = new File(tempImagePath);
            tempUri = Uri.fromFile(tempFile);

            cameraUri = tempUri;
            resultUri = tempUri;
        } else {
            ToastUtil.showTextToast(getResources().getString(R.string.unvailable_sd), -1, 1);
        }

        return resultUri;
    }

    /**
     * open the photoAlbum
     */
    private void openGallery() {
        // The openable category asks only for content that can be opened as a stream, which UCrop
        // needs in order to read the picked image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent,
                        getString(R.string.vsc_open_local_album)),
                20);
    }

    /**
     * 开始裁剪图片
     */
    private void startCrop(Uri sourceUri) {
        // UCrop returns with UCrop.REQUEST_CROP on success or with RESULT_ERROR on failure, and
        // both are handled in onActivityResult.
        UCrop
                .of(sourceUri, cropOutputUri)
                .withAspectRatio(1, 1).withMaxResultSize(cropSize, cropSize)
                .start(this);
    }

    /**
     * Only a file-scheme output is accepted; the path uploaded is built from photoDirectory, so it
     * is the same file cropOutputUri points to.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            if (resultUri.getScheme().equals("file")) {
                try {

                    String name;
                    name = String.format("%d_%s",
                            Calendar.getInstance().getTimeInMillis(),
                            resultUri.getLastPathSegment());
                    uploadIcon(photoDirectory + "potrait.png");
                } catch (Exception e) {
                    ToastUtil.showText(e.getMessage());
                    LogUtil.error("VsCommunityUserPageModifyActivity", resultUri.toString(), e);
                }
            } else {
                ToastUtil.showToast(R.string.toast_unexpected_error);
            }
        } else {
            ToastUtil.showToast(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    /**
     * 处理uCrop返回的错误
     */
    private void handleCropError(Intent result) {
        // Logs the crop error and shows its message, or a generic toast when UCrop gives no error.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            LogUtil.error("VsCommunityUserPageModifyActivity", "handleCropError: ", cropError);
            ToastUtil.showText(cropError.getMessage());
        } else {
            ToastUtil.showToast(R.string.toast_unexpected_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored here; 20 is the gallery, 21 the camera, 22 an upload of
        // pendingPath, and UCrop.REQUEST_CROP the cropper.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // A gallery result without a Uri is dropped with no message.
                    if ((data != null) && (data.getData() != null)) {
                        Uri selectedUri = data.getData();
                        if (selectedUri != null) {
                            startCrop(data.getData());
                        } else {
                            ToastUtil.showToast(R.string.toast_cannot_retrieve_selected_image);
                        }
                    }
                    break;
                case 21:
                    if (cameraUri != null) {
                        startCrop(cameraUri);
                    } else {
                        ToastUtil.showToast(R.string.toast_cannot_retrieve_selected_image);
                    }
                    break;
                case 22:
                    lastCropPath = null;
                    if (tempUri != null && data != null) {
                        uploadIcon(pendingPath);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
        }

        // Checked outside the switch because RESULT_ERROR is not RESULT_OK, so crop failures would
        // otherwise go unnoticed.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * upload user Icon
     */
    private void uploadIcon(final String path) {

        // Network I/O runs on a new thread because Android rejects network calls on the main
        // thread; UI work is posted back with runOnUiThread.
        new Thread() {
            public void run() {

                super.run();
                // The configured URL pattern takes the user ID as its format argument.
                String urlString = String.format(VSCommunityConfig.photo_URL, VscUserinfoSession.getUserID());
                LogUtil.debug("UploadUserIcon", urlString);
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost postRequest = new HttpPost(urlString);

                    File file = new File(path);
                    // The server receives the image file under the multipart field name "icon".
                    FilePart filePart = new FilePart("icon", file);
                    filePart.setContentType("contentType=multipart/form-data");
                    Part[] parts = {filePart};
                    MultipartEntity multipartEntity = new MultipartEntity(parts);
                    postRequest.setEntity(multipartEntity);
                    //开始发送请求
                    HttpResponse response = httpClient.execute(postRequest);
                    //获取头像上传成功之后，返回头像名字并保存到本地
                    String result = new String(EntityUtils.toString(response.getEntity()));
                    // getString throws when "userFromChannelId" or "iconName" is missing; the
                    // catch below then swallows it, so the icon name is not saved and the view is
                    // not updated.
                    JSONObject ob = new JSONObject(result);
                    //userFromChannelId
                    VscUserinfoSession.setGoogle_channel_id(ob.getString("userFromChannelId"));

                    //取得返回的新的userIcon的名字
                    String tempPhotoName = ob.getString("iconName");
                    // Saves the new icon name in preferences and, when a session user exists, on
                    // that user too, so both see the change.
                    VsCommunityKeySharedPreferences.put(VsCommunityUserPageModifyActivity.this, "xvideoshoweditor_userIconName", tempPhotoName);
                    if (VscUserinfoSession.getUserInfo() != null) {
                        VscUserinfoSession.getUserInfo().setIconName(tempPhotoName);
                    }
                    LogUtil.debug("UploadUserIcon", tempPhotoName);
                    //显示头像
                    InputStream is = new FileInputStream(file);
                    // Decodes the local file that was uploaded, not a server copy, so the view
                    // shows the change right away.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // Views may only be touched on the main thread, so the bitmap is handed over
                    // there.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            iconView.setImageBitmap(bitmap);
                        }
                    });


                    //通知V拍Item改变头像
                    EventBus.getInstance().post(15, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, releasing the client's connections either
                    // way.
                    httpClient.getConnectionManager().shutdown();
                }
            }

            ;
        }.start();
    }

    /**
     * handler 处理UI
     */
    public Handler messageHandler = new Handler() {

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread where the activity is built, so this code may touch views and finish the
        // activity.
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);
            switch (msg.what) {

                case 103:

                    // Message 103 comes only from VideoShowActionApiCallBake after a successful
                    // update, so the session nickname changes only once the server has accepted
                    // it.
                    ToastUtil.showToast(R.string.vsc_userinfo_modify_succes);
                    if (VscUserinfoSession.getUserInfo() != null) {
                        VscUserinfoSession.getUserInfo().setNickName(nickName);
                    }
                    //通知V拍Item, 修改用户信息
                    EventBus.getInstance().post(16, null);
                    finish();

                    break;

                default:
                    break;

            }
        }

        ;

    };

    @Override
    public void VideoShowActionApiCallBake(String actionId, int flag, String json) {

        if (actionId.equals("/user/updateUser.htm") && flag == 1) {

            //change the nickName
            try {
                // A bad or incomplete JSON reply is only logged, and the nickname is still saved
                // and reported as changed.
                JSONObject jo = new JSONObject(json);
                VscUserinfoSession.setGoogle_channel_id(jo.getString("userFromChannelId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stores the nickname that was sent under a fixed preferences key before the UI is
            // updated.
            VsCommunityKeySharedPreferences.put(this, "xvideoshoweditor_usernickname", nickName);
            messageHandler.sendEmptyMessage(103);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtil.info(null, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + LogUtil.arrayToString(permissions)
                + " grantResults:" + LogUtil.arrayToString(grantResults));

        switch (requestCode) {
            case 2: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取到权限
                    ToastUtil.showToast(R.string.user_permit_permission_take_picture_tip);
                } else {
                    //没有获取到权限，
                    ToastUtil.showToast(R.string.user_refuse_permission_camera_tip);
                }

                return;
            }
        }
    }
}
