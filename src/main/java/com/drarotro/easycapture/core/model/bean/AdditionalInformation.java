package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An information of a buyer, by id, that every buyer carries and exports can print.
 */
public class AdditionalInformation {

    private String id;
    private String value;

    @JsonCreator
    public AdditionalInformation(@JsonProperty("id") String id,
                                 @JsonProperty("value") String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
