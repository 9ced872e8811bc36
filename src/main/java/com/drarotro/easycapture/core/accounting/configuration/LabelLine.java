/*
 * Pairs a label text with an isScripted flag. Jackson builds it from both properties; the
 * one-argument constructor sets the flag to false. The buyer comparison in
 * GeneralAccountingConfiguration looks only at the label text.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LabelLine {

    private String label;
    private boolean isScripted=false;

    @JsonCreator
    public LabelLine(@JsonProperty("label") String pLabel,@JsonProperty("isScripted") boolean pIsScripted) {
        this.isScripted=pIsScripted;
        this.label = pLabel;
    }

    public LabelLine(String pLabel) {
        this(pLabel, false);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getIsScripted() {
        return isScripted;
    }

    public void setIsScripted(boolean scripted) {
        isScripted = scripted;
    }
}
