/*
 * Gives the application one MongoDB database handle, reached through a Jongo wrapper for document
 * collections and through GridFS for file buckets. The constructor records whether the server can
 * be reached in the shared status before it opens the named database.
 */
package com.drarotro.common.db;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.DB;
import com.mongodb.MongoException;
import com.mongodb.gridfs.GridFS;
import com.drarotro.common.MongoDBStatus;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.Configuration;

import java.net.UnknownHostException;

import org.jongo.Jongo;
import org.jongo.MongoCollection;

import play.Logger;

/**
 * This is a Facade for mongoDB access.
 */
public final class AppMongoDatabase {

	private final MongoConnectionFactory factory;
	private Jongo jongo = null;
	private final DB db;

	@Inject
	public AppMongoDatabase(@Named("mongo.cnx") MongoConnectionFactory factory,
			@Named("conf.database.name") String databaseName, Configuration config) throws UnknownHostException {
		this.factory = factory;
		checkDbConnection();
		db = factory.getDb(databaseName);
		jongo = new Jongo(db);

	}

	/**
	 * Any exception from the address lookup marks MongoDB NOT_AVAILABLE and is only logged, so
	 * construction goes on even when the server cannot be reached.
	 */
	public void checkDbConnection() {
		try {
			factory.getAdress();
			SharedVariables.getInstance().setMongodbStatus(MongoDBStatus.CONNECTED);
		} catch (Exception e) {
			Logger.error("MongoDB Error on checking connection ", e);
			SharedVariables.getInstance().setMongodbStatus(MongoDBStatus.NOT_AVAILABLE);
		}
	}

	public MongoCollection get(String collectionName) throws MongoException {
		return this.jongo.getCollection(collectionName);
	}

	public GridFS getGridFs(String collectionName) throws MongoException {
		// Builds a new GridFS over the same database on each call, using the given name as its
		// bucket.
		return new GridFS(db, collectionName);
	}

}
