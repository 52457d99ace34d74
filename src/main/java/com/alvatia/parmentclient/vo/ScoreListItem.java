/*
 * Read-only result row, serializable so that a report's list of them can be passed in an Intent
 * extra.
 */
package com.alvatia.parmentclient.vo;

import java.io.Serializable;

/**
 * One task's result in a report: answers given, answers right, and the score in percent. No
 * setters; numbers default to 0 and task_name to null.
 */
public class ScoreListItem implements Serializable {

	/**
	 * The id is kept separate from task_name; it is 0 when the reply lacks the key.
	 */
	private int task_id;
	private String task_name;
	private int answer_num;   //答题数
	private int right_num;   //正确数
	private int score;   //得分(百分制)

	public int getTask_id() {
		return task_id;
	}
	public String getTask_name() {
		return task_name;
	}
	public int getAnswer_num() {
		return answer_num;
	}
	public int getRight_num() {
		return right_num;
	}
	public int getScore() {
		return score;
	}

}
