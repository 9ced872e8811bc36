/*
 * OBException subtype with a message only; catching OBException covers it.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBIndexException extends OBException {

    private static final long serialVersionUID = 1L;

    public OBIndexException(String message) {
        super(message);
    }
}
