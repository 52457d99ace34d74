/*
 * Read-only timetable row; all fields are ints and default to 0 when the reply lacks them.
 */
package com.alvatia.parmentclient.vo;

/**
 * One timetable row from list_student_table.do. student_state_code is a bit mask of the 18
 * half-day cells, the highest bit for the first one.
 */
public class TableStateVo {
	private int id;
	private int course_id;
	private int week_day;   //星期几
	/**
	 * With 18 cells, bit 17 (131072) is the first cell and bit 0 the last; for example, 131073
	 * marks the first and the last cell.
	 */
	private int student_state_code;   //时段状态码

	public int getId() {
		return id;
	}

	public int getCourse_id() {
		return course_id;
	}

	public int getWeek_day() {
		return week_day;
	}

	public int getStudent_state_code() {
		return student_state_code;
	}
}
