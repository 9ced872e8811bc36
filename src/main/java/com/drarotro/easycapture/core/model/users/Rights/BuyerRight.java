package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Right on one buyer, identified by the buyer id.
 */
public class BuyerRight extends Right {

    @JsonCreator
    public BuyerRight(@JsonProperty("Identifier") String identifier) {
        super(identifier);
    }
}
