/*
 * Names one of four fixed actions as a string identifier held by the parent class. The enum
 * constructor stores the constant's name, and the Jackson constructor takes the "Identifier" JSON
 * property as given.
 */
package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ActionRight extends Right {

    public enum ACTION_RIGHT{
        FORCE_UNLOCK,
        ADD_ACCOUNT,
        ADD_LEDGER,
        ADD_FINANCIAL_PERIOD
    }

    public ActionRight(ACTION_RIGHT identifier) {
        super(identifier.name());
    }

    @JsonCreator
    public ActionRight(@JsonProperty("Identifier") String identifier) {
        super(identifier);
    }
}
