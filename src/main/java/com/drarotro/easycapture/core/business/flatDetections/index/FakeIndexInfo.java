/*
 * Minimal index entry built from a detected value alone, with TEXT type, zero page and unit, no
 * id, and the raw text kept as its typed value. cloneIndex produces a TextIndexInfo carrying the
 * same fields.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

public class FakeIndexInfo extends IndexInfo<Object> {

	public FakeIndexInfo(@JsonProperty(value = "value") DetectionUnitSource value) {
		super(null,0, null, 0, null, value, DocIndexType.TEXT, null, "FakeIndexInfo");
	}

	@Override
	protected String transformFormattedValue(String value) {
		return value;
	}


	@Override
	public IndexInfo<String> cloneIndex() {
		return new TextIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getSource());
	}

}
