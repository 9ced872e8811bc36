/*
 * Runs the database export end to end: launchExportDB starts it on a DbExportResult, the tests
 * poll that object's state until it ends, then check its progression steps, the dump file and the
 * database contents. One test seeds buyers, documents, files, third parties and a log, some old,
 * removed or without a buyer, and checks the export archives or removes those and keeps the live
 * ones. The others check that a second export is refused while one runs and that a dump into a
 * path that is not a folder ends with DONE_WITH_ERROR. Each test also checks that logs are
 * recorded again after the export.
 */
package com.drarotro.easycapture.core.services.db;

import static com.drarotro.easycapture.core.services.document.DocumentFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.pdf;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.storedDocument;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.DBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.GZIPInputStream;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import play.inject.BindingKey;

/**
 * The database export as the module builds it: DbService.launchExportDB through the DBActor to
 * exportDb, with the dump written by the mongodump replacement of stubs/bin.
 */
class DbServiceTest {

	/**
	 * JUnit gives each test a fresh temporary folder, which receives the export's archive.
	 */
	@TempDir
	Path dir;

	private final DbService service = TestApplication.instanceOf(DbService.class);
	private final LogService logService = TestApplication.instanceOf(LogService.class);

	/**
	 * Passes one flag for both document archiving options and one date for both date limits,
	 * launches the export and returns the result object it updates as it runs; launching throws
	 * OBAlreadyProcessingException while another export runs.
	 */
	private DbExportResult export(String folder, boolean archiveLogs, boolean archiveDocs, GregorianCalendar docsDateTo,
			String buyerID) throws Exception {
		DbExportResult result = new DbExportResult(folder, archiveLogs, archiveDocs, archiveDocs, docsDateTo, docsDateTo, buyerID);
		service.launchExportDB(result);
		return result;
	}

	/**
	 * Polls every 50 ms until DONE or DONE_WITH_ERROR, or until 60 seconds pass; it returns the
	 * result either way, so callers assert the final state themselves.
	 */
	private static DbExportResult awaitEnd(DbExportResult result) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (result.getCurrentState() != DbExportState.DONE && result.getCurrentState() != DbExportState.DONE_WITH_ERROR
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return result;
	}

	/**
	 * The progress value recorded for a state, or null if that step was never listed; callers that
	 * call methods on it rely on the step being present.
	 */
	private static DbExportValue step(DbExportResult result, DbExportState state) {
		return result.getProgressionStep().stream().filter(p -> p.getKey() == state).map(OBPairValue::getValue).findFirst()
				.orElse(null);
	}

	/** True when a log sent now is recorded. */
	private boolean loggingIsOn() throws InterruptedException {
		// A unique target makes the count depend on this log alone.
		String target = unique("export-log");
		logService.sendAddLog(new Log("after export", Log.ACTION.EXPORT, Log.TOPIC.ACCOUNTS, target, "tester"));
		long end = System.currentTimeMillis() + 5000;
		// The log may be written after sendAddLog returns, so the count is polled for up to 5
		// seconds.
		while (logService.getNbLogs(target, null, null, null, null, null) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Exactly one log must exist; none after the wait means logging is still off.
		return logService.getNbLogs(target, null, null, null, null, null) == 1;
	}

	/** The count of archived documents kept in the application settings. */
	private static int archivedDocuments() {
		// The first document of APP_INFORMATIONS in the mongo.db database.
		DBObject settings = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"))
				.get("APP_INFORMATIONS").getDBCollection().findOne();
		DBObject archived = settings == null ? null : (DBObject) settings.get("archivedObject");
		// Missing settings or a missing archive entry read as 0, so the helper also works on a
		// fresh database.
		return archived == null ? 0 : (Integer) archived.get("archivedDocuments");
	}

	/**
	 * Now minus the given years; yearsAgo(3) lies before the one-year limit the export receives, a
	 * document at now does not.
	 */
	private static GregorianCalendar yearsAgo(int years) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.add(GregorianCalendar.YEAR, -years);
		return calendar;
	}

