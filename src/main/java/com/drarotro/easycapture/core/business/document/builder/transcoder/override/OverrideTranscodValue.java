/*
 * Holds a manual override of a transcoding result: a replacement text value, an analytical
 * breakdown grid and an account link, exposed through the value interface used by the transcoder.
 * Jackson builds it through the annotated constructor from the JSON keys transcodedValue, grid and
 * transcodAccount, and each field can be replaced later through its setter.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ITranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodAccountLink;

public class OverrideTranscodValue implements ITranscodValue {
	
	private String transcodedValue;
	private AVentilateGrid grid;
	private TranscodAccountLink transcodAccount;
	
	/**
	 * All three arguments are stored as given, with no null checks, so a key missing from the JSON
	 * leaves that field null and later readers must handle it.
	 */
	@JsonCreator
	public OverrideTranscodValue( @JsonProperty("transcodedValue") String transcodedValue,
			@JsonProperty("grid") AVentilateGrid grid,
			@JsonProperty("transcodAccount") TranscodAccountLink transcodAccount) {
		super();
		this.transcodedValue = transcodedValue;
		this.grid = grid;
		this.transcodAccount = transcodAccount;
	}
	
	public void setTranscodedValue(String transcodedValue) {
		this.transcodedValue = transcodedValue;
	}

	public void setGrid(AVentilateGrid grid) {
		this.grid = grid;
	}

	public void setTranscodAccount(TranscodAccountLink transcodAccount) {
		this.transcodAccount = transcodAccount;
	}

	public String getTranscodedValue() {
		return transcodedValue;
	}

	public AVentilateGrid getGrid() {
		return grid;
	}

	public TranscodAccountLink getTranscodAccount() {
		return transcodAccount;
	}

}
