/*
 * Regex element extractor with no behaviour of its own: Jackson builds it from the name,
 * regexManager and zoneExtractorInfo properties, and all three go unchanged to
 * AElementExtractorRegex.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;

/**
 * Extracteur d'éléments par expressions régulières, sans traitement de la valeur trouvée.
 */
@JsonTypeInfo(
	    use = JsonTypeInfo.Id.NAME,
	    include = JsonTypeInfo.As.PROPERTY,
	    property = "type")
public class ElementExtractorRegex extends AElementExtractorRegex {

	/**
	 * Jackson calls this constructor with the named JSON properties, so a property missing from
	 * the JSON arrives here as null.
	 */
	@JsonCreator
	public ElementExtractorRegex(@JsonProperty("name") String name,
			@JsonProperty("regexManager") OBRegexManager regexManager,
			@JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo) {
		super(name, regexManager, zoneExtractorInfo);
	}
}
