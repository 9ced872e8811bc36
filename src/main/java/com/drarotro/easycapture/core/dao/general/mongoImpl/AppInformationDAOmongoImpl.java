/*
 * Stores and loads the application's information as documents in one Mongo collection through
 * Jongo. Reading takes the first document in the collection, or a new empty object when there is
 * none. A second, raw-driver read of the same collection then decides whether to apply initial
 * parameters: they are applied when no document exists or the stored one has four keys or fewer.
 */
package com.drarotro.easycapture.core.dao.general.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.DBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;

import java.net.UnknownHostException;

import org.jongo.MongoCollection;

public class AppInformationDAOmongoImpl implements AppInformationDAO {

	final private MongoCollection mongoCollection;

	private static final String COLLECTION_NAME = "APP_INFORMATIONS";

	@Inject
	public AppInformationDAOmongoImpl(@Named("mongo.db") final AppMongoDatabase appMongoDatabase) throws UnknownHostException {

		this.mongoCollection = appMongoDatabase.get(COLLECTION_NAME);
	
	}

	private MongoCollection getCollection() {
		return this.mongoCollection;
	}


	@Override
	public void save(AppInformation appInfos) throws DaoDatabaseException {
		// A null argument is ignored without error.
		if (appInfos != null)
			getCollection().save(appInfos);
	}


	@Override
	public AppInformation getAppInformation() throws DaoDatabaseException {
		// With no query, findOne returns the first document, or null when the collection is empty.
		AppInformation appInfos = getCollection().findOne().as(AppInformation.class);

		if (appInfos == null)
			appInfos = new AppInformation();
		
		// The check reads the collection again instead of looking at appInfos, so a new empty
		// object built for an empty collection also gets the initial parameters.
		if(isFreshInstall()) {
			appInfos.setInitialParams();
		}

		return appInfos;
	}
	
	// a stored configuration with only a few keys is treated as a fresh install
	private boolean isFreshInstall() {
		DBObject conf = getCollection().getDBCollection().findOne();
		// The key count includes Mongo's own _id, so a document with _id and three fields (4 keys)
		// still counts as a fresh install.
		if(conf != null && conf.keySet().size() > 4) {
			return false;
		}
		return true;
	}
	
}
