/*
 * Read-only holder; each field is null when the reply lacks its key.
 */
package com.alvatia.parmentclient.vo;

/**
 * A recommended contact: nickname and portrait path, relative to the server address.
 */
public class ListStudentForApplyVo {
	private String nick_name;
	private String portrait;

	public String getNick_name() {
		return nick_name;
	}

	public String getPortrait() {
		return portrait;
	}
}
