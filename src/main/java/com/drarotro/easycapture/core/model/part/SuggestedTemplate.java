package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A template of a third party with a similar name, offered for sharing. The context (the buyer's
 * name) is only filled when the user may see that buyer.
 */
public class SuggestedTemplate {

    @JsonProperty("templateID")
    private final String templateID;
    @JsonProperty("suggestedName")
    private String suggestedName;
    @JsonProperty("suggestedContext")
    private String suggestedContext;
    @JsonProperty("alreadyShared")
    private boolean alreadyShared = false;

    public SuggestedTemplate(String templateID) {
        this.templateID = templateID;
    }

    public void setSuggestedName(String suggestedName) {
        this.suggestedName = suggestedName;
    }

    public String getSuggestedContext() {
        return suggestedContext;
    }

    public void setSuggestedContext(String suggestedContext) {
        this.suggestedContext = suggestedContext;
    }

    public void setAlreadyShared(boolean alreadyShared) {
        this.alreadyShared = alreadyShared;
    }
}
