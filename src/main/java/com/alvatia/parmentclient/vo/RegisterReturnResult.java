/*
 * Read-only reply; uid stays null when only rst is sent.
 */
package com.alvatia.parmentclient.vo;

/**
 * A {rst, uid} reply, as api_register.do gives it; the upload only fills rst ("true" on success).
 */
public class RegisterReturnResult {
	private String rst;
	private String uid;

	public String getRst() {
		return rst;
	}

	public String getUid() {
		return uid;
	}
}
