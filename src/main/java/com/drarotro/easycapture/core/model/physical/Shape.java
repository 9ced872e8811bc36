package com.drarotro.easycapture.core.model.physical;

/** A figure placed on a page, located by its center. */
public interface Shape {

	Point getCenter();

}
