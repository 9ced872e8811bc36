/*
 * One paragraph of a recognised page, held by RCArea and holding lines; of the type checks only
 * isParagraph answers true, and RPage.getLines reaches the lines through it.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

public class RParagraph extends RContainerList<RLine> {

	private static final String TEXT_DELIMITER = " ";

	@JsonCreator
	public RParagraph(@JsonProperty("rectangle") Rectangle rectangle, @JsonProperty("element") List<RLine> elements) {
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
		return false;
	}

	@Override
	public boolean isParagraph() {
		return true;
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
		// Line texts are joined with a space, not a line break, so lines "Total" and "12.00" read
		// "Total 12.00".
		return this.getElement().stream().map(RLine::text).collect(Collectors.joining(TEXT_DELIMITER));
	}
}
