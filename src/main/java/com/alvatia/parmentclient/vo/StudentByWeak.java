/*
 * Groups one student's answer statistics: int counters, including student_id and answerLever, plus
 * four lists of knowledge, score, nadu and cuowu entries. Counters start at 0 and lists at null
 * until their setters run, so readers must check each list for null before iterating it.
 */
package com.alvatia.parmentclient.vo;

import java.io.Serializable;
import java.util.List;

public class StudentByWeak implements Serializable {
	private int student_id;

	/**
	 * answerLever has no range enforced here; any int is accepted.
	 */
	private int answerLever;
	private int anser_sum;   //答题总数
	private int right_sum;   //答题正确数
	private int task_sum;   //作业总数
	private int know_count;   //知识点总数

	private List<KnowListItem> knowList;  //统计知识点列表
	private List<ScoreListItem> scoreList;  //成绩列表


	private List<ScoreListItem> naduList;  //难度统计列表

	public List<ScoreListItem> getNaduList() {
		return naduList;
	}

	/**
	 * Each list setter keeps the caller's list itself rather than a copy, so later changes to that
	 * list show through the getter. naduList and scoreList share the ScoreListItem element type
	 * but are separate references.
	 */
	public void setNaduList(List<ScoreListItem> naduList) {
		this.naduList = naduList;
	}

	private List<CuoWuCountListItem> cuowu_count;  //错误统计列表
	public void setStudent_id(int student_id){
		this.student_id=student_id;
	}

	public int getStudent_id(){
		return student_id;
	}
	public void setAnser_sum(int anser_sum){
		this.anser_sum=anser_sum;
	}

	public int getAnser_sum(){
		return anser_sum;
	}

	public void setRight_sum(int right_sum){
		this.right_sum=right_sum;
	}

	public int getRight_sum(){
		return right_sum;
	}

	public void setTask_sum(int task_sum){
		this.task_sum=task_sum;
	}

	public int getTask_sum(){
		return task_sum;
	}

	public void setKnow_count(int know_count){
		this.know_count=know_count;
	}

	public int getKnow_count(){
		return know_count;
	}

	public void setKnowList(List<KnowListItem> knowList){
		this.knowList=knowList;
	}

	public List<KnowListItem> getKnowList(){
		return knowList;
	}

	public void setScoreList(List<ScoreListItem> scoreList){
		this.scoreList=scoreList;
	}

	public List<ScoreListItem> getScoreList(){
		return scoreList;
	}

	public void setCuowu_count(List<CuoWuCountListItem> cuowu_count){
		this.cuowu_count=cuowu_count;
	}

	public List<CuoWuCountListItem> getCuowu_count(){
		return cuowu_count;
	}

	public int getAnswerLever() {
		return answerLever;
	}

	public void setAnswerLever(int answerLever) {
		this.answerLever = answerLever;
	}
}
