package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Value of a third party as detected on a document; third parties are searched by its id and
 * value.
 */
public class DetectedValueInfo extends ValueInfo {

    @JsonCreator
    public DetectedValueInfo(@JsonProperty("id") String id,
                             @JsonProperty("rawValue") String rawValue,
                             @JsonProperty("value") String value) {
        super(id, rawValue, value);
    }
}
