/*
 * Carries one course record's display data as plain strings: coordinates, picture, teacher,
 * counts, price, timing, state and descriptive names. Each getter and setter stores or returns its
 * value unchanged, with no parsing or checks, so callers must convert numeric or time text
 * themselves. Most fields start as the empty string, so a fresh instance reads as blank rather
 * than null; Lat and lng are the exceptions. Because it is Serializable, an instance can be passed
 * whole through Java serialization.
 */
package com.alvatia.parmentclient.vo;

import java.io.Serializable;

public class CourseListVo implements Serializable {
	/**
	 * Lat and lng have no initializer, so unlike the other fields their getters return null until
	 * set. They are also the only fields that toString leaves out.
	 */
	private String Lat;
	private  String lng;
	private  String course_pic="";
	public String getLat() {
		return Lat;
	}

	/**
	 * The field is spelled Lat and the parameter lat; Java names are case-sensitive, so the bare
	 * assignment reaches the field without needing this.
	 */
	public void setLat(String lat) {
		Lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getCourse_pic() {
		return course_pic;
	}

	public void setCourse_pic(String course_pic) {
		this.course_pic = course_pic;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * Declared after its accessors, which Java allows; this initial value is applied when the
	 * object is built, before any setter can run.
	 */
	private  String user_name="";
	private String sum_buyer="";//课程已经购买的人数

	public String getSum_buyer() {
		return sum_buyer;
	}

	/**
	 * Passing null overwrites the empty-string default, so getSum_buyer then returns null instead
	 * of "". The same holds for every setter here, so readers should allow for both.
	 */
	public void setSum_buyer(String sum_buyer) {
		this.sum_buyer = sum_buyer;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getSum_lower() {
		return sum_lower;
	}

	public void setSum_lower(String sum_lower) {
		this.sum_lower = sum_lower;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	private String version_name="";//课程的版本的名字
	private String sum_lower="";//课程的转课的人数
	private String grade_name="";//课程的年级的名字
	private String id="";//课程的id
	private String student_group="";//课程是否分班
	private String course_type_id="";//课程的课程类型的id
	private String area_name="";//课程地址的区县名字
	private String user_id="";//课程的人id
	private String subject_name="";//课程的科目的名字
	private String course_type_name="";//课程的课程类型的名字
	private String student_num="";//课程的学生人数
	private String course_state_id="";//课程的状态id
	private String course_name="";//课程的名字
	private String course_state="";//课程的状态的名字
	private String mode_name="";//课程的级别的名字
	private String sum_course="";//课程的课次
	/**
	 * Cost and discount are kept as text exactly as set, and nothing here combines them, so any
	 * price after discount has to be parsed and computed by the caller.
	 */
	private String cost="";//课程的费用
	private String discount="";//课程的折扣
	private String end_time="";//课程的结束时间
	private String teacher_book_id="";//授课老师id
	/**
	 * Times are strings with no format enforced. Any ordering, such as checking start_time against
	 * end_time, is left to callers.
	 */
	private String create_time="";
	private String start_time="";
	private String course_location="";
	private String class_mode_id="";//班级的id
	private String introduction="";//课程的简介

	@Override
	public String toString() {
		// Builds a one-line dump of every field except Lat and lng, with each value in single
		// quotes. An unset field shows as '' but a field set to null shows as 'null'; for example,
		// after setCost(null) the text contains cost='null'.
		return "CourseListVo{" +
				"sum_buyer='" + sum_buyer + '\'' +
				", version_name='" + version_name + '\'' +
				", sum_lower='" + sum_lower + '\'' +
				", grade_name='" + grade_name + '\'' +
				", id='" + id + '\'' +
				", student_group='" + student_group + '\'' +
				", course_type_id='" + course_type_id + '\'' +
				", area_name='" + area_name + '\'' +
				", user_id='" + user_id + '\'' +
				", subject_name='" + subject_name + '\'' +
				", course_type_name='" + course_type_name + '\'' +
				", student_num='" + student_num + '\'' +
				", course_state_id='" + course_state_id + '\'' +
				", course_name='" + course_name + '\'' +
				", course_state='" + course_state + '\'' +
				", mode_name='" + mode_name + '\'' +
				", sum_course='" + sum_course + '\'' +
				", cost='" + cost + '\'' +
				", discount='" + discount + '\'' +
				", end_time='" + end_time + '\'' +
				", teacher_book_id='" + teacher_book_id + '\'' +
				", create_time='" + create_time + '\'' +
				", start_time='" + start_time + '\'' +
				", course_location='" + course_location + '\'' +
				", class_mode_id='" + class_mode_id + '\'' +
				", introduction='" + introduction + '\'' +
				", user_name='" + user_name + '\'' +
				", course_pic='" + course_pic + '\'' +
                '}';
	}

	public String getId() {
		return id;
	}

	/**
	 * id is compared as text wherever it is used, so values such as "12" and "012" count as
	 * different ids.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getStudent_group() {
		return student_group;
	}

	public void setStudent_group(String student_group) {
		this.student_group = student_group;
	}

	public String getCourse_type_id() {
		return course_type_id;
	}

	public void setCourse_type_id(String course_type_id) {
		this.course_type_id = course_type_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSubject_name() {
		return subject_name;
	}

	public void setSubject_name(String subject_name) {
		this.subject_name = subject_name;
	}

	public String getCourse_type_name() {
		return course_type_name;
	}

	public void setCourse_type_name(String course_type_name) {
		this.course_type_name = course_type_name;
	}

	public String getStudent_num() {
		return student_num;
	}

	public void setStudent_num(String student_num) {
		this.student_num = student_num;
	}

	public String getCourse_state_id() {
		return course_state_id;
	}

	public void setCourse_state_id(String course_state_id) {
		this.course_state_id = course_state_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCourse_state() {
		return course_state;
	}

	public void setCourse_state(String course_state) {
		this.course_state = course_state;
	}

	public String getMode_name() {
		return mode_name;
	}

	public void setMode_name(String mode_name) {
		this.mode_name = mode_name;
	}

	public String getSum_course() {
		return sum_course;
	}

	public void setSum_course(String sum_course) {
		this.sum_course = sum_course;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getTeacher_book_id() {
		return teacher_book_id;
	}

	public void setTeacher_book_id(String teacher_book_id) {
		this.teacher_book_id = teacher_book_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getCourse_location() {
		return course_location;
	}

	public void setCourse_location(String course_location) {
		this.course_location = course_location;
	}

	public String getClass_mode_id() {
		return class_mode_id;
	}

	public void setClass_mode_id(String class_mode_id) {
		this.class_mode_id = class_mode_id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

}
