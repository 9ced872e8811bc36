/*
 * Adds zone queries to nodes whose payload is a list of child nodes. getTextOfZone keeps only the
 * children that overlap the area, found through getElementIntersectZone. It recurses level by
 * level down to words and joins their area-clipped text with single spaces.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class RContainerList<E extends RContainer<?>> extends RContainer<List<E>> {

	@JsonCreator
	public RContainerList(@JsonProperty("rectangle") Rectangle prectangle, @JsonProperty("elements") List<E> pelements) {
		super(prectangle, pelements);
	}

	public String getTextOfZone(final Rectangle area) {
		final StringBuilder result = new StringBuilder();
		List<E> elemIntersect = getElementIntersectZone(area);
		// Only the first overlapping child decides the level: if it is not itself a list, the
		// children are read as words and any non-RWord child is skipped.
		if (elemIntersect.isEmpty() || !(elemIntersect.get(0) instanceof RContainerList)) {
			for (final E elem : elemIntersect) {
				if (elem instanceof RWord) {
					result.append(((RWord) elem).text(area)).append(" ");
				}

			}
		} else {
			for (final E elem : elemIntersect) {
				result.append(((RContainerList<?>) elem).getTextOfZone(area)).append(" ");
			}
		}

		return result.toString().trim();
	}

	public List<E> getElementIntersectZone(final Rectangle area) {

		// A node without a child list yields a fresh empty list, so getTextOfZone returns an empty
		// string.
		if (this.getElement() == null) {
			return new ArrayList<>();
		}

		return this.getElement().stream().filter(e -> e != null && e.isIntersectRectangle(area)).collect(Collectors.toList());
	}

}
