/*
 * Unchecked failure of an OCR engine: OcrEngine.apply declares it, but callers are not forced to
 * catch it.
 */
package com.drarotro.common.tools.ocr;

/**
 * Failure of an OCR engine.
 */
public class OcrException extends RuntimeException {

    public OcrException(String message) {
        super(message);
    }

    public OcrException(Throwable cause) {
        super(cause);
    }

    public OcrException(String message, Throwable cause) {
        super(message, cause);
    }
}
