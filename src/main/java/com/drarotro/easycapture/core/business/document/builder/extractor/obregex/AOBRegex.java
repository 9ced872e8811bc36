/*
 * Base for regex entries read from JSON: Jackson picks OBRegex or OBRegexDate from the "type"
 * value and passes type, pattern and priority to the constructor. The pattern is compiled at once
 * and again whenever it is set, so getPatternCompiled normally returns a cached Pattern. It
 * returns null when the pattern is null, empty or not a valid regex.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.regex.Pattern;

import play.Logger;

/**
 * EXISTING_PROPERTY means the type id is the type field itself, read through the constructor and
 * written through getType.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = OBRegex.class, name = "OBRegex"),
        @JsonSubTypes.Type(value = OBRegexDate.class, name = "OBRegexDate")
})
public abstract class AOBRegex {
    private String pattern;

    private int priorityLevel;
    private Pattern patternCompiled;
    private String type;

    @JsonCreator
    public AOBRegex(@JsonProperty("type") String pType,
                    @JsonProperty("pattern") String pattern,
                    @JsonProperty("priorityLevel") int priorityLevel
    ) {
        this.pattern = pattern;
        this.priorityLevel = priorityLevel;
        this.type = pType;
        resetPatternCompiled();
    }

    public AOBRegex(String pType, String pattern) {
        this(pType, pattern, 0);
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        resetPatternCompiled();
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    private void resetPatternCompiled() {
        this.patternCompiled = null;
        try {
            if ((this.pattern != null) && (!this.pattern.isEmpty()))
                this.patternCompiled = Pattern.compile(pattern);
        } catch (Exception e) {
            // A bad regex is logged at debug level and leaves the cache null instead of throwing.
            this.patternCompiled = null;
            Logger.debug("Cannot compile regex : " + this.pattern, e);
        }
    }

    @JsonIgnore
    public Pattern getPatternCompiled() {
        // A null cache is retried on each call, so an invalid pattern is recompiled and logged
        // again every time.
        if (this.patternCompiled == null) {
            resetPatternCompiled();
        }
        return patternCompiled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
