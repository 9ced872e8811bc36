package com.drarotro.easycapture.core.model.process;

/**
 * A file whose processing went into error.
 */
public class ProcessingFileInError {

    private final String sourcePath;

    public ProcessingFileInError(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * @return true if this file in error is the file of the given path
     */
    public boolean isSamePath(String path) {
        return sourcePath != null && sourcePath.equals(path);
    }
}
