/*
 * Adds no queries of its own: it only binds GenericMongoDAO to the configuration type and its
 * collection, so every read and write is inherited.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

/**
 * Mongo-backed store of the general accounting configuration, a single document in
 * ACCOUNTING_CONFIGURATION_COLLECTION read with getOne.
 */
public class GeneralAccountingConfigurationDAOMongo extends GenericMongoDAO<GeneralAccountingConfiguration> implements GeneralAccountingConfigurationDAO {

    /**
     * The database comes from the injector binding named mongo.db.
     */
    @Inject
    public GeneralAccountingConfigurationDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        // Unlike the other DAOs here, it requests no index, as it declares no filtered query.
        super(GeneralAccountingConfiguration.class, database, "ACCOUNTING_CONFIGURATION_COLLECTION");
    }
}
