/*
 * Keeps the checksum-tree nodes in one collection, fetched once in the constructor. getByID
 * resolves a parent id to its node, and getHeadNode finds the root as the node whose parent is
 * null or empty. removeAll clears the tree, after which getHeadNode returns null.
 */
package com.drarotro.easycapture.core.dao.logs.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

/**
 * Implementation mongo of {@link ChecksumNodeDAO}, on the collection ChecksumNode.
 */
public class ChecksumNodeDAOMongo implements ChecksumNodeDAO {

    private final static String COLLECTION_NAME = "ChecksumNode";

    private final MongoCollection mongoCollection;

    @Inject
    public ChecksumNodeDAOMongo(@Named("mongo.db") AppMongoDatabase database) {
        mongoCollection = database.get(COLLECTION_NAME);
    }

    private MongoCollection getCollection() {
        return mongoCollection;
    }

    @Override
    public ChecksumNode getByID(String id) throws DaoDatabaseException {
        // The head's null parent and ids that are no ObjectId find nothing.
        if (id == null || !ObjectId.isValid(id)) {
            return null;
        }
        return getCollection().findOne(new ObjectId(id)).as(ChecksumNode.class);
    }

    @Override
    public void save(ChecksumNode node) throws DaoDatabaseException {
        // A node without id gets the one generated on insert.
        getCollection().save(node);
    }

    @Override
    public ChecksumNode getHeadNode() throws DaoDatabaseException {
        // A null parent, a missing parent and an empty string all count as no parent. If several
        // roots exist, findOne returns whichever it meets first.
        return getCollection().findOne("{$or: [{parent: null}, {parent: \"\"}]}").as(ChecksumNode.class);
    }

    @Override
    public void removeAll() throws DaoDatabaseException {
        // remove with no query deletes every node in the collection.
        getCollection().remove();
    }
}
