package com.drarotro.common.tools.ocr;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An OCR engine: reads a document (PDF or image) and writes the requested outputs.
 */
public interface OcrEngine {

    /**
     * The kinds of result an engine can write.
     */
    enum OUTPUT {
        HOCR,
        TXT,
        PDF
    }

    void reset();

    List<OUTPUT> availableOutput();

    List<Locale> availableLocale();

    void setLocale(List<Locale> locales);

    /**
     * @return for each requested output, the file written (a name pattern holding "%03d" when the
     * engine writes one file per page)
     */
    Map<OUTPUT, File> apply(File input, OUTPUT... outputs) throws OcrException;
}
