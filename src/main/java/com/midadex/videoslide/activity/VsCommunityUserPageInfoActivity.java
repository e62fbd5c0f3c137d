/*
 * Fetches the current user's fans list or followed-users list from the community server, choosing
 * which one from an enum passed in the starting intent. onCreate reads the type and calls
 * requestFansList or requestFocusList. Each builds a request param for the session user ID and
 * sends it through the shared VSCommunityRequest, with this activity as the reply receiver. No
 * layout is set.
 */
package com.midadex.videoslide.activity;

import android.os.Bundle;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.VsCommunity.entity.UserInfoFansListRequestParam;
import com.obsavel.VsCommunity.entity.UserInfoFocusListRequestParam;

/**
 * 社区：用户粉丝、关注列表请求Activity
 */
@Deprecated
public class VsCommunityUserPageInfoActivity extends BaseActivity implements
		VSApiInterFace {

	private UserInfoType userInfoType; // 枚举类型：用户主页信息
	private VSCommunityRequest request; // 社区请求统一类

	public enum UserInfoType {
		user_fans, // 粉丝
		user_attention; // 关注
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得当前用户主页信息
		userInfoType = (UserInfoType) getIntent().getExtras().get(
				"vsc_userinfo_type");
		// The type comes from the vsc_userinfo_type extra read above. The intent must carry
		// extras, since a null bundle makes that read throw. A missing type matches neither
		// branch, so no request is sent.
		if (userInfoType == UserInfoType.user_attention) { // 关注
			requestFocusList();
		} else if (userInfoType == UserInfoType.user_fans) { // 粉丝
			requestFansList();
		}
	}

	/**
	 * 请求Fans数据
	 */
	private void requestFansList() {
		UserInfoFansListRequestParam fansListRequestParam = new UserInfoFansListRequestParam();
		fansListRequestParam.setActionId("/user/getFans.htm");
		fansListRequestParam.setUserId(VscUserinfoSession.getUserID());
		// The list is requested from id 1, the same fixed start point the focus request uses.
		fansListRequestParam.setStartFansId(1);
		// 发送请求
		request = VSCommunityRequest.getInstance();
		request.putParam(fansListRequestParam, this, this);
		request.sendRequest("/user/getFans.htm");
	}

	/**
	 * 请求Focus数据
	 */
	private void requestFocusList() {
		UserInfoFocusListRequestParam focusListRequestParam = new UserInfoFocusListRequestParam();
		focusListRequestParam.setActionId("/user/getFocus.htm");
		focusListRequestParam.setUserId(VscUserinfoSession.getUserID());
		focusListRequestParam.setStartFocusId(1);
		// 发送请求
		request = VSCommunityRequest.getInstance();
		request.putParam(focusListRequestParam, this, this);
		request.sendRequest("/user/getFocus.htm");
	}

	@Override
	public void VideoShowActionApiCallBake(String actionId, int statusCode,
			String content) {
		// The action id tells which list a reply belongs to; it matches the path each request
		// method sent.
		if (actionId.equals("/user/getFans.htm")) { // 粉丝
		} else if (actionId.equals("/user/getFocus.htm")) { // 关注
		}
	}
}
