/*
 * Plain regex entry whose type is always "OBRegex"; pattern handling and priority come from the
 * base class.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("OBRegex")
public class OBRegex extends AOBRegex {
    private static final String TYPE = "OBRegex";

    @JsonCreator
    public OBRegex(@JsonProperty("pattern") String pattern,
                   @JsonProperty("priorityLevel") int priorityLevel
    ) {
        super(TYPE, pattern, priorityLevel);
    }

    /**
     * Priority defaults to 0 through the base two-argument constructor.
     */
    public OBRegex(String pattern) {
        super(TYPE, pattern);
    }

}
