/*
 * Both values are set once in the constructor and never change. type is not checked, so values
 * outside 0 to 4 pass through unchanged.
 */
package com.alvatia.parmentclient.vo;

import java.io.Serializable;

/**
 * Which report to show: type 0 week, 1 month, 2 term, 3 year, 4 中高考, and its title. It travels
 * in an Intent extra, hence Serializable.
 */
public class LearningReport implements Serializable {
	private int type;
	private String title;

	public LearningReport(int type, String title) {
		this.type = type;
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
