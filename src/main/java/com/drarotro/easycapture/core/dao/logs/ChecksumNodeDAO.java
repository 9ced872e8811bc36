package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;

/**
 * Persistence of the nodes of the log checksum tree.
 */
public interface ChecksumNodeDAO {

    /**
     * Null for a null id and for an id that is not a stored node's, such as a log's.
     */
    ChecksumNode getByID(String id) throws DaoDatabaseException;

    void save(ChecksumNode node) throws DaoDatabaseException;

    /**
     * The node without parent, or null when the tree is empty.
     */
    ChecksumNode getHeadNode() throws DaoDatabaseException;

    void removeAll() throws DaoDatabaseException;
}
