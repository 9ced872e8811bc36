package com.drarotro.easycapture.core.model.physical;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A box given by its top-left corner (x1, y1) and its bottom-right corner (x2, y2), with y growing
 * downward: page pixels from OCR, or percentages of the page for template zones.
 */
public class Rectangle implements Shape {

	private final double x1;
	private final double y1;
	private final double x2;
	private final double y2;

	/**
	 * The null rectangle, all coordinates at 0.
	 */
	public Rectangle() {
		this(0, 0, 0, 0);
	}

	@JsonCreator
	public Rectangle(@JsonProperty("x1") double x1, @JsonProperty("y1") double y1, @JsonProperty("x2") double x2,
			@JsonProperty("y2") double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * Reads a zone written "x1,y1,x2,y2".
	 */
	public static Rectangle fromString(String area) {
		String[] coords = area.split(",");
		return new Rectangle(Double.parseDouble(coords[0].trim()), Double.parseDouble(coords[1].trim()),
				Double.parseDouble(coords[2].trim()), Double.parseDouble(coords[3].trim()));
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}

	@JsonIgnore
	public double getWidth() {
		return x2 - x1;
	}

	@JsonIgnore
	public double getHeight() {
		return y2 - y1;
	}

	@Override
	@JsonIgnore
	public Point getCenter() {
		return new Point((x1 + x2) / 2, (y1 + y2) / 2);
	}

	/**
	 * @return The top-left corner (x1, y1).
	 */
	@JsonIgnore
	public Point getCorner1() {
		return new Point(x1, y1);
	}

	/**
	 * @return The bottom-right corner (x2, y2).
	 */
	@JsonIgnore
	public Point getCorner2() {
		return new Point(x2, y2);
	}

	@JsonIgnore
	public boolean isNullRectangle() {
		return x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0;
	}

	/**
	 * @return True if the two rectangles share at least one point, edges included.
	 */
	public boolean isRectangleIntersect(Rectangle rect) {
		return x1 <= rect.getX2() && rect.getX1() <= x2 && y1 <= rect.getY2() && rect.getY1() <= y2;
	}

	/**
	 * @return True if the given rectangle lies wholly inside this one, edges included.
	 */
	public boolean contains(Rectangle rect) {
		return rect.getX1() >= x1 && rect.getY1() >= y1 && rect.getX2() <= x2 && rect.getY2() <= y2;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Rectangle that = (Rectangle) o;
		return Double.compare(that.x1, x1) == 0 && Double.compare(that.y1, y1) == 0
				&& Double.compare(that.x2, x2) == 0 && Double.compare(that.y2, y2) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x1, y1, x2, y2);
	}

	@Override
	public String toString() {
		return "Rectangle{" + x1 + "," + y1 + "," + x2 + "," + y2 + '}';
	}

}
