/*
 * A detection unit that also records the source value it came from. The text-only constructor uses
 * the text as both text and source value with an all-zero rectangle, and the no-argument
 * constructor does the same with an empty string.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

public class DetectionUnitSource extends DetectionUnit {

	/**
	 * Every constructor ends in the JSON constructor, which overwrites this default, so a
	 * sourceValue missing from the JSON becomes null rather than empty.
	 */
	private String sourceValue = "";
	
	
	@JsonCreator
	public DetectionUnitSource(
			@JsonProperty("text") String text, 
			@JsonProperty("rectangle") Rectangle rectangle,
			@JsonProperty("sourceValue") String sourceValue
			) {
		super(text, rectangle);
		this.sourceValue = sourceValue;
	}
	public DetectionUnitSource(String text) {
		this(text, new Rectangle(0d, 0d, 0d,0d),text);
	}
	public DetectionUnitSource() {
		this("");
	}


	public String getSourceValue() {
		return sourceValue;
	}



	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}
	
}
