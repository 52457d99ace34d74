/*
 * Carries one lesson entry as string fields that link course, order, lesson, student and
 * teaching-plan ids with lesson numbers, course name, type and state. Each setter stores its
 * argument and each getter returns it unchanged. No field has an initializer, so anything never
 * set reads as null.
 */
package com.alvatia.parmentclient.vo;

import java.io.Serializable;

public class LessonVo implements Serializable{
	private String course_id;   //课程id
	private String order_id;
	private String lesson_id;
	/**
	 * Lesson numbers and surplus_num are text, not ints. No arithmetic or range check ties the
	 * start, end and remaining counts together here, so callers must parse and validate them.
	 */
	private String start_lesson_num;
	private String course_type_name;   //课程种类




	private String surplus_num;//剩余课次

	public String getStart_lesson_num() {
		return start_lesson_num;
	}

	public void setStart_lesson_num(String start_lesson_num) {
		this.start_lesson_num = start_lesson_num;
	}

	public String getCourse_type_name() {
		return course_type_name;
	}

	public void setCourse_type_name(String course_type_name) {
		this.course_type_name = course_type_name;
	}

	public String getSurplus_num() {
		return surplus_num;
	}

	public void setSurplus_num(String surplus_num) {
		this.surplus_num = surplus_num;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	/**
	 * Fields are declared between and after the accessors; declaration order has no effect on
	 * behaviour.
	 */
	private String course_name;//课程名称
	public String getState() {
		return state;
	}
	public String getEnd_lesson_num() {
		return end_lesson_num;
	}
	public void setEnd_lesson_num(String end_lesson_num) {
		this.end_lesson_num = end_lesson_num;
	}
	public String getStudent_id() {
		return student_id;
	}
	public  void setStudent_id(String student_id){this.student_id=student_id;}
	public void setState(String state) {
		this.state = state;
	}
	private String state;//状态

	private String student_id;
	private String end_lesson_num;
	private String teaching_plan_id;


	public String getTeaching_plan_id() {
		return teaching_plan_id;
	}

	public void setTeaching_plan_id(String teaching_plan_id) {
		this.teaching_plan_id = teaching_plan_id;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getLesson_id() {
		return lesson_id;
	}

	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}
}
