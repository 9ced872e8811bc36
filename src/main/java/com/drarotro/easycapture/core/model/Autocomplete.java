package com.drarotro.easycapture.core.model;

/**
 * Options of the autocomplete searches.
 */
public class Autocomplete {

    /**
     * How the searched text must match: at the start of the field or anywhere in it.
     */
    public enum SearchMode {
        START_WITH,
        CONTAIN
    }
}
