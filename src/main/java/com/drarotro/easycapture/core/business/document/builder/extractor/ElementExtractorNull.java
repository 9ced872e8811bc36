/*
 * Placeholder extractor that finds nothing: extract returns null, every value is accepted, and its
 * name always reads as a fixed marker. A shared instance is created lazily through getInstance,
 * while the JSON constructor builds separate instances.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.rdocument.RPage;

@JsonTypeInfo(
	    use = JsonTypeInfo.Id.NAME,
	    include = JsonTypeInfo.As.PROPERTY,
	    property = "type")
public class ElementExtractorNull implements ElementExtractor
{
	/**
	 * getName returns this for every instance, whatever name was passed in.
	 */
	private static final String NULL_MARKER = "Null Marker";

	private final String name;
	/**
	 * Created on the first getInstance call; the method is synchronized, so concurrent first calls
	 * still create only one instance.
	 */
	private static ElementExtractorNull instance = null;
	private ZoneExtractorInfo zoneExtractorInfo;

	/**
	 * Called only from getInstance; the shared instance has no zone info until SetZoneInfo or
	 * setZoneExtractorInfo is called.
	 */
	private ElementExtractorNull(){
		name = NULL_MARKER;
	}

	/**
	 * The name argument is stored, but getName ignores it, so a deserialized instance still
	 * reports the fixed marker.
	 */
	@JsonCreator
	public ElementExtractorNull(@JsonProperty("name") String name, @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo) {
		this.zoneExtractorInfo = zoneExtractorInfo;
		this.name = name;
	}

	public static synchronized ElementExtractorNull getInstance(){

		if(instance == null){
			instance = new ElementExtractorNull();
		}
		return instance;
	}

	public ZoneExtractorInfo getZoneExtractorInfo() {
		return zoneExtractorInfo;
	}
	public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
		this.zoneExtractorInfo = zoneExtractorInfo;
	}

	@Override
	public String getName(){
		return NULL_MARKER;
	}

	/**
	 * On the shared instance, this zone info is seen by every caller of getInstance.
	 */
	@Override
	public void SetZoneInfo(ZoneExtractorInfo info) {
		this.zoneExtractorInfo = info;
	}

	@Override
	public ZoneExtractorInfo getZoneInfo() {
		return this.zoneExtractorInfo;
	}

	/**
	 * Returns null, not an empty DocElements, so callers must handle null.
	 */
	@Override
	public DocElements extract(RPage rpage, ExtendedZoneSearch searchMode) {
		return null;
	}

	@Override
	public boolean isValueValid(String pValue) {
		return true;
	}


}
