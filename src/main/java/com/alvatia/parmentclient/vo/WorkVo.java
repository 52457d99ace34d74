/*
 * Read-only homework row. Text fields are null and numbers are 0 when the reply lacks them.
 */
package com.alvatia.parmentclient.vo;

/**
 * One homework task from list_task_by_student.do. start_lesson_num and total_score are numbers
 * because the list shows their difference; state "2" means finished.
 */
public class WorkVo {
	private String task_name;   //作业名称
	private String course_name;   //课程名称
	private String name;   //老师名字
	private int start_lesson_num;   //课节
	/**
	 * Text rather than a number, so it is shown as given.
	 */
	private String exercise_num;   //题目数
	private int total_score;
	private String state;   //状态

	public String getTask_name() {
		return task_name;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getName() {
		return name;
	}

	public int getStart_lesson_num() {
		return start_lesson_num;
	}

	public String getExercise_num() {
		return exercise_num;
	}

	public int getTotal_score() {
		return total_score;
	}

	public String getState() {
		return state;
	}
}
