package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How an exported file is delivered: alone, or zipped together with the documents' PDF files.
 */
public class CompactExportOption {

    private boolean zipFile;

    @JsonCreator
    public CompactExportOption(@JsonProperty("zipFile") boolean pZipFile) {
        this.zipFile = pZipFile;
    }

    public boolean isZipFile() {
        return zipFile;
    }
}
