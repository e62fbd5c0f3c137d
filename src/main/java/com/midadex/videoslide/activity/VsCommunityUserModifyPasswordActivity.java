/*
 * Changes the signed-in user's community password and then sends them back to the login screen.
 * Tapping the next area first checks LoginStateUtil, and a logged-out user is sent to
 * VsCommunityLoginActivity. For a logged-in user with a nonzero session user ID, the three
 * password fields are validated before a ModifyPasswordRequestParam is sent through the shared
 * VSCommunityRequest. The reply reaches VideoShowActionApiCallBake, which passes the status code
 * and the server message to handler. Status 1 shows a success toast and replaces this screen with
 * the login screen.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.LoginStateUtil;
import com.midadex.videoslide.util.ValidateUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.ModifyPasswordRequestParam;

import org.json.JSONObject;

/**
 * 社区：修改密码Activity
 */
public class VsCommunityUserModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener, VSApiInterFace {
	private RelativeLayout backLayout, nextLayout; // back键
	private TextView titleView; // 标题
	private ImageView commitIcon;

	private LinearLayout passwordLayout, nickNameLayout, bindAccountLayout;
	private EditText oldPasswordEdit, newPasswordEdit, checkNewPasswordEdit;
	private EditText nickNameEdit, userNameEdit, userPasswordEdit;

	private VSCommunityRequest request; // 社区请求统一类
	private String oldPassword, newPassword, checkNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsc_user_modify_password);
		initViews();
		bindListeners();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.vtn_back);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		nextLayout = (RelativeLayout) findViewById(R.id.vtn_next);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.vsc_user_modify_password);
		commitIcon = (ImageView) findViewById(R.id.iv_next_commit);
		commitIcon.setVisibility(View.VISIBLE);

		passwordLayout = (LinearLayout) findViewById(R.id.et_password_layout);
		nickNameLayout = (LinearLayout) findViewById(R.id.et_nick_name_layout);
		bindAccountLayout = (LinearLayout) findViewById(R.id.et_bind_account_layout);

		oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
		checkNewPasswordEdit = (EditText) findViewById(R.id.et_checkNew_password);
		nickNameEdit = (EditText) findViewById(R.id.et_nick_name);
		userNameEdit = (EditText) findViewById(R.id.et_gl_user_name);
		userPasswordEdit = (EditText) findViewById(R.id.et_gl_user_password);
		
		// Of the three form sections, only the password one is made visible here. The others keep
		// whatever visibility the layout gives them.
		passwordLayout.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vtn_back:
			finish();
			break;

		case R.id.vtn_next:
			// A login state of 0 means not logged in: the user is told so and sent to the login
			// screen, and this screen stays open underneath it.
			if (LoginStateUtil.getLoginState() == 0) {
				ToastUtil.show(R.string.vsc_No_Loging);
				Intent loginIntent = new Intent(
						VsCommunityUserModifyPasswordActivity.this,
						VsCommunityLoginActivity.class);
				startActivity(loginIntent);
			} else {
				// The user ID check comes first and short-circuits, so with an ID of 0 the inputs
				// are not validated and nothing is shown or sent.
				if (VscUserinfoSession.getUserID() != 0
						&& checkPasswordInput()) {
					sendModifyPasswordRequest();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测旧密码、新密码及确认密码输入是否有效
	 * 
	 * @return 输入有效返回true
	 */
	private boolean checkPasswordInput() {
		// Checks stop at the first failure, each with its own toast, in this order: old password
		// empty, new or confirmation empty, new length outside 6 to 16 inclusive, the two new
		// entries differing, then invalid characters. The three fields are refreshed from the
		// edits on every call and are read later by sendModifyPasswordRequest.
		boolean returnFlag = false;
		oldPassword = oldPasswordEdit.getText().toString();
		newPassword = newPasswordEdit.getText().toString();
		checkNewPassword = checkNewPasswordEdit.getText().toString();

		if (oldPassword == null || oldPassword.equals("")) {
			ToastUtil.show(R.string.vsc_check_oldpassword);
			return returnFlag;
		}

		if (newPassword == null || newPassword.equals("")
				|| checkNewPassword == null || checkNewPassword.equals("")) {
			ToastUtil.show(R.string.vsc_check_newpassword);
			return returnFlag;
		}
		// Only newPassword is length-checked, because checkNewPassword must equal it by the next
		// check. A 5-character pair fails here, and a matching 16-character pair passes on.
		if (newPassword.length() < 6 || newPassword.length() > 16) {
			ToastUtil.show(R.string.vsc_register_password_length_tips);
			return returnFlag;
		}

		if (!newPassword.equals(checkNewPassword)) {
			ToastUtil.show(R.string.vsc_check_different_password);
			return returnFlag;
		}
		// checkNewPassword is tested here; once the equality check above has passed, it holds the
		// same text as newPassword.
		if (!ValidateUtil.isValidPasswordChars(checkNewPassword)) {
			ToastUtil.show(R.string.vsc_register_password_error_character_tips);
			return returnFlag;
		}
		returnFlag = true;
		return returnFlag;
	}

	/**
	 * 发送修改密码请求
	 */
	private void sendModifyPasswordRequest() {
		ModifyPasswordRequestParam param = new ModifyPasswordRequestParam(); // 修改密码接口参数
		param.setActionId("/user/updatePassword.htm");
		// The confirmation value is sent as the new password; checkPasswordInput has already made
		// it equal to newPassword.
		param.setNewPassword(checkNewPassword);
		param.setOldPassword(oldPassword);
		// Uses the session user ID that onClick has already checked to be nonzero.
		param.setUserId(VscUserinfoSession.getUserID());

		request = VSCommunityRequest.getInstance();
		request.putParam(param, this, this);
		request.sendRequest("/user/updatePassword.htm");
	}

	/**
	 * 网络请求回调函数
	 */
	@Override
	public void VideoShowActionApiCallBake(String actionId, int statusCode,
			String content) {
		LogUtil.log("VsCommunityUserModifyPasswordActivity", String.format(
				"actionID = %d and msg = %s", statusCode, content));
		// The status code is carried as arg1 and decides success in handler, whatever the body
		// says.
		final int actionID = statusCode;
		final String msg = content;
		// A body that is not JSON or lacks retMsg sends the network_bad string instead, still with
		// the original status code.
		try {
			JSONObject jobject = new JSONObject(msg);
			String retMsg = jobject.getString("retMsg"); // 描述
			handler.obtainMessage(1000, actionID, 0, retMsg).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(1000, actionID, 0, getString(R.string.network_bad)).sendToTarget();
		}
	}

	/**
	 * 跳转到登录界面并关闭当前界面
	 */
	private void returnToLogin() {
		// Starts the login screen before finishing, so the user lands on it rather than on the
		// previous activity.
		Intent intent = new Intent(VsCommunityUserModifyPasswordActivity.this,
				VsCommunityLoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Created during construction, so its looper belongs to the thread building the activity, and
	 * UI work runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Status 1 shows the success toast and returns to login, so the user signs in again
			// with the new password. Any other code shows the server's message or network_bad and
			// keeps the form open for another try.
			case 1000:
				// 1:返回正确
				if (msg.arg1 == 1) {
					ToastUtil.show(R.string.vsc_user_modifypassword_success);
					returnToLogin(); // 修改密码后，返回登录界面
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
