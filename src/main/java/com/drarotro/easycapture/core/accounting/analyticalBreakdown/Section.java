package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A section (cost centre) of an analytical breakdown, known by its code.
 */
public class Section {

    private String name;
    private String code;

    @JsonCreator
    public Section(@JsonProperty("name") String pName,
                   @JsonProperty("code") String pCode) {
        this.name = pName;
        this.code = pCode;
    }

    /**
     * Copies name and code.
     */
    public Section(Section pSection) {
        this(pSection.getName(), pSection.getCode());
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
