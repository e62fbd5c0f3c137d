/*
 * Lets a user create a community account with an email and password, then upload a profile icon. A
 * submit tap runs checkRegisterInput, which copies the two edits into email and password. Only if
 * every check passes does sendRegisterRequest hand a RegisterRequestParam to the shared
 * VSCommunityRequest. The reply arrives in VideoShowActionApiCallBake, which saves the returned
 * user ID, nickname and unread count to the session and to shared preferences, then starts
 * uploadUserIcon on a worker thread. Results from the callback and from the upload reach the
 * screen only as messages to handler, which shows toasts and closes the activity.
 */
package com.midadex.videoslide.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.midadex.videoslide.R;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.ValidateUtil;
import com.midadex.videoslide.event.EventBus;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityConfig;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.RegisterRequestParam;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区：注册处理Activity
 */
public class VsCommunityRegisterActivity extends BaseActivity implements
		View.OnClickListener, VSApiInterFace {
	private RelativeLayout backLayout; // back键
	private TextView titleView, copyText; // 标题
	private Button submitButton; // 注册按钮

	private String emptyText = "";
	private EditText emailEdit, passwordEdit; // 注册邮箱、密码Edit
	private String email, password; // 注册邮箱、注册密码
	private VSCommunityRequest request; // 社区请求统一类

	private File iconFile; // 用户头像文件
	private int iconMaxSize = 180;

	private final int firstCode = 100, secondCode = 101, thirdCode = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsc_register_views);
		initViews();
		bindListeners();
		initData();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.vtn_back);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.vsc_register));

		emailEdit = (EditText) findViewById(R.id.et_regiter_email);
		passwordEdit = (EditText) findViewById(R.id.et_register_password);
		submitButton = (Button) findViewById(R.id.bt_register_submit);

		copyText = (TextView) findViewById(R.id.tv_copy_context);
		copyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vtn_back:
			finish();
			break;

		case R.id.bt_register_submit:
			if (checkRegisterInput()) {
				sendRegisterRequest();
			}
			break;
		default:
			break;
		}
	}

	private void initData() {

	}

	/**
	 * 发送注册请求
	 */
	private void sendRegisterRequest() {
		// Gender and register type are fixed at 1 and the brief is empty, so only the email, the
		// password and the device language vary from one user to the next.
		RegisterRequestParam param = new RegisterRequestParam(); // 注册接口参数
		param.setEmail(email);
		param.setPassword(password);
		param.setGender(1);
		param.setBrief(""); // 简介
		param.setActionId("/user/register.htm");
		param.setLanguage(DeviceUtil.getLanguage(this));
		param.setRegisterType(1);

		// 发送注册请求
		request = VSCommunityRequest.getInstance();
		// The activity is passed twice. As the VSApiInterFace implementation, it is where the
		// reply is delivered. The action id set above, the path sent on the next line and the one
		// tested in the callback must all be the same string.
		request.putParam(param, this, this);
		request.sendRequest("/user/register.htm");
	}

	/**
	 * 检查邮箱、密码输入是否有效
	 * 
	 * @return 输入有效返回true
	 */
	private boolean checkRegisterInput() {
		// Checks run in a fixed order, and the first failure shows its own toast and returns
		// false, so the user sees one problem at a time. As a side effect, email and password are
		// refreshed from the edits. sendRegisterRequest and the callback read those fields, so
		// this must run before each send.
		boolean returnFlag = false;
		email = emailEdit.getText().toString();
		password = passwordEdit.getText().toString();

		if (email == null || email.equals("")) {
			ToastUtil.show(R.string.vsc_register_null_emial_tips);
			return returnFlag;
		}

		if (!ValidateUtil.isEmail(email)) {
			ToastUtil.show(R.string.vsc_register_error_emial_tips);
			return returnFlag;
		}

		if (password == null || password.equals("")) {
			ToastUtil.show(R.string.vsc_register_null_password_tips);
			return returnFlag;
		}

		// Length bounds are inclusive: a 5-character password is rejected, 6 and 16 characters
		// pass, and 17 is rejected.
		if (password.length() < 6 || password.length() > 16) {
			ToastUtil.show(R.string.vsc_register_password_length_tips);
			return returnFlag;
		}
		returnFlag = true;
		return returnFlag;
	}

	/**
	 * 网络请求回调函数
	 */
	@Override
	public void VideoShowActionApiCallBake(String actionId, int statusCode,
			String content) {
		// Logs the status code and the raw body before any parsing, so a reply that fails to parse
		// still leaves a trace.
		LogUtil.log("VsCommunityRegisterActivity", String.format(
				"actionID = %d and msg = %s", statusCode, content));
		// The status code travels on as arg1 of the handler message.
		final int actionID = statusCode;
		final String msg = content;

		// getString and getInt throw JSONException when a key is missing. A body lacking retCode,
		// or a success body lacking messageCount, userId or nickname, therefore ends in the catch
		// and shows the network_bad toast.
		try {
			JSONObject jobject = new JSONObject(msg);
			String retCode = jobject.getString("retCode"); // 状态代码
			String retMsg = jobject.getString("retMsg"); // 错误或描述信息

			// Any retCode other than the string "1" counts as failure: the server's retMsg is
			// shown and nothing is saved. For example, retCode "0" with retMsg "taken" toasts
			// "taken".
			if (!retCode.equals("1")) {
				handler.obtainMessage(1000, actionID, 0, retMsg)
						.sendToTarget();
				return;
			}

			int messageCount = jobject.getInt("messageCount");
			int userId = jobject.getInt("userId");
			String userNickName = jobject.getString("nickname");

			// The session is updated first so that uploadUserIcon, which builds its URL from
			// VscUserinfoSession.getUserID(), sees the new ID.
			VscUserinfoSession.setUserID(userId);
			VscUserinfoSession.setUserNickName(userNickName);

			VsCommunityKeySharedPreferences.put(this,
					"xvideoshoweditor_UserId", userId);
			VsCommunityKeySharedPreferences.put(this,
					"xvideoshoweditor_usernickname", userNickName);
			VsCommunityKeySharedPreferences
					.put(this, "xvideoshoweditor_UnReadmessageCount", messageCount);
			// The password is stored and the upload started only when the reply is for the
			// register action and the status code is 1. Otherwise the user data above is still
			// saved, but no message is posted and the screen stays open.
			if (actionId.equals("/user/register.htm")
					&& statusCode == 1) {
				VsCommunityKeySharedPreferences.put(this,
						"xvideoshoweditor_password", password);
				EventBus.getInstance().post(17, null);
				uploadUserIcon(); // 上传用户头像
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(1000, actionID, 0, getString(R.string.network_bad))
					.sendToTarget();
		}
	}

	/**
	 * 上传用户头像
	 */
	private void uploadUserIcon() {
		// The upload runs on its own thread because HttpClient.execute blocks. Results go back
		// through handler rather than touching views from this thread.
		new Thread() {
			@Override
			public void run() {
				super.run();

				// photo_URL is a format string whose placeholder receives the current user ID.
				String url = String.format(VSCommunityConfig.photo_URL,
						VscUserinfoSession.getUserID());
				LogUtil.log("UploadUserIcon", url);
				HttpClient client = new DefaultHttpClient();
				// Any exception while building the file part, sending the request or reading the
				// response lands in the catch below.
				try {
					HttpPost post = new HttpPost(url);
					FilePart part = new FilePart("icon", iconFile);
					part.setContentType("contentType=multipart/form-data");
					MultipartEntity mEntity = new MultipartEntity(
							new Part[] { part });
					post.setEntity(mEntity);

					HttpResponse response = client.execute(post);
					String msg = EntityUtils.toString(response.getEntity());

					LogUtil.log("UploadUserIcon", new String(msg));

					FileInputStream inputStream = new FileInputStream(iconFile);
					inputStream.close();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

						}
					});
					// Message 1001 reports a finished upload. The response body is only logged,
					// not inspected.
					handler.obtainMessage(1001, 0, 0, "").sendToTarget();
				} catch (Exception e) {
					// A failed upload still ends registration: message 1002 shows the
					// registration-success toast and closes the screen, just as 1001 does.
					handler.obtainMessage(1002, 0, 0, "").sendToTarget();
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager in finally releases the client's
					// connections on both the success and the failure path.
					client.getConnectionManager().shutdown();
				}
			}

		}.start();
	}

	/**
	 * The handler is built as a field while the activity is constructed, so it is bound to that
	 * thread's looper. Its toasts and finish calls run there even when messages come from the
	 * worker thread or the request callback.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			// super.dispatchMessage runs any message callback or handleMessage first; the switch
			// then acts on the what code.
			super.dispatchMessage(msg);

			switch (msg.what) {
			// For 1000, obj holds the text to show: either the server's retMsg or the network_bad
			// string.
			case 1000:
				ToastUtil.show(msg.obj.toString());
				break;
			// 1001 and 1002 both finish the screen and post event 15 on EventBus; they differ only
			// in their toast.
			case 1001:
				ToastUtil.show(R.string.vsc_userIcon_upLoad_success);
				finish();
				EventBus.getInstance().post(15, null);

				break;

			case 1002:
				ToastUtil.show(R.string.vsc_register_success_tip);
				finish();
				EventBus.getInstance().post(15, null);
				break;

			}

		}
	};
}
