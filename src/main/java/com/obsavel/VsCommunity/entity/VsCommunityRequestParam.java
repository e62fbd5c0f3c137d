package com.obsavel.VsCommunity.entity;

/**
 * What goes to the community server for one request: the action path, the request bean as data,
 * and the bean's param_type.
 */
public class VsCommunityRequestParam {
	private String actionID;
	private BaseRequestParam data;
	private int param_type;

	public String getActionID() {
		return actionID;
	}

	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	public void setData(BaseRequestParam data) {
		this.data = data;
	}

	public void setParam_type(int param_type) {
		this.param_type = param_type;
	}
}
