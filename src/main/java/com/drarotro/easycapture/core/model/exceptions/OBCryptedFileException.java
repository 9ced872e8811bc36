/*
 * OBException subtype carrying only a message, with no cause.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBCryptedFileException extends OBException {

    private static final long serialVersionUID = 1L;

    public OBCryptedFileException(String message) {
        super(message);
    }
}
