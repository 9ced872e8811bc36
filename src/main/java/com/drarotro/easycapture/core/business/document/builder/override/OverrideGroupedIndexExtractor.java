/*
 * Holds the overrides of a group's simple indexes under the group's id, which
 * OverrideDocIndexExtractor keeps; Jackson builds it through the creator.
 */
package com.drarotro.easycapture.core.business.document.builder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Override of a group: the overrides of its simple indexes.
 */
public class OverrideGroupedIndexExtractor extends OverrideDocIndexExtractor {
    /**
     * Null when the JSON has no docIndexExtractors; the getter returns this same list, so changes
     * made by callers reach this object.
     */
    private List<OverrideIndexExtractor> docIndexExtractors;

    @JsonCreator
    public OverrideGroupedIndexExtractor(@JsonProperty("id") String id,
                                         @JsonProperty("docIndexExtractors") List<OverrideIndexExtractor> docIndexExtractors) {
        super(id);
        this.docIndexExtractors = docIndexExtractors;
    }

    public List<OverrideIndexExtractor> getDocIndexExtractors() {
        return docIndexExtractors;
    }
}
