/*
 * Regex entry whose type is always "OBRegexDate" and which also stores a format string, kept as
 * given without checks.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("OBRegexDate")
public class OBRegexDate extends AOBRegex  {
    private static final String TYPE = "OBRegexDate";
    /**
     * Null when the JSON omits format; nothing here checks it against the pattern.
     */
    private String format;

    @JsonCreator
    public OBRegexDate(@JsonProperty("pattern") String pattern,
                       @JsonProperty("priorityLevel") int priorityLevel,
                       @JsonProperty("format") String format
    ) {
        super(TYPE, pattern, priorityLevel);
        this.format = format;
    }

    public OBRegexDate(String pattern, String format) {
        // Priority defaults to 0.
        this(pattern,0, format);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
