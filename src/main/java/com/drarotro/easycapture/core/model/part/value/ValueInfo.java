package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One information of a third party, keyed by the id of the index it comes from: the text as read
 * (rawValue) and the cleaned value that searches compare.
 */
public class ValueInfo {

    private String id;
    private String rawValue;
    private String value;

    @JsonCreator
    public ValueInfo(@JsonProperty("id") String id,
                     @JsonProperty("rawValue") String rawValue,
                     @JsonProperty("value") String value) {
        this.id = id;
        this.rawValue = rawValue;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getRawValue() {
        return rawValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
