package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Stores the source file (PDF) of a document. A file is addressed by the id save returns, which is
 * the fileId kept on the document bean.
 */
public interface DocumentFileDao {
    String save(DocumentFileInfo fileInfo, InputStream content) throws DaoDatabaseException;

    DocumentFile getById(String id) throws DaoDatabaseException;

    void remove(String id) throws DaoDatabaseException;

    int removeFileFromFileID(List<String> fileIDs) throws UnknownHostException;

    /**
     * Removes the files no document bean refers to through its fileId.
     */
    int removeOrphan(DocumentBeanDao documentBeanDao) throws UnknownHostException;
}
