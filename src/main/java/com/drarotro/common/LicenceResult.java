package com.drarotro.common;

/**
 * Answer of the licence check made when a console connects.
 */
public enum LicenceResult {
    OK,
    NO_LICENCE,
    INVALID_LICENCE,
    TOO_MANY_CONNECTION
}
