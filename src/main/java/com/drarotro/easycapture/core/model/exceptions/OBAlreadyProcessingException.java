/*
 * Checked exception with a message only; unlike the others it does not extend OBException.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBAlreadyProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public OBAlreadyProcessingException(String message) {
        super(message);
    }
}
