package com.drarotro.common;

/**
 * State of the connection to the MongoDB database.
 */
public enum MongoDBStatus {
    UNKNOWN,
    CONNECTED,
    NOT_AVAILABLE
}
