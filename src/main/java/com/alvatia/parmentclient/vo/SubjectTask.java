/*
 * Shared across the four steps of the drill-down. The fields of the other steps stay null, so a
 * reader must use the getters that match the list being shown. isChecked is the only value set on
 * the client.
 */
package com.alvatia.parmentclient.vo;

/**
 * One row of the knowledge point drill-down. The same class reads all four lists, so only the
 * pair of its step is filled: subjectId/subjectName (list_subject_task.do), gradeId/gradeName
 * (list_grade_task.do), id/name (list_edition_task.do), knowledgeId/knowledgeName
 * (list_konwlege_chapter.do). isChecked is the local pick and starts false.
 */
public class SubjectTask {
	private String subjectId;   //学科id
	private String subjectName;
	private String gradeId;   //年级id
	private String gradeName;
	private String id;   //版本id
	private String name;
	private String knowledgeId;   //知识点id
	private String knowledgeName;
	/**
	 * No reply fills it; only setIsChecked changes it, so a new parse discards earlier picks.
	 */
	private boolean isChecked;

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getGradeId() {
		return gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getKnowledgeId() {
		return knowledgeId;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}

	/**
	 * A boolean getter named with get rather than is, paired with setIsChecked.
	 */
	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
