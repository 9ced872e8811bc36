package com.drarotro.easycapture.core.accounting.configuration;

/**
 * How strictly the analytical breakdown of the entry lines is to be checked. Stored by constant
 * name.
 */
public enum AnalyticalBreakDownValidation {
    NONE,
    WARNING,
    BLOCKING;

    /**
     * The level used when nothing is configured: no check.
     */
    public static AnalyticalBreakDownValidation getDefault() {
        return NONE;
    }
}
