package com.drarotro.easycapture.core.business.document.builder.rules.element;

import org.joda.time.DateTime;

/**
 * Named reference dates of the date rules.
 */
public enum DateConstants {
    Today;

    public DateTime getDateTime() {
        switch (this) {
            case Today:
            default:
                return DateTime.now();
        }
    }
}
