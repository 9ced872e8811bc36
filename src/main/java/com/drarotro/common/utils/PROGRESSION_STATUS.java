package com.drarotro.common.utils;

/**
 * States of ProgressionIndicator; a new start is allowed only from NONE.
 */
public enum PROGRESSION_STATUS {

    /**
     * nothing happen
     */
    NONE,
    /**
     * initialization
     */
    INIT,
    /**
     * In progress, nothing can be done
     */
    IN_PROGRESS,
    /**
     * Progression is finished
     */
    FINISH;
}
