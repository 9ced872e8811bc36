/*
 * One block of a recognised page, held by RPage and holding paragraphs; of the type checks only
 * isCArea answers true, and text() builds the block's text from its paragraphs.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A block of the page (hOCR ocr_carea), holding paragraphs.
 */
public class RCArea extends RContainerList<RParagraph> {

	private static final String TEXT_DELIMITER = " ";

	@JsonCreator
	public RCArea(@JsonProperty("rectangle") Rectangle rectangle, @JsonProperty("element") List<RParagraph> elements) {
		super(rectangle, elements);
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isPage() {
		return false;
	}

	@Override
	public boolean isCArea() {
		return true;
	}

	@Override
	public boolean isParagraph() {
		return false;
	}

	@Override
	public boolean isLine() {
		return false;
	}

	@Override
	public boolean isWord() {
		return false;
	}

	@Override
	public String text() {
		// Paragraph texts are joined with one space, so paragraphs "a" and "b" give "a b", and an
		// empty paragraph list gives an empty string.
		return this.getElement().stream().map(RParagraph::text).collect(Collectors.joining(TEXT_DELIMITER));
	}
}
