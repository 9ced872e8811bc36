/*
 * Base for a nested layout tree in which every node pairs a bounding Rectangle with a payload of
 * type E, such as a word's string or a list of child nodes. Subclasses report their level through
 * the is* flags and supply text(). Jackson builds nodes from the rectangle and elements properties
 * and ignores the flags and the derived getters.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

public abstract class RContainer<E> {

	private Rectangle rectangle;
	private E element;

	@JsonCreator
	public RContainer(@JsonProperty("rectangle") Rectangle rectangle, @JsonProperty("elements") E elements) {
		this.rectangle = rectangle;
		this.element = elements;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	public E getElement() {
		return element;
	}

	public void setElement(E element) {
		this.element = element;
	}

	@JsonIgnore
	public abstract boolean isDocument();

	@JsonIgnore
	public abstract boolean isPage();

	@JsonIgnore
	public abstract boolean isCArea();

	@JsonIgnore
	public abstract boolean isParagraph();

	@JsonIgnore
	public abstract boolean isLine();

	@JsonIgnore
	public abstract boolean isWord();

	/**
	 * Pair-style left/right views of the same two fields, hidden from Jackson.
	 */
	@JsonIgnore
	public Rectangle getLeft() {
		return rectangle;
	}
	
	@JsonIgnore
	public E getRight() {
		return element;
	}
	
	@JsonIgnore
	public abstract String text();
	
	/**
	 * RContainerList uses this overlap test to choose which children fall inside a zone.
	 */
	public boolean isIntersectRectangle(final Rectangle rect) {
		return this.getRectangle().isRectangleIntersect(rect);
	}

}
