/*
 * OBException subtype with only a message; catching OBException also catches it.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBSimilarObjectException extends OBException {

    private static final long serialVersionUID = 1L;

    public OBSimilarObjectException(String message) {
        super(message);
    }
}
