package com.drarotro.easycapture.core.business.flatDetections;

/**
 * Where the value of an index comes from.
 */
public enum IndexInfoSource {
	// No source: an empty index, or a value computed by a script
	NONE,
	// Read on a page of the document
	DOCUMENT,
	// Deduced from other indexes by a rule
	DEDUCED
}
