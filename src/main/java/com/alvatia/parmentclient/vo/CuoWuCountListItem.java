/*
 * Serializable so that a report's list can travel in an Intent. Values come only from the parsed
 * reply, so the field names must match the reply's keys.
 */
package com.alvatia.parmentclient.vo;

import java.io.Serializable;

/**
 * Wrong answers counted per knowledge point in a report. No setters.
 */
public class CuoWuCountListItem implements Serializable {

	private int knowledgeId;
	private String knowledgeName;
	/**
	 * 0 when the reply lacks the key.
	 */
	private int wrong_count;   //错误次数

	public int getKnowledgeId() {
		return knowledgeId;
	}
	public String getKnowledgeName() {
		return knowledgeName;
	}
	public int getWrong_count() {
		return wrong_count;
	}

}