	/**
	 * Seeds one item of each kind the export cleans up next to items it must keep, runs an export
	 * with log and document archiving, and checks each cleanup step against the database.
	 */
	@Test
	void exportDumpsArchivesAndRemovesWhatIsInactiveOrOrphan() throws Exception {
		DocumentBeanDao beanDao = TestApplication.instanceOf(DocumentBeanDao.class);
		DocumentFileDao fileDao = TestApplication.instanceOf(DocumentFileDao.class);
		ThirdPartDAO thirdPartDAO = TestApplication.instanceOf(ThirdPartDAO.class);
		Buyer buyer = addBuyer(unique("Export buyer"));
		Buyer removedBuyer = addBuyer(unique("Removed buyer"));
		// Removed through the service, so the buyer is inactive but still stored until the
		// BUYER_INACTIVE step deletes it.
		TestApplication.instanceOf(BuyerService.class).removeBuyer(removedBuyer);

		DocumentBean old = storedDocument(buyer, DocumentType.INVOICE);
		// Three years old against the one-year limit passed below, so of the buyer's two documents
		// only this one is archived.
		old.setLastStageDone(yearsAgo(3).getTime());
		beanDao.save(old);
		DocumentBean recent = storedDocument(buyer, DocumentType.INVOICE);
		// A fresh ObjectId names a buyer never stored, so the document and third party given this
		// buyer point at nothing.
		Buyer missingBuyer = new Buyer(new ObjectId().toHexString(), "gone", null, false, null, null, null, null, null, null, null);
		DocumentBean orphan = storedDocument(missingBuyer, DocumentType.INVOICE);
		// A file saved with no document referring to it, which the export removes as well.
		String strayFile = TestApplication.instanceOf(GeneralWorkflowFacade.class).saveFile(pdf(1));

		ThirdPart active = new ThirdPart(null, unique("active"), null, AThirdPart.THIRD_PART_TYPE.SUPPLIER, new ArrayList<>(),
				unique("corp"), null, null, buyer.getId(), false);
		// Saved with STANDBY status, so the THIRDPART_INACTIVE step removes it.
		ThirdPart inactive = new ThirdPart(null, unique("inactive"), null, AThirdPart.THIRD_PART_TYPE.SUPPLIER, new ArrayList<>(),
				unique("corp"), null, AThirdPart.STATUS_CORPORATE.STANDBY, buyer.getId(), false);
		ThirdPart orphanThirdPart = new ThirdPart(null, unique("orphan"), null, AThirdPart.THIRD_PART_TYPE.SUPPLIER,
				new ArrayList<>(), unique("corp"), null, null, missingBuyer.getId(), false);
		thirdPartDAO.save(active);
		thirdPartDAO.save(inactive);
		thirdPartDAO.save(orphanThirdPart);

		String logTarget = unique("archived-log");
		logService.sendAddLog(new Log("before export", Log.ACTION.ADD, Log.TOPIC.BUYERS, logTarget, "tester"));
		// Waits until the log is recorded, so it exists when the export archives the logs.
		long end = System.currentTimeMillis() + 5000;
		while (logService.getNbLogs(logTarget, null, null, null, null, null) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}

		// Read before the export, since the counter may already hold documents archived by earlier
		// runs.
		int archivedBefore = archivedDocuments();
		DbExportResult result = awaitEnd(export(dir.toString() + "/", true, true, yearsAgo(1), buyer.getId()));

		assertEquals(DbExportState.DONE, result.getCurrentState());
		// Every step ran, the optional ones included: all states but DONE_WITH_ERROR are listed.
		result.getProgressionStep().forEach(p -> assertTrue(p.getValue().isDone(), p.getKey().name()));
		assertEquals(DbExportState.values().length - 1, result.getProgressionStep().size());

		// The dump is named mongo_archive_ followed by today's date as ddMMyyyy and .gz.
		File archive = new File(dir.toFile(), "mongo_archive_" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".gz");
		assertTrue(archive.isFile(), archive.toString());
		// Opening a GZIPInputStream reads the gzip header, so this fails on a file that is not
		// gzip data.
		try (InputStream in = new GZIPInputStream(new FileInputStream(archive))) {
			in.read();
		}

		// The log written before the export is gone, archived by the ARCHIVE_LOGS step.
		assertEquals(0, logService.getNbLogs(logTarget, null, null, null, null, null));
		assertTrue(step(result, DbExportState.ARCHIVE_LOGS).getRemoveObject() >= 1);

		// Exactly one document is archived, the old one, and the settings counter grows by that
		// one.
		assertEquals(1, step(result, DbExportState.ARCHIVE_OLD_DOCUMENTS).getRemoveObject());
		assertEquals(archivedBefore + 1, archivedDocuments());
		assertNull(beanDao.getByIdWithoutRPages(old.getId()));
		assertNull(fileDao.getById(old.getFileId()));
		assertNotNull(beanDao.getByIdWithoutRPages(recent.getId()));
		assertNotNull(fileDao.getById(recent.getFileId()));

		assertTrue(step(result, DbExportState.DOCUMENT_WITHOUT_BUYER).getRemoveObject() >= 1);
		assertNull(beanDao.getByIdWithoutRPages(orphan.getId()));
		assertNull(fileDao.getById(orphan.getFileId()));
		// The stray file with no document is removed too.
		assertNull(fileDao.getById(strayFile));

		assertTrue(step(result, DbExportState.BUYER_INACTIVE).getRemoveObject() >= 1);
		BuyerDAO buyerDAO = TestApplication.instanceOf(BuyerDAO.class);
		// The removed buyer is now deleted for good, while the active one stays.
		assertNull(buyerDAO.getByID(removedBuyer.getId()));
		assertNotNull(buyerDAO.getByID(buyer.getId()));
		assertTrue(step(result, DbExportState.THIRDPART_INACTIVE).getRemoveObject() >= 1);
		assertTrue(step(result, DbExportState.THIRDPART_WITHOUT_BUYER).getRemoveObject() >= 1);
		assertNull(thirdPartDAO.getByID(inactive.getId()));
		assertNull(thirdPartDAO.getByID(orphanThirdPart.getId()));
		assertNotNull(thirdPartDAO.getByID(active.getId()));

		assertTrue(loggingIsOn());
	}

