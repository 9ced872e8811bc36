/*
 * Stores a single DMS configuration in the DMSConfig MongoDB collection through Jongo, using a
 * collection handle resolved once in the constructor and reused by every call. Both write methods
 * report success only when the driver's affected count is above zero.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import java.net.UnknownHostException;

import org.jongo.MongoCollection;

public class DMSConfigMongoImpl implements DMSConfigDAO {

    private final static String COLLECTION_NAME = "DMSConfig";

    private final MongoCollection mongoCollection;


    @Inject
    public DMSConfigMongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        mongoCollection = database.get(COLLECTION_NAME);
    }

    private MongoCollection getCollection() {
        return mongoCollection;
    }

    @Override
    public DMSConfig getDMSConfig() {
        // With no filter, findOne returns whichever document the server yields first, so which one
        // comes back is undefined if several are stored.
        return getCollection().findOne().as(DMSConfig.class);
    }

    @Override
    public boolean save(DMSConfig pDmsConfig) {
        return getCollection().save(pDmsConfig).getN() > 0;
    }

    @Override
    public boolean clean() {
        return getCollection().remove().getN() > 0;
    }


}
