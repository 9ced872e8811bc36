package com.drarotro.easycapture.core.model.bean;

import java.io.InputStream;

/**
 * A stored file or page image: its id, its content and its information.
 */
public class DocumentFile {

    private final String id;

    private final InputStream content;

    private final DocumentFileInfo info;

    public DocumentFile(String id, InputStream content, DocumentFileInfo info) {
        this.id = id;
        this.content = content;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    /**
     * The stream can be read once; the reader closes it.
     */
    public InputStream getContent() {
        return content;
    }

    public DocumentFileInfo getInfo() {
        return info;
    }
}
