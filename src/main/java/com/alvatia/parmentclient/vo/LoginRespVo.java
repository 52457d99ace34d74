/*
 * Adds the login result and the bound child to the inherited uid, nickName and portrait, so one
 * parse fills both the account and the login status.
 */
package com.alvatia.parmentclient.vo;

/**
 * Reply of parent_api_login.do (and api_reset_passwd.do, which only fills rst): the account plus
 * rst, "true" on success; the child_* fields are empty while no child is bound.
 */
public class LoginRespVo extends CurrentAccountBaseDate {
	/**
	 * Text rather than boolean, so a success check must compare the string with "true".
	 */
	private String rst;
	private String child_uid;   //绑定的孩子id
	private String child_name;
	private String child_portrait;

	public String getRst() {
		return rst;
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
