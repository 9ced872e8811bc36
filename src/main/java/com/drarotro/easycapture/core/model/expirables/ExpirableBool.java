package com.drarotro.easycapture.core.model.expirables;

import org.joda.time.Duration;

/**
 * Boolean that expires after a duration.
 */
public class ExpirableBool extends Expirable<Boolean> {

    public ExpirableBool(boolean pValue, Duration pExpirationTime) {
        super(pValue, pExpirationTime);
    }
}
