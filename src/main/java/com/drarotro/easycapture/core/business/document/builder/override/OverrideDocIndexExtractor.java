package com.drarotro.easycapture.core.business.document.builder.override;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Override of one index of a template, kept for a third party or a buyer and keyed by the index
 * id. The "type" property picks the subclass by the names below.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = OverrideIndexExtractor.class, name = "OverrideIndexExtractor"),
        @JsonSubTypes.Type(value = OverrideGroupedIndexExtractor.class, name = "OverrideGroupedIndexExtractor")
})
public abstract class OverrideDocIndexExtractor {
    private String id;

    public OverrideDocIndexExtractor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
