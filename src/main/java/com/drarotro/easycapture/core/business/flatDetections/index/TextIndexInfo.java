/*
 * Index entry whose typed value is the detected text itself; because the inherited changeTextValue
 * writes it back unchanged, formatting leaves the text exactly as it was.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type")
public class TextIndexInfo extends IndexInfo<String> {

	public TextIndexInfo(@JsonProperty(value = "id")String id,
						 @JsonProperty(value = "idUnit") int idUnit,
						 @JsonProperty(value = "name")String name,
						 @JsonProperty(value = "numPage")int numPage,
						 @JsonProperty(value = "marker")DetectionUnitSource marker,
						 @JsonProperty(value = "value")DetectionUnitSource value,
						 @JsonProperty(value = "docIndexType")DocIndexType docIndexType,
						 @JsonProperty(value = "source") IndexInfoSource pSource) {
		super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, "TextIndexInfo");
	}

	/**
	 * Identity conversion with no trimming or parsing, unlike VarcharIndexInfo.
	 */
	@Override
	protected String transformFormattedValue(String value) {
		return value;
	}

	/**
	 * The copy keeps the same source and shares the marker and value objects.
	 */
	@Override
	public IndexInfo<String> cloneIndex() {
		return new TextIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getSource());
	}
}
