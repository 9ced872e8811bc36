/*
 * Stores per-page detection results (RPage) in the Mongo collection "DocumentDetection", keyed by
 * the owning bean's beanID and the page number numPage. The constructor reads the page-cache limit
 * from configuration and then builds a compound index. Every operation resolves the collection by
 * name through getCollection. Most methods wrap UnknownHostException in DaoDatabaseException, but
 * index creation only logs it, and removeDetectionFromDocBean and removeOrphan let it propagate.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

import play.Logger;

/**
 * Implementation mongo of {@link DocumentDetectionDao}
 */
public class DocumentDetectionDaoMongo implements DocumentDetectionDao {

    private static final String DOCUMENT_DETECTION_NAME = "DocumentDetection";

    /**
     * Mongo database
     */
    private final AppMongoDatabase database;

    /**
     * Max document cache
     */
    private final int maxRPageCache;

    /**
     * Constructor with database and configuration
     *
     * @param database database
     * @param pConf    configuration
     */
    @Inject
    public DocumentDetectionDaoMongo(@Named("mongo.db") AppMongoDatabase database,
                                     Configuration pConf) {
        // 10 is passed as the fallback when the configuration does not supply a value for this
        // key.
        maxRPageCache = pConf.getInt(Configuration.KEY_MAXRDOCUMENTINCACHE,
                10);
        this.database = database;
        // Build the index of the detection collection
        putIndexOnDocumentDetectionCollection();
    }

    /**
     * Create the index on beanID and numPage of the detection collection
     *
     * @throws DaoDatabaseException
     */
    public void putIndexOnDocumentDetectionCollection() throws DaoDatabaseException {
        try {
            // Rebuild index
            BasicDBObject keyIndex = new BasicDBObject("beanID", 1);
            // The beanID-then-numPage key order serves queries on beanID alone (getById,
            // removeByBeanID, removeDetectionFromDocBean) and on the pair (getPageById,
            // removePage), and it also covers sorting by numPage within one bean.
            keyIndex.append("numPage", 1);
            BasicDBObject optionIndex = new BasicDBObject("name", "PageByID");

            getCollection().getDBCollection().createIndex(keyIndex, optionIndex);
        } catch (UnknownHostException e) {
            // The failure is logged and not rethrown, so the DAO is still constructed without the
            // index.
            Logger.error("Unable to create index on document detection collection", e);
        }
    }

    @Override
    public int removeDetectionFromDocBean(List<String> docBeanID) throws UnknownHostException {
        // A null or empty list returns 0 without sending any query to the database.
        if (docBeanID != null && !docBeanID.isEmpty()) {
            return getCollection().remove("{beanID: { $in: #}}", docBeanID).getN();
        } else {
            return 0;
        }
    }

    /**
     * Method in order to remove orphan document for bean
     * orphan means a bean was removed without removing these documents
     *
     * @param pDocumentBeanDao document bean dao
     * @return number of deleted detections
     * @throws UnknownHostException
     */
    @Override
    public int removeOrphan(DocumentBeanDao pDocumentBeanDao) throws UnknownHostException {
        // Scans every stored page and looks up its bean one by one, so the cost grows with the
        // whole collection. A removal that fails is logged at debug level and not counted: with 5
        // pages, 2 of them without a bean and one removal failing, the method returns 1.
        Integer i = 0;
        Iterable<RPage> rPages = this.getCollection().find().as(RPage.class);
        for (RPage rPage : rPages) {
            DocumentBean bean = pDocumentBeanDao.getById(rPage.getBeanID());
            if (bean == null) {
                try {
                    // The page id must be a valid ObjectId hex string, or the ObjectId constructor
                    // throws IllegalArgumentException.
                    this.getCollection().remove(new ObjectId(rPage.getId()));
                    i++;
                } catch (UnknownHostException e) {
                    Logger.debug("Unable to remove detection", e);
                }
            }
        }
        return i;
    }

    @Override
    public Iterator<RPage> getById(String id) throws DaoDatabaseException {
        try {
            // Pages come back in ascending numPage order, and the iterator reads them lazily from
            // the cursor.
            return getCollection().find("{beanID: #}", id).sort("{numPage : 1 }")
                    .as(RPage.class).iterator();
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public RPage getPageById(String id, int numPage) throws DaoDatabaseException {
        try {
            // Jongo's findOne yields null when no page matches the bean and page number.
            return getCollection().findOne("{beanID: #, numPage: #}", id, numPage).
                    as(RPage.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void save(RPage pRpage) throws DaoDatabaseException {
        try {
            getCollection().save(pRpage);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void remove(String pId) throws DaoDatabaseException {
        try {
            // The id must parse as an ObjectId here as well, otherwise the call fails before any
            // database access.
            getCollection().remove(new ObjectId(pId));
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void removePage(String pId, int numPage) throws DaoDatabaseException {
        try {
            // Deletes every document matching the pair, not only the first one.
            getCollection().remove("{beanID: #, numPage: #}", pId, numPage);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }
    
    /**
     * Remove detected value by their beanID
     *
     * @param beanId bean id
     */
    @Override
    public void removeByBeanID(String beanId) throws DaoDatabaseException {
        try {
            getCollection().remove("{beanID: #}", beanId);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    private MongoCollection getCollection() throws UnknownHostException {
        return database.get(DOCUMENT_DETECTION_NAME);
    }

    @Override
    public Iterable<String> getDocumentIfContains(String text) throws DaoDatabaseException {
        try {
            // Returns each distinct beanID once, even when several of its pages match.
            // Pattern.quote makes the search text literal, so a search for "a.b" does not match
            // "axb". The surrounding .* and the "i" option give a case-insensitive substring
            // search: "Total" matches "grand TOTAL due".
            return getCollection().distinct("beanID")
                    .query("{element.element.element.element.element: { $regex: #, $options: \"i\" }}",
                            "((?i).*" + Pattern.quote(text) + ".*)").
                            as(String.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    public AppMongoDatabase getDatabase() {
        return database;
    }

    @Override
    public int getMaxRPageCache() {
        return maxRPageCache;
    }
}
