/*
 * Holds the overriding transcoded values of an index and the activateEqualValuesIndexSection flag,
 * read back through the IValueTranscoder view. Jackson fills both through the creator;
 * getTranscodValues gives the stored list, and getITranscodValues gives a fresh copy typed as
 * ITranscodValue.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ITranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.IValueTranscoder;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of a transcoder that a third party or a buyer overrides: the links of its transcoded
 * values.
 */
public class OverrideValueTranscoder implements IValueTranscoder {
	/**
	 * May be null when the JSON has no transcodValues property.
	 */
	private List<OverrideTranscodValue> transcodValues;
	/**
	 * False when the property is missing, the default of a primitive boolean.
	 */
	private boolean activateEqualValuesIndexSection;

	@JsonCreator
	public OverrideValueTranscoder(@JsonProperty("transcodValues") List<OverrideTranscodValue> transcodValues,
			@JsonProperty("activateEqualValuesIndexSection") boolean activateEqualValuesIndexSection) {
		this.transcodValues = transcodValues;
		this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
	}

	public List<OverrideTranscodValue> getTranscodValues() {
		return transcodValues;
	}

	@Override
	public List<ITranscodValue> getITranscodValues() {
		// A null list gives an empty list. Otherwise the result is a new list with the same
		// elements, so adding to or removing from it leaves transcodValues unchanged, while the
		// elements themselves are shared.
		return transcodValues == null ? new ArrayList<>() : new ArrayList<>(transcodValues);
	}

	@Override
	public boolean getActivateEqualValuesIndexSection() {
		return activateEqualValuesIndexSection;
	}
}
