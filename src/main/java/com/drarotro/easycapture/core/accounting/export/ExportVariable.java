package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A variable of an export template: the name the template uses for a bound value.
 */
public class ExportVariable extends ExportVariableModel {

    private String name;

    @JsonCreator
    public ExportVariable(@JsonProperty("name") String pName,
                          @JsonProperty("idToBind") String pIdToBind,
                          @JsonProperty("context") CONTEXT_VARIABLE pContext) {
        super(pIdToBind, pContext);
        this.name = pName;
    }

    public String getName() {
        return name;
    }

    /**
     * The text written for a value: a missing value is written as the empty string, never null.
     */
    public String format(String pValue) {
        return pValue != null ? pValue : "";
    }
}
