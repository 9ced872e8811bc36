/*
 * Compact numeric form of an index: its id, its unit id and a double value. It is built either by
 * Jackson or from an IndexInfo by parsing the index text as a signed amount, and fromIndexInfoList
 * converts a whole list, giving an empty list for null.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LightIndexInfo {
	/**
	 * Serialized under the name value through getValue and setValue, matching the constructor's
	 * JSON key.
	 */
	private double valeur;
	private String id;
	private int idUnit;
	
	@JsonCreator
	public LightIndexInfo(@JsonProperty("id") String id, @JsonProperty("value") double value, @JsonProperty("idUnit") int idUnit) {
		super();
		this.id = id;
		this.valeur = value;
		this.idUnit = idUnit;
	}

	public double getValue() {
		return valeur;
	}

	public void setValue(double value) {
		this.valeur = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIdUnit() {
		return idUnit;
	}

	public void setIdUnit(int idUnit) {
		this.idUnit = idUnit;
	}

	public LightIndexInfo(IndexInfo info) {
		this.id = info.getId();
		this.idUnit = info.getIdUnit();
		// info.getValue() must be non-null, and parseDouble throws NumberFormatException when the
		// parsed string is not a number; one such entry aborts the whole fromIndexInfoList
		// conversion.
		this.valeur = Double.parseDouble(DataUtil.parseStringAmountWithSign(info.getValue().getText()));
	}
	
	public static List<LightIndexInfo> fromIndexInfoList(List<IndexInfo> indexInfo) {
		if(indexInfo != null) {
			return indexInfo.stream().map(LightIndexInfo::new).collect(Collectors.toList());
		}else {
			return new ArrayList<>();
		}
	}
}
