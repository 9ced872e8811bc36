package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Stores the page images of a document. An image is addressed by the id of the source file it was
 * rendered from plus its page number.
 */
public interface DocumentImageDao {
    DocumentFile save(DocumentFileInfo fileInfo, InputStream content, String idBaseFile, int page) throws DaoDatabaseException;

    void removeByFileID(String idBaseFile) throws DaoDatabaseException;

    int removeImageFromFileID(List<String> fileIDs) throws UnknownHostException;

    /**
     * Removes the images whose source file no document bean refers to.
     */
    int removeOrphan(DocumentBeanDao documentBeanDao) throws UnknownHostException;
}
