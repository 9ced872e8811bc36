package com.drarotro.easycapture.core.business.document.builder.rules.element;

import org.joda.time.DateTime;

/**
 * Durations added to or removed from a date in the date rules.
 */
public enum DurationConstants {
    Day;

    /**
     * Plus adds multiplier units and Minus removes them; any other operator leaves the date as
     * it is. Example: Day with 30 and Plus on 12/03/2024 gives 11/04/2024.
     */
    public DateTime updateDateTime(DateTime pDateTime, int multiplier, RuleOperators operator) {
        if (operator == RuleOperators.Plus) {
            return pDateTime.plusDays(multiplier);
        } else if (operator == RuleOperators.Minus) {
            return pDateTime.minusDays(multiplier);
        }
        return pDateTime;
    }
}
