package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A right held by a group, named by its identifier. The rights of a group are the things its users
 * can not access.
 */
public abstract class Right {

    @JsonProperty("Identifier")
    private String identifier;

    public Right(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
