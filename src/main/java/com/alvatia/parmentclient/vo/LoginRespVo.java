package com.alvatia.parmentclient.vo;

/**
 * Reply of parent_api_login.do (and api_reset_passwd.do, which only fills rst). rst is "true" on
 * success; the child_* fields are empty while no child is bound.
 */
public class LoginRespVo {
	private String rst;
	private String uid;   //家长id
	private String nickName;
	private String portrait;   //头像路径
	private String child_uid;   //绑定的孩子id
	private String child_name;
	private String child_portrait;

	public String getRst() {
		return rst;
	}

	public String getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getChild_uid() {
		return child_uid;
	}

	public String getChild_name() {
		return child_name;
	}

	public String getChild_portrait() {
		return child_portrait;
	}
}
