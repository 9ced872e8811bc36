/*
 * Root of the checked OB exceptions. The subclasses pass only a message, while the two-argument
 * constructor here also keeps the underlying cause.
 */
package com.drarotro.easycapture.core.model.exceptions;

/**
 * Checked exception of the application.
 */
public class OBException extends Exception {

    private static final long serialVersionUID = 1L;

    public OBException(String message) {
        super(message);
    }

    public OBException(String message, Throwable cause) {
        super(message, cause);
    }
}
