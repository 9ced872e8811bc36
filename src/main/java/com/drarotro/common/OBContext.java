package com.drarotro.common;

/**
 * Context in which a client ID is generated.
 */
public enum OBContext {
    UNIQUE_ID,
    WEBSERVICE
}
