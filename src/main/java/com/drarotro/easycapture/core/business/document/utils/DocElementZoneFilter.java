/*
 * Narrows the values of a DocElements to those whose rectangles fall in a zone of the page. Filter
 * converts the zone against the page rectangle and dispatches on the zone type: a fixed box with a
 * 50-unit tolerance, a horizontal band, a vertical band, or a cross made of both bands. For the
 * band modes a strict fixed-box match with no margin is tried first, and the wider band is used
 * only when that match is empty or the search mode asks for the extended zone. Each filter returns
 * a new DocElements with the original key, or null when given null elements.
 */
package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.util.List;
import java.util.stream.Collectors;

public class DocElementZoneFilter {

	public static DocElements Filter(DocElements fromDocElement, ZoneExtractorInfo zoneInfo, RPage rpage,
			ExtendedZoneSearch searchMode) {
		// Without zone info the elements pass through untouched and rpage is never read; in every
		// other case rpage must be non-null.
		if (zoneInfo == null)
			return fromDocElement;

		// The zone is turned into the fixed rectangle, using the page rectangle, that every filter
		// below compares value rectangles against.
		Rectangle rectangle = DataUtil.percentageToFixedValues(zoneInfo.zone, rpage.getRectangle());

		switch (zoneInfo.zoneType) {
		case ZoneFixe:
			// Example of the 50-unit tolerance: for a zone with x1 = 100, a value starting at x1 =
			// 60 passes because 60 >= 100 - 50, while one starting at x1 = 40 is dropped.
			return FilterZoneFixe(fromDocElement, rectangle, 50);
		case VerticalZoning:
			return FilterVerticalZoning(fromDocElement, rectangle, searchMode);
		case HorizontalZoning:
			return FilterHorizontalZoning(fromDocElement, rectangle, searchMode);
		case HorizontalAndVerticalZoning:
			return FilterHorizontalAndVerticalFixe(fromDocElement, rectangle, searchMode);
		default:
			return fromDocElement;
		}
	}

	/**
	 * Keeps a value only when its whole rectangle lies inside the zone enlarged by margin on all
	 * four sides; values without a rectangle are dropped, and getValue must not return null.
	 */
	private static DocElements FilterZoneFixe(DocElements fromDocElement, Rectangle rectangle, int margin) {
		if (fromDocElement != null) {
			String key = fromDocElement.getKey();
			List<Value> values = fromDocElement.getValue();
			List<Value> filtredValues = values.stream()
					.filter(v -> v.rectangle != null && v.rectangle.getX1() >= rectangle.getX1() - margin
							&& v.rectangle.getY1() >= rectangle.getY1() - margin
							&& v.rectangle.getX2() <= rectangle.getX2() + margin
							&& v.rectangle.getY2() <= rectangle.getY2() + margin)
					.collect(Collectors.toList());

			return new DocElements(key, filtredValues);
		}
		return null;
	}

	private static DocElements FilterHorizontalZoning(DocElements fromDocElement, Rectangle rectangle,
			ExtendedZoneSearch searchMode) {
		if (fromDocElement != null) {

			// Margin 0 makes this a strict containment test inside the exact zone.
			DocElements firstZoneElement = FilterZoneFixe(fromDocElement, rectangle, 0);
			// searchMode must be non-null, since equals is called on it; the band search is used
			// either on request or as a fallback when the strict box found nothing.
			if (searchMode.equals(ExtendedZoneSearch.EXTENDED_ZONE) || firstZoneElement.getValue().size() == 0) {
				// bande horizontale extended search
				String key = fromDocElement.getKey();
				List<Value> values = fromDocElement.getValue();
				// Only Y is compared, so a value whose rectangle lies within the zone's vertical
				// range is kept wherever it sits across the page; for a zone from y 200 to 260, a
				// value at y 210 to 250 is kept at any x.
				List<Value> filtredValues = values.stream().filter(v -> v.rectangle != null
						&& v.rectangle.getY1() >= rectangle.getY1()
						&& v.rectangle.getY2() <= rectangle.getY2()).collect(Collectors.toList());
				return new DocElements(key, filtredValues);

			} else {
				return firstZoneElement;
			}

		}

		return null;
	}

	private static DocElements FilterVerticalZoning(DocElements fromDocElement, Rectangle rectangle,
			ExtendedZoneSearch searchMode) {
		if (fromDocElement != null) {

			DocElements firstZoneElement = FilterZoneFixe(fromDocElement, rectangle, 0);
			if (searchMode.equals(ExtendedZoneSearch.EXTENDED_ZONE) || firstZoneElement.getValue().size() == 0) {
				// bande verticale extended search
				String key = fromDocElement.getKey();
				List<Value> values = fromDocElement.getValue();
				// Only X is compared, so a value lying within the zone's columns is kept at any
				// height on the page.
				List<Value> filtredValues = values.stream()
						.filter(v -> v.rectangle != null && v.rectangle.getX1() >= rectangle.getX1()
								&& v.rectangle.getX2() <= rectangle.getX2())
						.collect(Collectors.toList());
				return new DocElements(key, filtredValues);

			} else {
				return firstZoneElement;
			}
		}
		return null;
	}

	private static DocElements FilterHorizontalAndVerticalFixe(DocElements fromDocElement, Rectangle rectangle,
			ExtendedZoneSearch searchMode) {
		// This mode alone also guards against a null rectangle, returning null instead of
		// filtering.
		if (fromDocElement != null && rectangle != null) {

			DocElements firstZoneElement = FilterZoneFixe(fromDocElement, rectangle, 0);
			if (searchMode.equals(ExtendedZoneSearch.EXTENDED_ZONE) || firstZoneElement.getValue().size() == 0) {
				String key = fromDocElement.getKey();

				List<Value> values = fromDocElement.getValue();
				// bande horizontale et verticale fixe
				List<Value> filtredValues = values.stream()
						.filter(v -> v != null && v.rectangle!=null && (
								(v.rectangle.getX1() >= rectangle.getX1() && v.rectangle.getX2() <= rectangle.getX2()) 										|| 
								(v.rectangle.getY1() >= rectangle.getY1() && v.rectangle.getY2() <= rectangle.getY2())

						)).collect(Collectors.toList());



				return new DocElements(key, filtredValues);

			} else {
				return firstZoneElement;
			}
		}
		return null;
	}

}
