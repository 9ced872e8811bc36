/*
 * Reads and deletes breakdowns by matching the buyerID field, which the constructor asks to index.
 * Every other operation, such as saving, comes from GenericMongoDAO.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

/**
 * Mongo-backed store of the analytical breakdowns in ANALYTICAL_BREAKDOWN_COLLECTION, one by
 * buyer. The buyer id is stored and queried as a string.
 */
public class AnalyticalBreakdownDAOMongo extends GenericMongoDAO<AAnalyticalBreakdown> implements AnalyticalBreakdownDAO {

    @Inject
    public AnalyticalBreakdownDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AAnalyticalBreakdown.class, database, "ANALYTICAL_BREAKDOWN_COLLECTION");
        createCollectionIndex("buyerID", 1, "BuyerID");
    }

    @Override
    public AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID) {
        // findOne returns null when the buyer has none. If several documents share the buyer, no
        // sort decides which one comes back.
        return getCollection().findOne("{buyerID: #}", buyerID).as(AAnalyticalBreakdown.class);
    }

    @Override
    public long deleteAnalyticalBreakDownForBuyer(String buyerID) {
        // Returns the number removed from the write result, so 0 when the buyer had none.
        return getCollection().remove("{buyerID: #}", buyerID).getN();
    }
}
