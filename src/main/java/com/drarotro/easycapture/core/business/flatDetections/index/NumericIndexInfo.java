/*
 * Index entry whose typed value is a Long, parsed from the detected text after
 * DataUtil.parseStringAmountWithSign cleans it. The inherited changeTextValue then writes the
 * number back with toString, or as empty text when parsing gave null.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type")
public class NumericIndexInfo extends IndexInfo<Long> {

	public NumericIndexInfo(@JsonProperty(value = "id")String id,
							@JsonProperty(value = "idUnit") int idUnit,
							@JsonProperty(value = "name")String name,
							@JsonProperty(value = "numPage")int numPage,
							@JsonProperty(value = "marker")DetectionUnitSource marker,
							@JsonProperty(value = "value")DetectionUnitSource value,
							@JsonProperty(value = "docIndexType")DocIndexType docIndexType,
							@JsonProperty(value = "source") IndexInfoSource pSource) {
		super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, "NumericIndexInfo");
	}

	@Override
	protected Long transformFormattedValue(String value) {
			Long l;
			// Text that Long.parseLong rejects, including a number beyond the long range, gives
			// null instead of an exception.
			try {
				String numericClearValue = DataUtil.parseStringAmountWithSign(value);
				l = Long.parseLong(numericClearValue);
			} catch (NumberFormatException e) {
				l = null;
			}
			return l;
	}

	/**
	 * The copy shares its marker and value objects with this entry.
	 */
	@Override
	public IndexInfo<Long> cloneIndex() {
		return new NumericIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getSource());
	}
}
