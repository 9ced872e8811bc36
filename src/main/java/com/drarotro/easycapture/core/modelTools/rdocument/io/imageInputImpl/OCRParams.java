package com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl;

/**
 * Options of one OCR run; a null OCRParams means the configured defaults.
 */
public class OCRParams {

    private final boolean autorotate;

    public OCRParams(boolean autorotate) {
        this.autorotate = autorotate;
    }

    public boolean isAutorotate() {
        return autorotate;
    }
}
