package com.drarotro.easycapture.core.facade.bean;

/**
 * Unchecked exception raised by the facades when an operation is refused.
 */
public class FacadeRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacadeRuntimeException(String message) {
		super(message);
	}
}
