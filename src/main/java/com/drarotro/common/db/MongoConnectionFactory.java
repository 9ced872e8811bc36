/*
 * Owns one MongoClient per instance, built from the configured host, port and server-selection
 * timeout with an administrator credential, and hands out databases from it. It also runs database
 * maintenance: an external mongodump into a dated gzip archive, a repairDatabase command, and
 * formatting of dates as MongoDB extended-JSON strings. AppMongoDatabase calls getAdress to probe
 * the connection and getDb to open its database.
 */
package com.drarotro.common.db;

import com.google.inject.Inject;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.drarotro.common.tools.cli.Executor;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.model.exceptions.OBException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.exec.CommandLine;

import play.Logger;

/**
 * Database factory will be the access point to your database.
 */
public final class MongoConnectionFactory {

	private MongoClient mongoClient = null;
	private final Configuration config;

	/**
	 * Date format used by the database.
	 * 
	 */
	public static final String DB_DATE_FORMAT = "yyyy-MM-dd";

	private static final String DB_LIMITED_USER = "capture";
	private static final String DB_LIMITED_PASSWORD = "<limited-password>";
	private static final String DB_ADMIN_PASSWORD = "<admin-password>";
	private static final String DB_ADMIN_USER = "CaptureAdmin";
	private static final String AUTH_DB = "admin";
	private static final String DB_NAME = "doc-bean";

	@Inject
	public MongoConnectionFactory(Configuration config) {
		super();
		this.config = config;

		MongoClientOptions option = MongoClientOptions.builder()
				.serverSelectionTimeout(config.getInt(Configuration.KEY_MONGODB_REQUEST_TIMEOUT)).build();
		ServerAddress serverAddress = new ServerAddress(config.getString(Configuration.KEY_MONGODB_URL),
				config.getInt(Configuration.KEY_MONGODB_PORT));
		// Administrator account, authenticated against the "admin" database
		MongoCredential credential = MongoCredential.createCredential(DB_ADMIN_USER, AUTH_DB,
				DB_ADMIN_PASSWORD.toCharArray());
		mongoClient = new MongoClient(serverAddress, Collections.singletonList(credential), option);
	}

	/**
	 * This is the main method to get Databse object.
	 */
	public DB getDb(String databaseName) {
		return this.mongoClient.getDB(databaseName);
	}

	public ServerAddress getAdress() throws MongoException {
		// Declared to throw MongoException; checkDbConnection treats any failure here as the
		// server being unavailable.
		return this.mongoClient.getAddress();
	}

	private String getArchiveFileName() {
		String archiveFileName = "mongo_archive_";
		// The stamp only goes down to the day, so every dump taken on the same day gets the same
		// name: mongo_archive_, then ddMMyyyy, then .gz.
		archiveFileName += new SimpleDateFormat("ddMMyyyy").format(new Date());
		archiveFileName += ".gz";
		return archiveFileName;
	}

	public void mongoDump(String pExportFolder) throws OBException {
		String exportFolder = pExportFolder;
		// A non-empty folder gets a backslash appended unless it already ends in either separator,
		// so "C:\dumps" becomes "C:\dumps\"; null or empty leaves the archive name relative to the
		// working directory.
		if (exportFolder != null && !exportFolder.isEmpty()) {
			if (!exportFolder.endsWith("\\") && !exportFolder.endsWith("/")) {
				exportFolder += "\\";
			}
		} else {
			exportFolder = "";
		}

		// The arguments in ${...} form are only filled from the substitution map set below, and
		// the false flags keep commons-exec from handling quoting for those arguments.
		CommandLine cmdLine = new CommandLine("\"" + MongoUtil.getMongoBinPath() + "mongodump.exe\"");
		cmdLine.addArgument("--host", false);
		cmdLine.addArgument("${host}");
		cmdLine.addArgument("--port", false);
		cmdLine.addArgument("${port}");
		cmdLine.addArgument("-u", false);
		cmdLine.addArgument("${user}");
		cmdLine.addArgument("-p", false);
		cmdLine.addArgument("${password}");
		cmdLine.addArgument("--authenticationDatabase", false);
		cmdLine.addArgument("${AUTH_DB}");
		cmdLine.addArgument("--archive=\"${exportFolder}\"", false);
		cmdLine.addArgument("--gzip");

		cmdLine.addArgument("-d", false);
		cmdLine.addArgument("${dbName}");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("host", config.getString(Configuration.KEY_MONGODB_URL, "127.0.0.1"));
		map.put("port", config.getInt(Configuration.KEY_MONGODB_PORT, 27017));
		// The dump logs in with the limited account against AUTH_DB and always dumps DB_NAME,
		// rather than using the administrator credential the client holds.
		map.put("user", DB_LIMITED_USER);
		map.put("password", DB_LIMITED_PASSWORD);
		map.put("AUTH_DB", AUTH_DB);
		map.put("dbName", DB_NAME);
		map.put("exportFolder", exportFolder + getArchiveFileName());

		// Logged before substitution so the password stays out of the log
		Logger.debug(cmdLine.toString());
		cmdLine.setSubstitutionMap(map);

		try {
			Executor.execute(cmdLine);
		} catch (IOException | InterruptedException e) {
			// IO and interrupt failures of the child process both surface as OBException.
			throw new OBException("Can not make dump from database", e);
		}
	}

	// ////////////////////////////////////////////////////////
	// Database utils methods
	// ////////////////////////////////////////////////////////
	/**
	 * Reapair data base.
	 * 
	 * @return true if the repair command succeeded
	 */
	public boolean mongoRepair() {
		// Works on DB_NAME whichever database AppMongoDatabase opened; the result is the ok flag
		// of the command reply.
		DB db = getDb(DB_NAME);
		return db.command(new BasicDBObject("repairDatabase", 1)).ok();
	}

	/**
	 * Returns a valid Mongo db date format.
	 * 
	 * @param pDate
	 *            date to convert to string
	 * @return date
	 */
	public static String formatDateToMongo(final GregorianCalendar pDate) {
		final SimpleDateFormat toFormat = new SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault());
		toFormat.setLenient(false);
		// Only the calendar's day in the default time zone is kept, and it is forced to midnight
		// UTC, giving {$date : "yyyy-MM-ddT00:00:00.000Z"} with those date fields filled in.
		return "{$date : \"" + toFormat.format(pDate.getTime()) + "T00:00:00.000Z\"}";
	}

}
