package com.drarotro.common.db;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One row of a count grouped by id, as read from an aggregation: the id and its count.
 */
public class DBCount {

	private String id;
	private long nbCount;

	@JsonCreator
	public DBCount(@JsonProperty("id") String id, @JsonProperty("nbCount") long nbCount) {
		this.id = id;
		this.nbCount = nbCount;
	}

	public String getId() {
		return id;
	}

	public long getNbCount() {
		return nbCount;
	}
}
