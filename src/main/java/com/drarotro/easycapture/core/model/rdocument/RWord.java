/*
 * A leaf holding one word's string and its rectangle. text(area) clips the word to a selection
 * area. It returns the whole word if the word lies inside the area, and a slice estimated from
 * equal-width letters if the word's vertical centre lies within the area. Otherwise it returns an
 * empty string.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

public class RWord extends RContainer<String> {

	@JsonCreator
	public RWord(@JsonProperty("rectangle") Rectangle prectangle, @JsonProperty("elements") String pelements) {
		super(prectangle, pelements);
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
		return false;
	}

	@Override
	public boolean isLine() {
		return false;
	}

	@Override
	public boolean isWord() {
		return true;
	}

	@Override
	public String text() {
		return getElement();
	}

	/**
	 * Compares corners directly, so rect must have x1/y1 as its smaller corner for containment to
	 * be detected.
	 */
	public boolean isInRectangle(final Rectangle rect) {
		Rectangle wordRect = this.getRectangle();
		return (wordRect.getX1() >= rect.getX1()) && (wordRect.getY1() >= rect.getY1())
				&& (wordRect.getX2() <= rect.getX2()) && (wordRect.getY2() <= rect.getY2());
	}

	/**
	 * Get the part of the word lying in the given area.
	 */
	public String text(final Rectangle area) {
		if (this.getElement() == null) {
			return "";
		}
		if (isInRectangle(area)) {
			return this.getElement();
		} else {
			Rectangle wordRect = this.getRectangle();
			double areaTop = Math.min(area.getY1(), area.getY2());
			double areaBottom = Math.max(area.getY1(), area.getY2());
			// The inequalities are strict, so a centre lying exactly on the area's top or bottom
			// edge gives an empty string.
			if ((wordRect.getCenter().getY() > areaTop) && (wordRect.getCenter().getY() < areaBottom)) {
				return getStringOfRestrictedArea(area);
			}
			return "";
		}
	}

	/**
	 * Take "HELLO" with a rectangle from x 0 to 50 and width 50, so letterSize is 10. An area from
	 * 15 to 35 overlaps by 20, keeping ceil(2)=2 letters, and delta 15 drops ceil(1.5)=2, giving
	 * substring(2,4)="LL". An area from -5 to 25 has delta at or below 0 and overlap 25, so the
	 * first ceil(2.5)=3 letters, "HEL", are kept. When the counts would run past the word's end,
	 * the slice ends at the last letter.
	 */
	private String getStringOfRestrictedArea(final Rectangle area) {
		Rectangle wordRect = this.getRectangle();

		int nbLetters = this.getElement().length();
		double letterSize = wordRect.getWidth() / nbLetters;

		double areaLeft = Math.min(area.getX1(), area.getX2());
		double areaRight = Math.max(area.getX1(), area.getX2());
		double lengthSelectedLetters = Math.min(areaRight, wordRect.getX2())
				- Math.max(areaLeft, wordRect.getX1());

		double delta = areaLeft - wordRect.getX1();
		int nbLetterToKeep = (int) Math.ceil(lengthSelectedLetters / letterSize);

		int sizeToKeep = nbLetters;

		if (delta > 0) {
			int nbLetterToLeave = (int) Math.ceil(delta / letterSize);
			if (nbLetterToLeave + nbLetterToKeep <= nbLetters) {
				sizeToKeep = nbLetterToLeave + nbLetterToKeep;
			}
			return this.getElement().substring(nbLetterToLeave, sizeToKeep);
		} else {
			if (nbLetterToKeep <= nbLetters) {
				sizeToKeep = nbLetterToKeep;
			}
			return this.getElement().substring(0, sizeToKeep);
		}

	}
}
