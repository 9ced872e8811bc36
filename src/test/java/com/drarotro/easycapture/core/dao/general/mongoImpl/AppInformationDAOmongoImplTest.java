/*
 * Checks how the application settings are kept in Mongo. With no stored record, the store returns
 * initial settings that have no id. A save assigns an id, and saving the same object again
 * replaces the one record. A read returns the saved flags, document type, typed outputs,
 * forbidden-character rules and archive object. A record that holds only a few keys is treated as
 * a fresh install, so the initial parameters are returned instead of its values.
 */
package com.drarotro.easycapture.core.dao.general.mongoImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.Constant;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.general.ArchivedObject;
import com.drarotro.easycapture.core.model.output.ForbiddenCharAction;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.output.dms.StandardOutputDMS;
import com.drarotro.easycapture.core.model.output.folder.StandardOutputFolder;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.testsupport.TestApplication;
import com.mongodb.BasicDBObject;

import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

class AppInformationDAOmongoImplTest {

	/**
	 * The settings DAO of the module, and one on a database of its own (same server, same code), so
	 * that "empty database" holds whatever other tests saved.
	 */
	private static AppMongoDatabase newDatabase() throws Exception {
		// Each call gives a new database named with a random UUID on the shared connection.
		// Records left by other tests therefore never reach the empty-database checks.
		MongoConnectionFactory factory = TestApplication.instanceOf(new BindingKey<>(MongoConnectionFactory.class).qualifiedWith("mongo.cnx"));
		return new AppMongoDatabase(factory, "base-settings-" + UUID.randomUUID(), TestApplication.instanceOf(Configuration.class));
	}

	@Test
	void emptyDatabaseGivesInitialSettingsAndSavedChangesReadBack() throws Exception {
		// Only the binding is checked on the module's instance. The rest of the test uses its own
		// DAO on an isolated database.
		assertTrue(TestApplication.instanceOf(AppInformationDAO.class) instanceof AppInformationDAOmongoImpl);
		AppMongoDatabase database = newDatabase();
		AppInformationDAOmongoImpl dao = new AppInformationDAOmongoImpl(database);

		AppInformation initial = dao.getAppInformation();
		// A null id shows the settings were built, not read from a stored record.
		assertNull(initial.getId());
		// branding DraroTro in tools.conf: authentication is checked
		assertTrue(initial.getCheckAuthentification());
		assertFalse(initial.getEnableKeepConnexion());
		assertEquals(DocumentType.INVOICE, initial.getDefaultDocumentType());
		assertEquals(Constant.DATABASE_VERSION, initial.getDatabaseVersion());
		assertNull(initial.getStandardOutput());

		initial.setCheckAuthentification(false);
		initial.setEnableKeepConnexion(true);
		initial.setDefaultDocumentType(DocumentType.SALES_INVOICE);
		initial.setStandardOutput(Arrays.asList(new StandardOutputDMS(AppInformation.OUTPUT.AFTER_EXPORT),
				new StandardOutputFolder(AppInformation.OUTPUT.AFTER_VIDEOCODAGE)));
		ForbiddenCharProcess forbiddenChars = initial.getForbiddenCharProcess();
		forbiddenChars.setAction(ForbiddenCharAction.REPLACE);
		// DMS output is switched on and Windows output off. The read-back at the end shows that
		// "a/b&c" becomes "a_b_c" for DMS and stays unchanged for Windows.
		forbiddenChars.getOutputList().add(new OBPairValue<>(ForbiddenCharProcess.DMS_OUTPUT, true));
		forbiddenChars.getOutputList().add(new OBPairValue<>(ForbiddenCharProcess.WINDOWS_OUTPUT, false));
		initial.setArchivedObject(new ArchivedObject());
		initial.getArchivedObject().updateArchivedDocuments(3);
		dao.save(initial);
		// The first save assigns the id. The second save must reuse it, which the single-record
		// count then confirms.
		assertNotNull(initial.getId());
		// saved again: the same record is replaced
		dao.save(initial);
		assertEquals(1, database.get("APP_INFORMATIONS").count());

		AppInformation read = dao.getAppInformation();
		assertEquals(initial.getId(), read.getId());
		assertFalse(read.getCheckAuthentification());
		assertTrue(read.getEnableKeepConnexion());
		assertEquals(DocumentType.SALES_INVOICE, read.getDefaultDocumentType());
		// getStandardOutputFromUsage filters by usage, so each usage yields the one output saved
		// for it. The stored outputs come back as their concrete classes.
		StandardOutput dmsOutput = read.getStandardOutputFromUsage(AppInformation.OUTPUT.AFTER_EXPORT).get(0);
		assertTrue(dmsOutput instanceof StandardOutputDMS);
		assertEquals(OutputType.DMS, dmsOutput.getOutputType());
		assertTrue(read.getStandardOutputFromUsage(AppInformation.OUTPUT.AFTER_VIDEOCODAGE).get(0) instanceof StandardOutputFolder);
		assertEquals("a_b_c", read.getForbiddenCharProcess().replaceForbiddenCharDMS("a/b&c"));
		assertEquals("a/b&c", read.getForbiddenCharProcess().replaceForbiddenCharWindows("a/b&c"));
		assertNotNull(read.getArchivedObject());
	}

	@Test
	void aRecordWithFewKeysIsAFreshInstallAndGetsTheInitialParameters() throws Exception {
		AppMongoDatabase database = newDatabase();
		AppInformationDAOmongoImpl dao = new AppInformationDAOmongoImpl(database);
		// This record is inserted raw, bypassing the DAO, with only two keys. Its
		// checkAuthentification of false and SALES_INVOICE are ignored because the read treats it
		// as a fresh install.
		database.get("APP_INFORMATIONS").getDBCollection().insert(new BasicDBObject("checkAuthentification", false).append("defaultDocumentType", "SALES_INVOICE"));

		AppInformation read = dao.getAppInformation();
		assertTrue(read.getCheckAuthentification());
		assertEquals(DocumentType.INVOICE, read.getDefaultDocumentType());
	}
}
