package com.drarotro.easycapture.core.model.output;

/**
 * What ForbiddenCharProcess does with the forbidden characters.
 */
public enum ForbiddenCharAction {
    /**
     * The names are left as they are.
     */
    NONE,
    /**
     * Each forbidden character is replaced.
     */
    REPLACE
}
