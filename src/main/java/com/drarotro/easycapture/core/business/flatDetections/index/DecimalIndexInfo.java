/*
 * Index entry whose typed value is a Double amount: the detected text is parsed by
 * DataUtil.parseStringAmountToDouble and written back through the decimal pattern held in
 * SharedVariables.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.text.DecimalFormat;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type")
public class DecimalIndexInfo extends IndexInfo<Double> {

	public DecimalIndexInfo(@JsonProperty(value = "id")String id,
							@JsonProperty(value = "idUnit") int idUnit,
							@JsonProperty(value = "name")String name,
							@JsonProperty(value = "numPage")int numPage,
							@JsonProperty(value = "marker")DetectionUnitSource marker,
							@JsonProperty(value = "value")DetectionUnitSource value,
							@JsonProperty(value = "docIndexType")DocIndexType docIndexType,
							@JsonProperty(value = "source") IndexInfoSource pSource) {
		super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, "DecimalIndexInfo");
	}

	@Override
	protected Double transformFormattedValue(String value) {
		return DataUtil.parseStringAmountToDouble(value);
	}

	@Override
	protected String changeTextValue(Double value) {
		// A null amount becomes empty text.
		if (value == null)
			return "";
		try {
			// The pattern is read on every call, so a change in SharedVariables takes effect on
			// the next format; a malformed pattern makes DecimalFormat throw
			// IllegalArgumentException, which is caught below.
			DecimalFormat df = new DecimalFormat(SharedVariables.getInstance().getDecimalFormat());
			return DataUtil.parseStringAmountWithSign(df.format(value));
		} catch (IllegalArgumentException e) {
			// Falls back to Double.toString; for example, 1234.5 becomes "1234.5".
			return value.toString();
		}
	}

	/**
	 * The copy shares its marker and value objects with this entry.
	 */
	@Override
	public IndexInfo<Double> cloneIndex() {
		return new DecimalIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getSource());
	}
}
