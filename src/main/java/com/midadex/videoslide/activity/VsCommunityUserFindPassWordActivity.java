/*
 * Sends a password-reset email request for an address the user types in. Tapping submit validates
 * the field with checkEmailInput, and only a valid address is put into a FindPasswordRequestParam
 * and sent through the shared VSCommunityRequest. The reply comes back in
 * VideoShowActionApiCallBake, which forwards the status code and the server's message to handler.
 * The handler then shows a toast on the thread that built the activity.
 */
package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.ValidateUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.entity.FindPasswordRequestParam;

import org.json.JSONObject;

/**
 * 发送找回密码邮件处理Activity
 */
public class VsCommunityUserFindPassWordActivity extends BaseActivity implements
		View.OnClickListener, VSApiInterFace {
	private RelativeLayout backLayout, nextLayout; // back键
	private TextView titleView; // 标题
	private Button completeButton, submitButton; // 完成按钮、发送按钮
	private EditText emailEdit; // Email Edit
	private String email; // 邮箱
	private VSCommunityRequest request; // 社区请求统一类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsc_user_findpassword);
		initViews();
		bindListeners();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.vtn_back);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		nextLayout = (RelativeLayout) findViewById(R.id.vtn_next);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.vsc_forget_password);
		completeButton = (Button) findViewById(R.id.bt_vsc_title_complete);
		completeButton.setVisibility(View.GONE);
		submitButton = (Button) findViewById(R.id.bt_vsc_submit);
		emailEdit = (EditText) findViewById(R.id.et_email);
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

		case R.id.bt_vsc_submit:
			if (checkEmailInput()) {
				sendFindPasswordRequest();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 检测邮箱输入框中是否输入邮箱，并判断邮箱是否正确
	 * 
	 * @return 输入有效返回true
	 */
	private boolean checkEmailInput() {
		// An empty field and a malformed address get different toasts, and both return false. The
		// address is also stored in email, which sendFindPasswordRequest reads afterward.
		boolean returnFlag = false;

		email = emailEdit.getText().toString();

		if (email == null || email.equals("")) {
			ToastUtil.show(R.string.vsc_no_email);
			return returnFlag;
		}

		if (!ValidateUtil.isEmail(email)) {
			ToastUtil.show(R.string.vsc_register_error_emial_tips);
			return returnFlag;
		}

		returnFlag = true;
		return returnFlag;
	}

	/**
	 * 发送找回密码请求
	 */
	private void sendFindPasswordRequest() {
		FindPasswordRequestParam param = new FindPasswordRequestParam(); // 找回密码接口参数
		// The action id and the path passed to sendRequest are the same string, and this activity
		// receives the reply.
		param.setActionId("/user/forgetPswd.htm");
		param.setEmail(email);

		request = VSCommunityRequest.getInstance();
		request.putParam(param, this, this);
		request.sendRequest("/user/forgetPswd.htm");
	}

	/**
	 * 网络请求回调函数
	 */
	@Override
	public void VideoShowActionApiCallBake(String actionId, int statusCode,
			String content) {
		LogUtil.log("VsCommunityUserFindPassWordActivity", String.format(
				"actionID = %d and msg = %s", statusCode, content));
		// Success is decided later by the status code, not by any field of the body; it is sent as
		// arg1.
		final int actionID = statusCode;
		final String msg = content;
		// If the body is not JSON or has no retMsg, the network_bad string is sent instead, still
		// carrying the original status code as arg1.
		try {
			JSONObject jobject = new JSONObject(msg);
			String retMsg = jobject.getString("retMsg"); // 描述
			handler.obtainMessage(1000, actionID, 0, retMsg).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(1000, actionID, 0, getString(R.string.network_bad))
					.sendToTarget();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so replies delivered on
	 * other threads are shown there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// With arg1 equal to 1, the localized success text is shown and obj is ignored. A
			// status of 1 with an unparsable body therefore still reports success. Any other code
			// shows obj: for example, status 0 with retMsg "no such user" toasts that text.
			case 1000:
				// 1:返回正确
				if (msg.arg1 == 1) {
					ToastUtil.show(R.string.vsc_send_email_success);
				} else {
					// 返回错误
					ToastUtil.show(msg.obj.toString());
				}
				break;

			default:
				break;
			}
		}
	};
}
