/*
 * Base type for one transcoding rule: a condition that a subclass tests against an input value,
 * the replacement returned on a match, and an optional analytic grid and account link. Jackson
 * picks the concrete class from the "type" property, with "VARCHAR" mapping to
 * TranscodValueVarchar. generateOverride copies the replacement, grid and account link into an
 * override. clearNotSharableValues strips the grid and link, after which no override is produced.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = TranscodValueVarchar.class, name = "VARCHAR")})
public abstract class TranscodValue implements ITranscodValue {
    private String transcodedValue;
    private String condition;
    private boolean defaultValue = false;
    private AVentilateGrid grid;
    private TranscodAccountLink transcodAccount;

    public TranscodValue(String transcodValue, String condition) {
        // The short form leaves defaultValue false and the grid and account link null.
        this(transcodValue, condition, false, null, null);
    }

    @JsonCreator
    public TranscodValue(
            @JsonProperty("transcodedValue") String transcodValue,
            @JsonProperty("condition") String condition,
            @JsonProperty("defaultValue") boolean defaultValue,
            @JsonProperty("grid") AVentilateGrid grid,
            @JsonProperty("transcodAccount") TranscodAccountLink  transcodAccount
    ) {
        transcodedValue = transcodValue;
        this.condition = condition;
        this.defaultValue = defaultValue;
        this.grid = grid;
        this.transcodAccount = transcodAccount;
    }


    @Override
    public AVentilateGrid getGrid() {
        return grid;
    }

    public void setGrid(AVentilateGrid grid) {
        this.grid = grid;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String getTranscodedValue() {
        return transcodedValue;
    }

    public void setTranscodedValue(String label_transcode) {
        this.transcodedValue = label_transcode;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String match) {
        this.condition = match;
    }

    // Subclasses decide how the condition is read; ValueTranscoder calls this in list order and
    // uses the first rule that returns true.
    public abstract boolean isTranscodeValid(String pValue);

    @Override
    public TranscodAccountLink getTranscodAccount() {
        return transcodAccount;
    }

    public void setTranscodAccount(TranscodAccountLink transcodAccount) {
        this.transcodAccount = transcodAccount;
    }


    public OverrideTranscodValue generateOverride() {
        // There is no override without a replacement value, or when neither a grid nor an account
        // link is set, since there would be nothing to carry over.
        if( transcodedValue == null || (transcodAccount== null && grid== null)){
            return null;
        }
        return new OverrideTranscodValue(transcodedValue, grid, transcodAccount);
    }


    public void clearNotSharableValues() {
        // Only the grid and account link are dropped; the replacement value, the condition and the
        // default flag stay.
        grid = null;
        transcodAccount =null;
    }
}
