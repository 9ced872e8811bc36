/*
 * Element extractor that does not search a page at all: page-level extract returns null, and the
 * document's whole text is read through getFullText instead. It accepts every value as valid and
 * only stores a name and zone info.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;

@JsonTypeInfo(
	    use = JsonTypeInfo.Id.NAME,
	    include = JsonTypeInfo.As.PROPERTY,
	    property = "type")
public class ElementExtractorFullText implements ElementExtractor{
	
	private String name;
	private ZoneExtractorInfo zoneExtractorInfo;
	
	@JsonCreator
	public ElementExtractorFullText(@JsonProperty("name") String name, @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo) {
		this.name = name;
		this.zoneExtractorInfo = zoneExtractorInfo;
	}
	
	public ZoneExtractorInfo getZoneExtractorInfo() {
		return zoneExtractorInfo;
	}
	public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
		this.zoneExtractorInfo = zoneExtractorInfo;
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public ZoneExtractorInfo getZoneInfo() {
		return this.zoneExtractorInfo;
	}

	@Override
	public void SetZoneInfo(ZoneExtractorInfo info) {
		this.zoneExtractorInfo = info;
	}

	/**
	 * Returns null rather than an empty DocElements, so callers must check for null before reading
	 * elements.
	 */
	@Override
	public DocElements extract(RPage rpage, ExtendedZoneSearch searchMode) {
		return null;
	}
	
	

	/**
	 * A null document gives an empty string; otherwise the document's own full text is returned.
	 */
	public String getFullText(RDocument doc) {
		if (doc != null)
			return doc.getFullText();			
		return "";
	}

	/**
	 * No validation is done, so every string, including null, is accepted.
	 */
	@Override
	public boolean isValueValid(String pValue) {
		return true;
	}
}
