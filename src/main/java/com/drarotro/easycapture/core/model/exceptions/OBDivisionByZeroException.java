/*
 * OBException subtype with a message and no cause; catching OBException covers it.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBDivisionByZeroException extends OBException {

    private static final long serialVersionUID = 1L;

    public OBDivisionByZeroException(String message) {
        super(message);
    }
}
