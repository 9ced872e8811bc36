package com.drarotro.easycapture.core.accounting.entries;

/**
 * Set the generationType of a line to set to use either indexBinding or detect a time period.
 */
public enum GenerationType {
    /**
     * A null type and NONE both mark a line that was not generated.
     */
    NONE,
    INDEX_BINDING,
    PERIOD_DIVISION
}
