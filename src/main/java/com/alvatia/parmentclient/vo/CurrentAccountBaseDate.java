/*
 * Read-only account fields. ChatActivity treats an empty uid as an account that has not been
 * filled yet and fetches it again.
 */
package com.alvatia.parmentclient.vo;

/**
 * The logged-in account as api_get_user.do returns it; the application keeps one of these
 * (filled from the login reply) for the screens. Every field is null when the reply lacks it.
 */
public class CurrentAccountBaseDate {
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
