/*
 * A text found on a page together with its box, built by Jackson from the text and rectangle
 * properties.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A text detected on a page, with its box.
 */
public class DetectionUnit {

	private String text;
	private Rectangle rectangle;

	@JsonCreator
	public DetectionUnit(
			@JsonProperty("text") String text,
			@JsonProperty("rectangle") Rectangle rectangle) {
		this.text = text;
		this.rectangle = rectangle;
	}

	public String getText() {
		return text;
	}

	/**
	 * Only the text can change after construction; the box stays the one given to the constructor.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}
}
