/*
 * Contract for extractors that pull elements from a page. Each one has a name and a zone
 * configuration that is set and read through a pair of accessors. extract turns a page plus an
 * extended zone search into document elements, and a separate check tells whether a string value
 * is valid. Jackson chooses the implementing class from the "type" property, using one of the six
 * registered names.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorNull;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.rdocument.RPage;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // Each name must match the JSON "type" value exactly. A name missing from this list makes
        // Jackson's deserialization fail.
        @JsonSubTypes.Type(value = ElementExtractorRegex.class, name = "ElementExtractorRegex"),
        @JsonSubTypes.Type(value = ElementExtractorSimpleDate.class, name = "ElementExtractorSimpleDate"),
        @JsonSubTypes.Type(value = ElementExtractorTextual.class, name = "ElementExtractorTextual"),
        @JsonSubTypes.Type(value = ElementExtractorNull.class, name = "ElementExtractorNull"),
        @JsonSubTypes.Type(value = ElementExtractorFullText.class, name = "ElementExtractorFullText"),
        @JsonSubTypes.Type(value = ElementExtractorDecimal.class, name = "ElementExtractorDecimal")
})
public interface ElementExtractor {

    String getName();

    // The name starts with an uppercase S, so implementations must use exactly this spelling.
    void SetZoneInfo(ZoneExtractorInfo zoneInfo);

    ZoneExtractorInfo getZoneInfo();

    DocElements extract(RPage rpage, ExtendedZoneSearch extendedZoneInfo);

    boolean isValueValid(String o);

}
