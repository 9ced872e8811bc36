/*
 * Extends the export outcome with a file the server wrote for download, carrying its content
 * stream, file name and content type alongside the inherited bundle and result.
 */
package com.drarotro.easycapture.core.services.accounting.export;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;

import java.io.InputStream;

/**
 * A bundle export written by the server: the file to download, its name and content type.
 */
public class ExportedBundleFile extends ExportedBundle {

    private String contentType;
    private String fileName;
    private InputStream file;

    /**
     * Only the bundle and result are set here; contentType, fileName and file stay null until
     * setContentType, setFileName and setFile are called.
     */
    public ExportedBundleFile(AccountEntryBundle pBundle, boolean pResult) {
        super(pBundle, pResult);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String pContentType) {
        this.contentType = pContentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String pFileName) {
        this.fileName = pFileName;
    }

    public InputStream getFile() {
        return file;
    }

    public void setFile(InputStream pFile) {
        this.file = pFile;
    }
}
