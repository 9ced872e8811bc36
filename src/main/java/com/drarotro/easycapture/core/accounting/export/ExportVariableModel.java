package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A value an export can bind: the id of the value and the context it is read in.
 */
public class ExportVariableModel {

    /**
     * ANALYTICALBREAKDOWN values are read on each line of an analytical breakdown; the others on
     * the bundle, its entry lines and its accounts.
     */
    public enum CONTEXT_VARIABLE {
        GENERAL,
        ANALYTICALBREAKDOWN
    }

    private String idToBind;
    private CONTEXT_VARIABLE context;

    @JsonCreator
    public ExportVariableModel(@JsonProperty("idToBind") String pIdToBind,
                               @JsonProperty("context") CONTEXT_VARIABLE pContext) {
        this.idToBind = pIdToBind;
        this.context = pContext;
    }

    public String getIdToBind() {
        return idToBind;
    }

    public CONTEXT_VARIABLE getContext() {
        return context;
    }
}