	/**
	 * Launches an export and at once a second one, which must be refused, then checks the first
	 * still ends normally.
	 */
	@Test
	void aSecondExportIsRefusedWhileOneRunsAndLoggingGoesOnAfterIt() throws Exception {
		DbExportResult running = export(dir.toString() + "/", false, false, null, null);
		assertThrows(OBAlreadyProcessingException.class, () -> export(dir.toString() + "/", false, false, null, null));
		assertEquals(DbExportState.DONE, awaitEnd(running).getCurrentState());
		// The service keeps the running export's result object as its current one, the same
		// instance.
		assertTrue(service.getDbExportResult() == running);

		// Logging was stopped for the dump only: the logs are not archived, so it goes on.
		assertTrue(loggingIsOn());
	}

	@Test
	void aFailingDumpEndsTheExportWithErrorAndLoggingGoesOn() throws Exception {
		// A plain file used as the target folder, so the dump cannot write below it.
		File notAFolder = dir.resolve("file").toFile();
		assertTrue(notAFolder.createNewFile());

		// Log archiving is requested so that its step is listed and can be shown not done after
		// the failure.
		DbExportResult result = awaitEnd(export(notAFolder + "/", true, false, null, null));

		assertEquals(DbExportState.DONE_WITH_ERROR, result.getCurrentState());
		// Neither the dump nor the log archiving after it completes.
		assertFalse(step(result, DbExportState.DUMP).isDone());
		assertFalse(step(result, DbExportState.ARCHIVE_LOGS).isDone());
		assertTrue(loggingIsOn());
		// The failed export no longer counts as running.
		assertEquals(DbExportState.DONE, awaitEnd(export(dir.toString() + "/", false, false, null, null)).getCurrentState());
	}
}
