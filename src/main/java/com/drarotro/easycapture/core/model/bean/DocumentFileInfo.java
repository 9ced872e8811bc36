package com.drarotro.easycapture.core.model.bean;

/**
 * Name, size and content type of a file or page image kept in the database.
 */
public class DocumentFileInfo {

    private final String filename;

    private final long length;

    private String contentType;

    public DocumentFileInfo(String filename, long length) {
        this.filename = filename;
        this.length = length;
    }

    public String getFilename() {
        return filename;
    }

    public long getLength() {
        return length;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
