/*
 * Signs a user in to the community service in one of two ways. The first is username and password,
 * sent through VSCommunityRequest and answered through the VSApiInterFace callback. The second is
 * a Google account returned by a sign-in activity, which bindAccount sends to the bind endpoint on
 * a background thread. The Facebook button only opens a dialog that offers Google sign-in instead.
 * The social buttons are enabled only while the terms box is checked. A successful sign-in by
 * either path writes user details to VscUserinfoSession and posts event 17 on EventBus. Either
 * sign-in path reports errors as toasts through the handler. onResume and onStop time the visit
 * and report the duration as two analytics events.
 */
package com.midadex.videoslide.activity;

import app.main.MainActivity2;

import com.google.android.gms.auth.SignInStandInActivity;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.UsageTimer;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.EncodeUtil;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityConfig;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.LoginRequestParam;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login entrance
 */
public class VsCommunityLoginActivity extends BaseActivity implements
        View.OnClickListener, VSApiInterFace {
    private static final String TAG = "VsCommunityLoginActivity";
    /**
     * Request code that ties onActivityResult to the Google sign-in activity launched by
     * googleLogin.
     */
    private final static int SIGN_IN_CODE_GOOGLE = 9001;

    private int fromType = 0;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView findPasswordText;
    private Context context;
    private RelativeLayout backLayout;
    private TextView titleText;
    private AppCompatButton googleLoginButton;
    private AppCompatButton facebookLoginButton;
    private TextView copyrightText;
    private AppCompatCheckBox termsCheckBox;
    private View rootView;
    private VSCommunityRequest request;
    /**
     * Filled by validateInput and read by login and by the callback when it saves the credentials.
     */
    private String username, password;
    private long startTime;
    private long responseTime;
    private UsageTimer usageTimer;  //用户计时器
    /**
     * Message 1000 shows msg.obj as a toast. The callback uses it to report a server retMsg or a
     * network error.
     */
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1000:
                    ToastUtil.show(msg.obj.toString());
                    break;
            }
        }

        ;

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.vsc_login, null);
        setContentView(rootView);
        context = this;
        fromType = getIntent().getIntExtra("from_type", 0);
        googleLoginButton = (AppCompatButton) findViewById(R.id.login_gl_btn);
        facebookLoginButton = (AppCompatButton) findViewById(R.id.login_fc_btn);
        initViews();
        bindListeners();
        // Runs after initViews, because it writes into the edit fields that initViews looks up.
        restoreCredentials();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void restoreCredentials() {
        // Fills the form with the last credentials saved by a successful password login.
        usernameEdit.setText(VsCommunityKeySharedPreferences.get(context,
                "xvideoshoweditor_username"));
        passwordEdit.setText(VsCommunityKeySharedPreferences.get(context,
                "xvideoshoweditor_password"));

    }

    private void initViews() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is compared as the string "false". When it matches, the main
                // screen is opened before this one finishes, so Back does not leave the user with
                // no screen.
                if (PrefUtil.getMainStarted(context).equals("false")) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity2.class);
                    startActivity(intent);
                }
                finish();
            }
        };
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.bt_login_submit);
        findPasswordText = (TextView) findViewById(R.id.tv_findPassword);
        findPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        backLayout = (RelativeLayout) findViewById(R.id.vtn_back);
        backLayout.setOnClickListener(listener);
        ImageView im_back = (ImageView) findViewById(R.id.iv_back_arrow);
        im_back.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.vsc_login_title));
        copyrightText = (TextView) findViewById(R.id.tv_copy_context);
        copyrightText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_terms_privacy);
    }

    private void bindListeners() {//绑定事件
        googleLoginButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        copyrightText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findPasswordText.setOnClickListener(this);
        findViewById(R.id.vtn_next_text).setOnClickListener(this);
        // The Google and Facebook buttons are enabled only while the terms box is checked and are
        // disabled when it is unchecked.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    googleLoginButton.setEnabled(true);
                    facebookLoginButton.setEnabled(true);
                } else {
                    googleLoginButton.setEnabled(false);
                    facebookLoginButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onStart() {//onStart()方法成为可见状态的时候调用
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_context:
                Intent intent = new Intent();
                intent.setClass(context, SettingTermsPrivacyActivity.class);
                startActivity(intent);
                break;
            case R.id.login_gl_btn:
                googleLogin();
                break;
            case R.id.login_fc_btn:
                showLoginTipDialog();
                break;
            case R.id.bt_login_submit:
                // login runs only after validateInput has copied non-empty text into username and
                // password.
                if (validateInput()) {
                    login();
                }

                break;

            case R.id.tv_findPassword:

                Intent intent1 = new Intent(context, VsCommunityUserFindPassWordActivity.class);
                context.startActivity(intent1);
                break;
            case R.id.bt_vsc_title_return:
                // Clears the pending web operation before closing, as the Back key handler does.
                if (VsCommunityWebViewLoading.pendingOperation != null) {
                    VsCommunityWebViewLoading.pendingOperation = null;
                }
                finish();
                break;
            case R.id.vtn_next_text:
                openRegister();
                break;
            default:
                break;
        }

    }


    public void showLoginTipDialog() {//显示登录提示框
        String str_login_google = getString(R.string.use_google_login),
                str_login_facebook = getString(R.string.carry_on);

        // The dialog's positive action starts Google sign-in, and its negative action does
        // nothing. Any key press dismisses the dialog, and returning false lets the key event
        // continue.
        Dialog dialog = DialogHelper.showVerticalOkTipsDialog(this, "", getString(R.string.facebook_login_tip), false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        googleLogin();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        dialogInterface.dismiss();
                        return false;
                    }
                }
        );
        // The buttons are relabeled after the dialog is built, found by their ids inside the
        // dialog view: the positive one offers Google and the negative one continues.
        Button positiveBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        positiveBtn.setText(str_login_google);
        Button negativeBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        negativeBtn.setText(str_login_facebook);
    }

    private void googleLogin() {
        startActivityForResult(new Intent(this, SignInStandInActivity.class), SIGN_IN_CODE_GOOGLE);
    }


    private void openRegister() {
        startActivity(new Intent(this, VsCommunityRegisterActivity.class));
        // This screen closes after opening registration, so Back from registration does not return
        // here.
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with data continues. Any other result for this request code
        // shows the Google failure toast.
        if (requestCode == SIGN_IN_CODE_GOOGLE && resultCode == RESULT_OK && data != null) {
            // the Google account: the server binds it to this user (or signs in its user)
            String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // Login type 3 marks a Google login. The same 3 goes to the server as userFormType,
            // and the account name serves as form name, id and display name.
            VscUserinfoSession.setGoogle_user_name(account);
            VscUserinfoSession.setVSC_LoginType(3);
            bindAccount(VSCommunityUtils.getRequestID(this), VscUserinfoSession.getUserID(), 3, account, account, account);
        } else if (requestCode == SIGN_IN_CODE_GOOGLE) {
            ToastUtil.show(R.string.google_login_fail);
        }
    }



    private void login() {
        LoginRequestParam params;
        params = new LoginRequestParam();
        // The action id string is also the path passed to sendRequest. The callback compares
        // apiPath with it to decide whether to save the credentials.
        params.setLoginType("system");
        params.setActionId("/user/login.htm");
        params.setUsername(username);
        params.setPassword(password);
        request = VSCommunityRequest.getInstance();
        // The activity is passed twice. As the VSApiInterFace it receives the reply in
        // VideoShowActionApiCallBake.
        request.putParam(params, this, this);
        request.sendRequest("/user/login.htm");
    }



    private boolean validateInput() {
        boolean result = true;
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // getText().toString() does not return null, so in practice this rejects only empty
        // fields. A field holding only spaces passes.
        if (username == null || username.equals("") ||
                password == null || password.equals("")) {
            ToastUtil.show(R.string.vsc_error_tips_loging);
            result = false;
        }
        return result;
    }

    private void bindAccount(final String requestId, final int userId, final int userFormType,
                             final String userFormName, final String userFormId, final String userFormDisplayName) {
        // The HTTP call runs on its own thread. Every toast it produces is posted to the handler
        // so it shows on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    Map<String, Object> queryParams = new HashMap<String, Object>();
                    queryParams.put("requestId", requestId);
                    queryParams.put("userId", userId);
                    queryParams.put("userFormType", userFormType);
                    queryParams.put("userFormName", userFormName);
                    queryParams.put("userFormId", userFormId);
                    // Only the display name is run through EncodeUtil. getSignUrl then builds the
                    // signed request URL from all six parameters.
                    queryParams.put("userFormDisplayName", EncodeUtil.encode(userFormDisplayName));
                    String boundRequestUrl = VSCommunityConfig.getSignUrl(VSCommunityConfig.BOUND_USER_INFO_URL, queryParams);
                    // Both the connect timeout and the read timeout are 30 seconds, so a stalled
                    // server makes the call fail into the catch block instead of hanging the
                    // thread.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
                    HttpGet getRequest = new HttpGet(boundRequestUrl);
                    HttpResponse response = httpClient.execute(getRequest);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            String retSrc = EntityUtils.toString(entity);
                            LogUtil.v(TAG, retSrc);
                            JSONObject boundResult = new JSONObject(retSrc);
                            int ret = boundResult.getInt("retCode");
                            // retCode 1 replaces the session's user id, nickname, icon, login
                            // request id, unread count and Google channel id with the server's
                            // values. Any other retCode changes nothing and shows no toast.
                            if (ret == 1) {
                                VscUserinfoSession.setUserID(boundResult.getInt("userId"));
                                VscUserinfoSession.setUserNickName(boundResult.getString("nickname"));
                                String iconName = boundResult.getString("iconName");
                                VscUserinfoSession.setUserIcon(iconName);
                                String requestId = boundResult.getString("loginId");
                                VscUserinfoSession.setLoginRequestId(requestId);
                                int unReadCount = boundResult.getInt("messageCount");
                                VscUserinfoSession.setUnReadMessageCount(unReadCount);
                                VscUserinfoSession.setGoogle_channel_id(boundResult.getString("userFromChannelId"));
                                // Event 17 is the same one posted after a password login, so
                                // listeners treat both paths alike.
                                EventBus.getInstance().post(17, null);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(getString(R.string.vsc_account_bound_success));
                                    }
                                });
                            }
                        } else {
                            // A 200 status with no entity counts as a failed bind.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getString(R.string.vsc_account_bound_fail));
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(getString(R.string.vsc_account_bound_fail));
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network errors, missing JSON fields and parse errors all end up here and
                    // show the same failure toast.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(getString(R.string.vsc_account_bound_fail));
                        }
                    });
                } finally {
                    // The connection manager is shut down in finally, so the client is closed
                    // after success, failure and exceptions alike.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    @Override
    public void VideoShowActionApiCallBake(String apiPath, int actionId, String msg) {
        // Records the response time in the debug log. startTime is not set in this class.
        responseTime = System.currentTimeMillis();
        LogUtil.d("request Time", String.valueOf(responseTime));
        LogUtil.i("VsLoginActivity",
                String.format("actionID = %d and msg = %s", actionId, msg));
        try {
            JSONObject jsonObj = new JSONObject(msg);
            String resultCode = jsonObj.getString("retCode");
            String resultMsg = jsonObj.getString("retMsg");
            String messageCount;
            int userId;
            String nickname;
            // retCode is read as a string, so the comparison is with "1" rather than 1. The
            // messageCount string is parsed into an int before it is stored.
            if (resultCode.equals("1")) {
                messageCount = jsonObj.getString("messageCount");
                int unReadCount = Integer.valueOf(messageCount);
                userId = jsonObj.getInt("userId");
                nickname = jsonObj.getString("nickname");
                VscUserinfoSession.setUserID(userId);
                VscUserinfoSession.setUserNickName(nickname);
                VsCommunityKeySharedPreferences.put(VsCommunityLoginActivity.this,
                        "xvideoshoweditor_UnReadmessageCount", unReadCount);
                // The credentials are saved only for the password login reply with actionId 1.
                // restoreCredentials reads them back on the next visit.
                if (apiPath.equals("/user/login.htm")
                        && actionId == 1) {
                    VsCommunityKeySharedPreferences.put(VsCommunityLoginActivity.this,
                            "xvideoshoweditor_username", username);
                    VsCommunityKeySharedPreferences.put(VsCommunityLoginActivity.this,
                            "xvideoshoweditor_password", password);
                }
                EventBus.getInstance().post(17, null);
                // Success notifies listeners and closes this screen. Failure keeps the screen open
                // and shows retMsg instead.
                finish();

            } else {
                handler.obtainMessage(1000, actionId, 0, resultMsg).sendToTarget();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON, or lacks retCode or retMsg, is shown as a bad
            // network.
            handler.obtainMessage(1000, actionId, 0, getString(R.string.network_bad)).sendToTarget();
        }
        return;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Drops any pending web operation so it is not carried out after the user backs out of
            // login. The key still goes to super afterwards.
            if (VsCommunityWebViewLoading.pendingOperation != null) {
                VsCommunityWebViewLoading.pendingOperation = null;
            }
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        //友盟累计时长
        if (usageTimer == null) {
            // The timer is created on the first resume and reused after that. Each resume starts a
            // new interval from the current time.
            usageTimer = new UsageTimer();
        }
        usageTimer.start(System.currentTimeMillis());
        super.onResume();
    }

    @Override
    protected void onStop() {
        //友盟累计时长
        usageTimer.stop(System.currentTimeMillis());
        // onStop always follows an onResume, so usageTimer exists here. The same duration is
        // reported under the login event and under the event that covers all contest screens.
        com.umeng.analytics.MobclickAgent.onEvent(context, "VS_COMMUNITY_LOGIN", usageTimer.getDuration());  //结束计时并发送
        com.umeng.analytics.MobclickAgent.onEvent(context, "VS_CONTEST_ALL", usageTimer.getDuration());     //计入所有的比赛界面
        super.onStop();
    }
}
