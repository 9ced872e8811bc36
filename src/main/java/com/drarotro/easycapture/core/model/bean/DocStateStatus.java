/*
 * Immutable entry of a document's state history, built by Jackson through the annotated
 * constructor; only the state and its date can be read back.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * One entry of a document's state history: who set which state, and when.
 */
public class DocStateStatus {
	private final String userID;
	private final String userName;
	private final DocumentState state;
	private final Date stateDate;

	/**
	 * The JSON property names must match the stored field names.
	 */
	@JsonCreator
	public DocStateStatus(@JsonProperty("userID") String userID,
			@JsonProperty("userName") String userName,
			@JsonProperty("state") DocumentState state,
			@JsonProperty("stateDate") Date stateDate) {
		this.userID = userID;
		this.userName = userName;
		this.state = state;
		this.stateDate = stateDate;
	}

	public DocumentState getState() {
		return state;
	}

	public Date getStateDate() {
		return stateDate;
	}
}
