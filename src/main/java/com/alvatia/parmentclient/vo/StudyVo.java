/*
 * Read-only order row. Every field is a String, so state checks compare text and counts need
 * parsing before any arithmetic.
 */
package com.alvatia.parmentclient.vo;

/**
 * One order of the child from query_student_order.do. All values are text; state_id "4" and "5"
 * are the states whose row shows more actions.
 */
public class StudyVo {
	private String id;   //订单id
	/**
	 * Compared as text, e.g. "4"; a missing state is null, not a number.
	 */
	private String state_id;   //状态id
	private String current_state;   //状态名称
	private String course_type_name;   //课程种类
	private String course_name;   //课程名称
	private String name;   //老师名字
	/**
	 * A String, so it must be parsed before any arithmetic, and parsing null or non-digit text
	 * fails.
	 */
	private String surplus_num;   //剩余课次
	private String mode_name;   //课程级别

	public String getId() {
		return id;
	}

	public String getState_id() {
		return state_id;
	}

	public String getCurrent_state() {
		return current_state;
	}

	public String getCourse_type_name() {
		return course_type_name;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getName() {
		return name;
	}

	public String getSurplus_num() {
		return surplus_num;
	}

	public String getMode_name() {
		return mode_name;
	}
}
