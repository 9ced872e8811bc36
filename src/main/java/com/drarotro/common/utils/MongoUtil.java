/*
 * Keeps process-wide static MongoDB settings and shares one connection factory and one application
 * database between all callers. Startup code has to call the three setters and createMongoFactory
 * before the first getAppMongoDatabase call, because that method only reads the stored factory,
 * environment and configuration. The database is built lazily and cached, and it is skipped while
 * the shared status says MongoDB is not available. getMongoBinPath derives the directory of the
 * mongod tools from the same stored configuration and environment.
 */
package com.drarotro.common.utils;

import com.drarotro.common.Constant;
import com.drarotro.common.MongoDBStatus;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.typesafe.config.Config;

import java.net.UnknownHostException;

import play.Environment;
import play.Logger;

public class MongoUtil {

    private static String databaseName = "";
    private static MongoConnectionFactory mongoConnectionFactory = null;
    private static AppMongoDatabase appMongoDatabase = null;
    private static Configuration configuration = null;
    private static Config playConfiguration = null;
    private static Environment environment = null;

    
    /**
     * Returns the stored factory without creating it, so it returns null until createMongoFactory
     * has run.
     */
    private synchronized static MongoConnectionFactory getMongoFactory(){
        return mongoConnectionFactory;
    }
    
    public static void setConfiguration(Configuration pConfiguration){
        MongoUtil.configuration = pConfiguration;
    }

    public static void setPlayConfiguration(Config pPlayConfiguration){
    	MongoUtil.playConfiguration = pPlayConfiguration;
    }
    
    public static void  setEnvironment(Environment penvironment){
        MongoUtil.environment = penvironment;
    }
    
    /**
     * return the factory
     * @param configuration
     * @return
     */
    public static synchronized MongoConnectionFactory createMongoFactory(Configuration configuration){
        // Only the first call builds the factory. Later calls return that same instance and ignore
        // their argument.
        if (mongoConnectionFactory == null){
            mongoConnectionFactory = new MongoConnectionFactory(configuration);
        }
        
        return mongoConnectionFactory;
    }
    
    /**
     * Lazily creates the application database, unless MongoDB is marked as not available.
     */
    public static synchronized AppMongoDatabase getAppMongoDatabase(){
        if (appMongoDatabase == null){
            // This status check is reached only while no database is cached. After an
            // UnknownHostException the field stays null, so the next call tries again.
            if (SharedVariables.getInstance().getMongodbStatus() != MongoDBStatus.NOT_AVAILABLE){
                     MongoConnectionFactory factory = getMongoFactory();
                    String databaseName = getDatabaseName(environment);
                    try {
                        Logger.info("Init appMongoDatabase \""+databaseName+"\"");
                        // These null checks only log. The constructor below still runs with
                        // whatever values are present.
                        if ( factory == null){
                            Logger.error("Factory is null");
                        }
                        if (databaseName == null){
                            Logger.error("DatabaseName is null");
                        }
                        if (configuration == null){
                            Logger.error("configuration is null");
                        }
                        appMongoDatabase = new AppMongoDatabase(factory, databaseName, configuration);
                    } catch (UnknownHostException ex) {
                        Logger.error("Could not get appMongoDatabase", ex);
                    }
            } else {
                Logger.error("Mongo DB not available.");
            }
        }
        return appMongoDatabase;
    }
 
    /**
     * Return the DATABASE name
     * @param environment
     * @return
     */
    public static synchronized String getDatabaseName(Environment environment){
        // The empty string marks the name as not yet computed. Only the environment passed on the
        // first call decides whether the suffix is added, and later calls return the cached name.
        // For example, in a test environment the name becomes the constant followed by "-TEST".
        if (databaseName.isEmpty()){
            databaseName = Constant.DB_NAME_EASYCAPTURE_BEAN;
            if (environment != null && environment.isTest()){
                databaseName += "-TEST"; //$NON-NLS-1$
            }
        }   
        return databaseName;
    }
    
    /**
     * 
     * @return the path where MONGOD is located
     */
    public static String getMongoBinPath() {
	// A non-empty alternative path from configuration takes priority. Without one, production uses
	// the capture.home setting followed by the mongoDB bin folder, and other environments get an
	// empty string. The setters must have run first, and in production the Play configuration must
	// be set as well.
	String binPath = configuration.getString(Configuration.KEY_MONGODB_BIN_ALTERNATIVE_PATH);
	if (binPath == null || binPath.isEmpty()) {
		if (environment.isProd()) {
			binPath = playConfiguration.getString("capture.home")+"/mongoDB/bin/"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			binPath = ""; //$NON-NLS-1$
		}
	}

	// Adds a trailing slash so a file name can be appended directly: "/opt/mongo/bin" becomes
	// "/opt/mongo/bin/". A path that already ends in a slash or backslash is left unchanged, and
	// so is an empty path.
	if (!binPath.isEmpty() && !binPath.endsWith("\\") && !binPath.endsWith("/")) { //$NON-NLS-1$ //$NON-NLS-2$
		binPath += "/"; //$NON-NLS-1$
	}

	return binPath;

    }

}
