package com.alvatia.parmentclient.vo;

/**
 * The parent's own data from api_get_user.do. Every field is null when the reply lacks it.
 */
public class CurrentParmentBaseDate {
	private String uid;
	private String nickName;   //昵称
	private String portrait;   //头像路径, 相对服务器地址

	public String getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPortrait() {
		return portrait;
	}
}
