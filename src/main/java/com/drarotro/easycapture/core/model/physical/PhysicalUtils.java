package com.drarotro.easycapture.core.model.physical;

/** Collection of utilitaries methods about rectangle, shape etc. */
public class PhysicalUtils {

	private PhysicalUtils() {}

	/**
	 * Calculate distance between two points.
	 *
	 * @param point1
	 * 		The first point.
	 * @param point2
	 * 		The second point.
	 * @return The distance between points.
	 */
	public static Double distance(Point point1, Point point2) {
		// Euclidean distance: from (0,0) to (3,4) it is sqrt(9 + 16) = 5.
		Double width = Math.abs(point2.getX() - point1.getX());
		Double height = Math.abs(point2.getY() - point1.getY());
		return Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
	}

	/**
	 * Calculate the angle between two points.
	 *
	 * @param point1
	 * 		The first point.
	 * @param point2
	 * 		The second point.
	 * @return The angle between points.
	 */
	public static Double angle(Point point1, Point point2) {
		// The result is in radians. From (0,0) to (-1,-1) it gives atan(1) - PI = -3PI/4. A point
		// straight left gives PI.
		Double x = point2.getX() - point1.getX();
		Double y = point2.getY() - point1.getY();
		if (x > 0) {
			// quarter 1 & 4
			return Math.atan(y/x);
		} else if ((x < 0) && (y >= 0)){
			// quarter 2
			return Math.atan(y/x) + Math.PI;
		} else if ((x < 0) && (y < 0)){
			// quarter 3
			return Math.atan(y/x) - Math.PI;
		} else if ((x == 0) && (y > 0)) {
			return Math.PI/2;
		} else if ((x == 0) && (y < 0)) {	
			return -Math.PI/2;
		}
		// Identical points reach this line and give 0.
		return Double.valueOf(0.0);
	}

	/**
	 * Calculate distance between two shapes.
	 *
	 * @param s1
	 * 		The first shape.
	 * @param s2
	 * 		The second shape.
	 * @return The distance between the centers of the two shapes.
	 */
	public static Double distance(Shape s1, Shape s2) {
		// Only the centers count, so overlapping shapes with the same center give 0.
		return distance(s1.getCenter(), s2.getCenter());
	}

	/**
	 * Calculate the angle between two rectangles.
	 *  
	 * @param rectSrc
	 * 		The first rectangle.
	 * @param rectDst
	 * 		The second rectangle.
	 * @return The angle between the centers of the two rectangles.
	 */
	public static Double angle(final Rectangle rectSrc, final Rectangle rectDst) {
		return PhysicalUtils.angle(rectSrc.getCenter(), rectDst.getCenter());
	}

}
