package com.drarotro.easycapture.core.dao.bean;

/**
 * Unchecked exception raised by the DAOs when the database access fails.
 */
public class DaoDatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DaoDatabaseException(String message) {
        super(message);
    }

    public DaoDatabaseException(Throwable cause) {
        super(cause);
    }
}
