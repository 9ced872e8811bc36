package com.drarotro.easycapture.core.model.physical;

/** A point of a page, in pixels, with y growing downward. */
public class Point {

	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * @return True if the given point lies on the right of this one.
	 */
	public boolean isRight(Point point) {
		return point.getX() > x;
	}

	/**
	 * @return True if the given point lies on the left of this one.
	 */
	public boolean isLeft(Point point) {
		return point.getX() < x;
	}

	/**
	 * @return True if the given point lies above this one.
	 */
	public boolean isAbove(Point point) {
		return point.getY() < y;
	}

	/**
	 * @return True if the given point lies below this one.
	 */
	public boolean isBellow(Point point) {
		return point.getY() > y;
	}

}
