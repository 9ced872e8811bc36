/*
 * Generic single index entry that pairs a detected marker with a detected value and turns the
 * value text into a typed result T. getFormattedValue formats lazily: formatValue calls the
 * subclass's transformFormattedValue on the text, then rewrites the text from the typed result
 * with changeTextValue. A flag stops repeat formatting until setValue replaces the value. The
 * source records how the entry was obtained and defaults to NONE.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.List;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public abstract class IndexInfo<T> extends AIndexInfo{

	public static final int DEFAULT_ID_UNIT = 1;

	private DetectionUnitSource marker;
	private DetectionUnitSource value;
	private IndexInfoSource source = IndexInfoSource.NONE;
	/**
	 * Cache filled by formatValue and left out of JSON, so it is rebuilt after deserialization.
	 */
	@JsonIgnore
	private T formattedValue;
	/**
	 * Reset by setValue; while it is false, getFormattedValue formats again.
	 */
	@JsonIgnore
	private boolean formattedValueisFormatted;

	@JsonCreator
	public IndexInfo(
			@JsonProperty(value = "id")String id,
			@JsonProperty(value = "idUnit") int idUnit,
			@JsonProperty(value = "name")String name,
			@JsonProperty(value = "numPage")int numPage,
			@JsonProperty(value = "marker")DetectionUnitSource marker,
			@JsonProperty(value = "value")DetectionUnitSource value,
			@JsonProperty(value = "docIndexType")DocIndexType docIndexType,
			@JsonProperty(value = "source") IndexInfoSource pSource,
			@JsonProperty(value = "type") String pType) {
		super(id, idUnit, name, numPage, docIndexType, pType);
		this.marker = marker;
		// Uses the setter so the formatted flag starts false.
		this.setValue(value);
		// Replaces the NONE default with the caller's source, when there is one.
		if (pSource != null)
			this.source = pSource;
	}


	public void formatIndex() {
		// Only DECIMAL and NUMERIC text is normalised; a null DocIndexType makes the switch throw
		// NullPointerException.
		switch (getDocIndexType()) {
			case DECIMAL:
			case NUMERIC:
				if (getValue()!=null && getValue().getText()!=null)
					getValue().setText(DataUtil.parseStringAmountWithSign(getValue().getText()));
			default:
				break;
		}
	}

	/**
	 * Finds the first entry with id VAT_RATE_INDEX and the requested idUnit (unit -1 never
	 * matches) and parses its text as a number. Returns -1 for a null list, no match, a null
	 * value, or text that raises NumberFormatException.
	 */
	public static double getVatRateFromList(List<IndexInfo> list, int idUnit) {
		if (list == null)
			return -1;
		IndexInfo vatIndex = list.stream().filter(
				ind -> ind.getId().equals("VAT_RATE_INDEX") && ind.getIdUnit()!=-1
						&& ind.getIdUnit()==idUnit)
				.findFirst().orElse(null);
		if (vatIndex != null && vatIndex.getValue()!=null) {
			double resultValue;
			try {
				resultValue = Double
						.parseDouble(DataUtil.parseStringAmount(vatIndex.getValue().getText()));
			} catch (NumberFormatException e) {
				resultValue = -1;
			}
			return resultValue;

		}
		return -1;
	}


	public IndexInfoSource getSource() {
		return source;
	}
	@JsonIgnore
	public boolean isDeduced() {
		return source.equals(IndexInfoSource.DEDUCED);
	}
	public void setSource(IndexInfoSource source) {
		this.source = source;
	}

	public DetectionUnitSource getMarker() {
		return marker;
	}
	public void setMarker(DetectionUnitSource marker) {
		this.marker = marker;
	}
	public DetectionUnitSource getValue() {
		return value;
	}
	public void setValue(DetectionUnitSource value) {
		this.value = value;
		formattedValueisFormatted = false;
	}

	public T getFormattedValue() {
		if (!formattedValueisFormatted)
			formatValue();
		return formattedValue;
	}

	/**
	 * The text is overwritten with its normalised form; for example, VarcharIndexInfo turns " ab "
	 * into "ab". With no value or no text the cache is cleared to null, and in either case the
	 * entry is marked formatted.
	 */
	public void formatValue() {
		if (value != null && value.getText() != null) {
				formattedValue = transformFormattedValue(value.getText());
			    value.setText(changeTextValue(formattedValue));
		} else
			formattedValue = null;

		formattedValueisFormatted = true;
	}

	protected abstract T transformFormattedValue(String value);

	/**
	 * Default text for a typed result: its toString, or empty text for null; for example, a Long
	 * 42 gives "42".
	 */
	protected String changeTextValue(T valueP) { // Default
		if (valueP != null)
			return valueP.toString();
		else
			return "";
	}

	public abstract IndexInfo cloneIndex();

	/**
	 * True for a missing value, missing text or empty text; text made only of spaces counts as
	 * content.
	 */
	public boolean valueEmpty() {
		return getValue()==null
				|| getValue().getText() == null
				|| getValue().getText().isEmpty();
	}
}
