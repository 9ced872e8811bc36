/*
 * Provides shared MongoDB persistence for one entity type T through a Jongo collection that each
 * subclass binds at construction from a database and a collection name. Reads map documents back
 * to tClass, and saves and deletes go through the same collection. Subclasses reach that
 * collection through getCollection to add their own queries and indexes.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;

import java.io.IOException;
import java.net.UnknownHostException;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

import play.Logger;

public abstract class GenericMongoDAO<T>
        implements IGenericMongoDAO<T> {

    public static final String DEFAULT_PARAMETER = "_";

    /**
     * Target class used by every Jongo as() call and by the Jackson mapping in
     * getObjectFromDBObject.
     */
    private Class<T> tClass;

    /**
     * Mongo collection
     */
    private MongoCollection mongoCollection;

    protected GenericMongoDAO(Class<T> tClass,
                              AppMongoDatabase database,
                              String collectionName) throws UnknownHostException {
        this.tClass = tClass;
        // Resolved once here, so every method below queries this same collection.
        this.mongoCollection = database.get(collectionName);
    }

    protected MongoCollection getCollection() {
        return this.mongoCollection;
    }

    /**
     * Create an index on the collection's field
     *
     * @param field
     * @param way 1 for an ascending order, -1 for a descending order
     * @param indexName the name of the created index.
     */
    protected void createCollectionIndex(String field, int way, String indexName) {

        BasicDBObject keyIndex = new BasicDBObject(field, way);

        BasicDBObject optionIndex = new BasicDBObject("name", indexName);
        // Goes through the underlying driver collection so the index name can be passed as an
        // option; for example field "parentID", way 1 and name "OnlyParentID" give an ascending
        // index on parentID.
        this.getCollection().getDBCollection().createIndex(keyIndex, optionIndex);
    }

    @Override
    public void save(T object) throws DaoDatabaseException {
        // A null object is ignored instead of being sent to the driver.
        if(object != null) {

            this.getCollection().save(object);
        }
    }

    @Override
    public T getOne() throws DaoDatabaseException {
        return this.getCollection().findOne().as(tClass);
    }

    @Override
    public Iterable<T> getAll() throws DaoDatabaseException {
        return this.getCollection().find().as(tClass);
    }

    protected T getObjectFromDBObject(DBObject dbObject) {
        String json = dbObject.toString();
        ObjectMapper mapper = new ObjectMapper();
        // Unknown fields in the stored document are skipped, so extra properties that tClass lacks
        // don't fail the mapping.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T dummy = null;
        try {
            dummy = mapper.readValue(json, this.tClass);
        }
        catch(IOException e) {
            Logger.error("Unable to deserialize object from mongoDBObject " + this.tClass.getName(), e);
            // Callers get null when mapping fails, and the cause only reaches the log.
            return null;
        }
        return dummy;
    }

    @Override
    public T getByID(String pID) throws DaoDatabaseException {

        // Null or empty ids return null before reaching the ObjectId constructor, which throws
        // IllegalArgumentException on any string that isn't a 24-hex-digit id.
        if (pID == null || pID.isEmpty() ) {
            return null;
        }
        return this.getCollection().findOne(new ObjectId(pID)).as(this.tClass);
    }

    @Override
    public boolean delete(final String pID) throws DaoDatabaseException {

        final WriteResult wr =this.getCollection().remove(new ObjectId(pID) );

        // getN is the number of documents removed, so zero means no document had that id.
        return wr.getN() > 0;
    }

    @Override
    public long count() {
        return this.getCollection().count();
    }
}
