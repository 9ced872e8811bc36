/*
 * Contract for reading an image file into an RDocument by OCR, with or without explicit OCRParams,
 * where both forms can throw OcrException, plus a reset call.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io;

import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.OCRParams;

import java.io.File;

public interface ImageInput {

    public RDocument apply(File file, RDocument document, OCRParams parameters) throws OcrException;

    public RDocument apply(File file, RDocument document) throws OcrException;

    public void reset();
}
