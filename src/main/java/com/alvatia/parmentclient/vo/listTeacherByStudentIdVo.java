/*
 * Read-only teacher row. Any of the three fields is null when the reply lacks its key.
 */
package com.alvatia.parmentclient.vo;

/**
 * One teacher of the child from listTeacherByStudentId.do. uid doubles as the chat user name.
 */
public class listTeacherByStudentIdVo {
	private String uid;
	private String name;   //老师名字
	private String portrait_url;   //头像路径

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getPortrait_url() {
		return portrait_url;
	}
}
