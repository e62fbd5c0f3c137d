/*
 * Holds the common fields sent with a request: app version, action id, an external value, a
 * request id and a numeric parameter type, each with a plain getter and setter.
 */
package com.obsavel.VsCommunity.entity;

import com.midadex.videoslide.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

public class BaseRequestParam {
	private String appVersion;
	private String actionId;
	private String external;
	private String requestId;
	private int param_type;

	/**
	 * appVersion is filled at construction from the running application instance, so every new
	 * object starts with it set, while the other fields stay null or 0 until set.
	 */
	public BaseRequestParam() {
		appVersion = Tools.getAppVersion(VideoEditorApplication.getInstance());
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getExternal() {
		return external;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public int getParam_type() {
		return param_type;
	}

	public void setParam_type(int param_type) {
		this.param_type = param_type;
	}

}
