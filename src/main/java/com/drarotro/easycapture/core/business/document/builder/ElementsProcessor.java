package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.sorter.DistanceOrdonner;
import com.drarotro.easycapture.core.business.document.builder.sorter.VerticalHandicapOrdonner;
import com.drarotro.easycapture.core.model.docData.PairValue;

import java.util.stream.Stream;

/**
 * A step applied to the (marker, value) pairs of an index, in the order of the processors list.
 * The "type" property picks the implementation by the registered names.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ElementsCrossingFilter.class, name = "ElementsCrossingFilter"),
        @JsonSubTypes.Type(value = DistanceOrdonner.class, name = "DistanceOrdonner"),
        @JsonSubTypes.Type(value = VerticalHandicapOrdonner.class, name = "VerticalHandicapOrdonner")
})
public interface ElementsProcessor {

    String getName();

    // customizedField is true when the index zone was drawn by the user.
    Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField);
}
