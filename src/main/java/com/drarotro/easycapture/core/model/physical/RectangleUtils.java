package com.drarotro.easycapture.core.model.physical;

import java.util.Arrays;
import java.util.List;

/** Collection of utilities methods to know impositions between rectangles. */
public class RectangleUtils {

	private RectangleUtils() {}

	/**
	 * Method to know if two rectangles are aligned.
	 *
	 * @param r1
	 * 		The first rectangle.
	 * @param r2
	 * 		The second rectangle.
	 * @return True if is aligned, false otherwise.
	 */
	public static boolean isAlignedValue(Rectangle r1, Rectangle r2) {
		// With two rectangles, the narrower one's center must lie strictly inside the wider one's
		// x span, or the shorter one's center inside the taller one's y span.
		final List<Rectangle> rectangles = Arrays.asList(r1, r2);
		return isInCol(rectangles) || isInLine(rectangles);
	}
	
	/**
	 * Detect that only a part is is aligned.
	 * For example the part can be longer than a value, but it can be aligned on the x1.
	 *
	 * @param r1
	 * 		First rectangle.
	 * @param r2
	 * 		Second rectangle.
	 * @return True if it is almost aligned, false otherwise.
	 */
	public static boolean isAlmostAligned(Rectangle r1, Rectangle r2) {
		// These null checks must come first, because isInCol and isInLine call isNullRectangle on
		// each element.
		if (r1 == null || r2 == null || r1.isNullRectangle() || r2.isNullRectangle()) {
			return false;
		}
		return isAlignedValue(r1, r2) || isAlmostVerticalAligned(r1, r2) || isAlmostHorizontalAligned(r1, r2);
	}
	
	/**
	 * If a part is almost vertical aligned with a value, 
	 * we can see that x1 or x2 of part is between x1 or x2 of value.
	 *
	 * @param r1
	 * 		First rectangle.
	 * @param r2
	 * 		Second rectangle.
	 * @return True if almost aligned, false otherwise.
	 */
	private static boolean isAlmostVerticalAligned(Rectangle r1, Rectangle r2) {
		if (r1 == null || r2 == null) {
			return false;
		}
		// Overlap test on the x spans with edges included: [0,10] and [10,20] match through x =
		// 10. Checking both ways catches one span lying wholly inside the other. Assumes x1 <= x2.
		return isInsideCoord(r1.getX1(), r1.getX2(), r2.getX1())
				|| isInsideCoord(r1.getX1(), r1.getX2(), r2.getX2())
				|| isInsideCoord(r2.getX1(), r2.getX2(), r1.getX1())
				|| isInsideCoord(r2.getX1(), r2.getX2(), r1.getX2());
	}
	
	/**
	 * If a part is almost horizontal aligned with a value,
	 * we can see that y1 or y2 of part is between y1 or y2 of value.
	 *
	 * @param r1
	 * 		First rectangle.
	 * @param r2
	 * 		Second rectangle.
	 * @return True if almost aligned, false otherwise.
	 */
	private static boolean isAlmostHorizontalAligned(Rectangle r1, Rectangle r2) {
		if (r1 == null || r2 == null) {
			return false;
		}
		return isInsideCoord(r1.getY1(), r1.getY2(), r2.getY1())
				|| isInsideCoord(r1.getY1(), r1.getY2(), r2.getY2())
				|| isInsideCoord(r2.getY1(), r2.getY2(), r1.getY1())
				|| isInsideCoord(r2.getY1(), r2.getY2(), r1.getY2());
	}

	/**
	 * Known if a coordinate is inside a interval.
	 *
	 * @param x1
	 * 		The first value of the interval.
	 * @param x2
	 * 		The second value of the interval.
	 * @param otherX
	 * 		The coord to check.
	 * @return True if otherX is between x1 and x2.
	 */
	private static boolean isInsideCoord(double x1, double x2, double otherX) {
		// Bounds are inclusive. A reversed interval (x1 > x2) never contains anything.
		return otherX >= x1 && otherX <= x2;
	}

	/**
	 * To make an alignment it need to be aligned in the vertical.
	 *
	 * @param r1
	 * 		First rectangle.
	 * @param r2
	 * 		Second rectangle.
	 * @return True if the two rectangles are aligned on the vertical axes.
	 */
	private static boolean isVerticalAlignement(Rectangle r1, Rectangle r2) {
		if (r1 == null || r2 == null) {
			return false;
		}
		final Point startBound = r1.getCorner1();
		final Point endBound = r1.getCorner2();
		final Point valueCenter = r2.getCenter();
		// Bounds are strict, so a center exactly on an edge of r1 is not aligned. Corner1 is taken
		// as the low x and corner2 as the high x.
		return endBound.getX() > valueCenter.getX() && startBound.getX() < valueCenter.getX();
	}

	/**
	 * To make an alignment it need to be aligned in the horizontal.
	 *
	 * @param r1
	 * 		First rectangle.
	 * @param r2
	 * 		Second rectangle.
	 * @return True if the two rectangles are aligned on the horizontal axes.
	 */
	private static boolean isHorizontalAlignement(Rectangle r1, Rectangle r2) {
		if (r1 == null || r2 == null) {
			return false;
		}
		final Point startBound = r1.getCorner1();
		final Point endBound = r1.getCorner2();
		final Point valueCenter = r2.getCenter();
		return endBound.getY() > valueCenter.getY() && startBound.getY() < valueCenter.getY();
	}

	/**
	 * Knows if rectangle are under or on each borders.
	 *
	 * @param rectangles
	 * 		The rectangle to compare.
	 * @return False if it is certain than it is not aligned.
	 */
	public static boolean isInCol(List<Rectangle> rectangles) {
		final Rectangle largest = RectangleUtils.getLargest(rectangles);
		for (Rectangle rec : rectangles) {
			// Compared by identity so the largest itself is skipped, and null rectangles are
			// ignored. An empty list gives true.
			if (rec != largest && !rec.isNullRectangle() && !RectangleUtils.isVerticalAlignement(largest, rec)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Knows if rectangle are under or on each borders.
	 *
	 * @param rectangles
	 * 		The rectangle to compare.
	 * @return False if it is certain than it is not aligned.
	 */
	public static boolean isInLine(List<Rectangle> rectangles) {
		final Rectangle highest = RectangleUtils.getHighest(rectangles);
		for (Rectangle rec : rectangles) {
			// Same rule as isInCol, using the tallest rectangle and the y axis.
			if (rec != highest && !rec.isNullRectangle() && !RectangleUtils.isHorizontalAlignement(highest, rec)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the largest rectangle in rectangles.
	 *
	 * @param rectangles
	 * 		List of rectangle to get the largest one.
	 * @return The largest rectangle or null if list is empty.
	 */
	public static Rectangle getLargest(List<Rectangle> rectangles) {
		if (rectangles == null) {
			return null;
		}
		// On equal widths the later rectangle wins, so widths 5 and 5 return the second. An empty
		// list gives null.
		return rectangles.stream().reduce((r1, r2) -> r1.getWidth() > r2.getWidth() ? r1 : r2).orElse(null);
	}

	/**
	 * Get the highest rectangle in rectangles.
	 *
	 * @param rectangles
	 * 		List of rectangle to get the highest one.
	 * @return The highest rectangle or null if list is empty.
	 */
	public static Rectangle getHighest(List<Rectangle> rectangles) {
		if (rectangles == null) {
			return null;
		}
		// On equal heights the later rectangle wins.
		return rectangles.stream().reduce((r1, r2) -> r1.getHeight() > r2.getHeight() ? r1 : r2).orElse(null);
	}


}
