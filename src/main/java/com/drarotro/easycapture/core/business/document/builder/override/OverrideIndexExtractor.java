/*
 * Pairs an index id with the OverrideValueTranscoder that replaces the links of its transcoded
 * values; Jackson builds it through the creator, and OverrideDocIndexExtractor keeps the id.
 */
package com.drarotro.easycapture.core.business.document.builder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideValueTranscoder;

/**
 * Override of a simple index: the links of its transcoded values.
 */
public class OverrideIndexExtractor extends OverrideDocIndexExtractor {
    /**
     * Null when the JSON has no valueTranscoder property, so callers of getValueTranscoder must
     * check for it.
     */
    private OverrideValueTranscoder valueTranscoder;

    @JsonCreator
    public OverrideIndexExtractor(@JsonProperty("id") String id,
                                  @JsonProperty("valueTranscoder") OverrideValueTranscoder valueTranscoder) {
        super(id);
        this.valueTranscoder = valueTranscoder;
    }

    public OverrideValueTranscoder getValueTranscoder() {
        return valueTranscoder;
    }
}
