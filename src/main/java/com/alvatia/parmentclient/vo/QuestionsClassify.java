/*
 * Built in code rather than parsed. Options sharing a key belong to one selector, and the chosen
 * one is sent as key=value.
 */
package com.alvatia.parmentclient.vo;

/**
 * One option of the upload screen's selectors: key is the request parameter (error_type or
 * test_type), name the shown label, value the code sent.
 */
public class QuestionsClassify {
	private String key;
	private String name;
	private String value;

	public QuestionsClassify(String key, String name, String value) {
		this.key = key;
		this.name = name;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
