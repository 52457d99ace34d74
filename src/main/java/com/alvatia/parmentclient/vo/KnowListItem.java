/*
 * Holds one knowledge point as a numeric tid and a name, exposed read-only through getters.
 */
package com.alvatia.parmentclient.vo;

import java.io.Serializable;

public class KnowListItem implements Serializable{

	private int tid;
	private String knowledgeName;
	
	public int getTid() {
		return tid;
	}
	public String getKnowledgeName() {
		return knowledgeName;
	}

}
