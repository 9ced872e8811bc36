/*
 * Runs a database export and cleanup job and keeps the latest job's progress object for callers to
 * poll through getDbExportResult. launchExportDB refuses to start while the stored job is
 * unfinished; otherwise it stores the job and sends an ExportDB message to the DB actor. exportDb
 * runs the steps in a fixed order: dump, optional log archive, optional document and bundle
 * archive with counts saved to AppInformation, removal of inactive records, removal of records
 * tied to no remaining buyer, then repair. Before each step runs, the shared DbExportResult is
 * moved to that step. Any exception ends the run with DONE_WITH_ERROR.
 */
package com.drarotro.easycapture.core.services.db;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.easycapture.core.actors.messages.DBMessage;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.general.ArchivedObject;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import play.Logger;

public class DbService {

    //The factory to build the run-time DB connection
    private final MongoConnectionFactory factory;
    /**
     * The latest job, read by getDbExportResult and replaced by both launchExportDB and exportDb.
     */
    private DbExportResult dbExportResult;

    private final AccountDAO accountDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final BuyerDAO buyerDAO;
    private final AccountEntryBundleDAO accountEntryBundleDAO;
    private final AccountEntryDAO accountEntryDAO;
    private final AppInformationDAO appInformationDAO;
    private final DocumentBeanService documentBeanService;
    private final LogService logService;

    /**
     * Receives the ExportDB message that launchExportDB sends.
     */
    private final ActorRef dbActor;

    //---------------------------------------------
    // Constructors
    //---------------------------------------------

    /**
     * Creates the DB service.
     *
     * @param _factory             The DB connection factory.
     * @param pdbActor             The DB actor.
     * @param accountDAO           the DAO to access Account collection
     * @param thirdPartDAO         the DAO to access thirdpart collection
     * @param buyerDAO             the DAO to access buyer collection
     * @param accountEntryBundleDAO the DAO to access entry bundle collection
     * @param accountEntryDAO      the DAO to access account entry collection
     * @param appInformationDAO    the DAO to access AppInformationDAO collection
     * @param documentBeanService  the service to access documents
     * @param pLogService          the service to access logs
     */
    @Inject
    public DbService(@Named("mongo.cnx") MongoConnectionFactory _factory,
                     @javax.inject.Named("DBActor") ActorRef pdbActor,
                     AccountDAO accountDAO,
                     ThirdPartDAO thirdPartDAO,
                     BuyerDAO buyerDAO,
                     AccountEntryBundleDAO accountEntryBundleDAO,
                     AccountEntryDAO accountEntryDAO,
                     AppInformationDAO appInformationDAO, DocumentBeanService documentBeanService, LogService pLogService) {

        this.factory = _factory;
        this.accountDAO = accountDAO;
        this.thirdPartDAO = thirdPartDAO;
        this.buyerDAO = buyerDAO;
        this.accountEntryBundleDAO = accountEntryBundleDAO;
        this.accountEntryDAO = accountEntryDAO;
        this.appInformationDAO = appInformationDAO;
        this.documentBeanService = documentBeanService;
        this.logService = pLogService;



        this.dbActor = pdbActor;
        // Null means no export has been launched yet, so getDbExportResult returns null and
        // launchExportDB skips its busy check.
        this.dbExportResult = null;
    }

    /**
     * Returns the same object that exportDb updates step by step, so repeated calls show live
     * progress.
     */
    public DbExportResult getDbExportResult() {
        return dbExportResult;
    }

    /**
     * A null argument does nothing. The stored job blocks a new one while its current state is
     * non-null and neither DONE nor DONE_WITH_ERROR. A freshly built result, still at INIT,
     * therefore counts as running.
     */
    public void launchExportDB(DbExportResult pDbExportResult) throws OBAlreadyProcessingException {

        if( pDbExportResult != null) {
            if( this.dbExportResult != null) {
                if(this.dbExportResult.getCurrentState() != null && !this.dbExportResult.getCurrentState().equals(DbExportState.DONE)
                        && !this.dbExportResult.getCurrentState().equals(DbExportState.DONE_WITH_ERROR)) {
                    throw new OBAlreadyProcessingException("An export is already processing. Wait until termination to start another one.");
                }
            }

            // Stored before the message is sent, so a second call made straight afterwards is
            // already rejected.
            this.dbExportResult = pDbExportResult;
            // The future returned by ask is discarded and the timeout is 1 ms, so this call
            // returns without waiting for the export.
            Patterns.ask(dbActor, new DBMessage.ExportDB(pDbExportResult), 1L);
        }

    }


    /**
     * Runs the whole job on the calling thread and overwrites the stored result even when not
     * reached through launchExportDB. Exceptions are caught and logged, never rethrown.
     */
    public void exportDb(DbExportResult pDbExportResult) {
        this.dbExportResult = pDbExportResult;
        DbExportValue dbExportValue;
        int countDeleted;
        try {

            // init ok:
            Logger.info( "------- export DB: INIT -------");
            logService.purgeLogService();
            // Each step sets the state before doing its work, so a poller sees the step underway.
            // If the work throws, the catch replaces the state, but that step's value keeps its
            // done flag unset.
            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.DUMP);
            // If mongoDump throws, none of the deleting steps below run.
            factory.mongoDump(pDbExportResult.getExportFolder());
            dbExportValue.setDone(true);
            Logger.debug("------- export DB: DUMP DONE -------");

            if( pDbExportResult.getArchiveLogs()) {
                //check if archive required
                dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.ARCHIVE_LOGS);
                countDeleted = logService.cleanLogs();
                dbExportValue.setDone(true);
                dbExportValue.setRemoveObject(countDeleted);
                Logger.debug( "------- export DB: LOGS archived : " + countDeleted + " -------");
            }
            // Logging was stopped by the purge for the dump and the log archive; it starts again here.
            logService.resumeLogService();
            // Loaded once; both archive steps add their counts to it, and it is saved once
            // afterwards.
            AppInformation appInformation = appInformationDAO.getAppInformation();
            if( appInformation.getArchivedObject() == null) {
                appInformation.setArchivedObject(new ArchivedObject());
            }

            // Needs both the flag and a cutoff date; with the flag set but a null date the step is
            // skipped and its list entry is never marked done.
            if( pDbExportResult.getArchiveDocs() && pDbExportResult.getDocsDateTo() != null) {
                //check if archive required
                dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.ARCHIVE_OLD_DOCUMENTS);
                // The same count feeds both the step's removed-object figure and the running total
                // of archived documents.
                countDeleted = documentBeanService.removeOlderDocument(pDbExportResult.getDocsDateTo(), pDbExportResult.getBuyerID());
                dbExportValue.setDone(true);
                dbExportValue.setRemoveObject(countDeleted);
                appInformation.getArchivedObject().updateArchivedDocuments(countDeleted);
                Logger.debug( "------- export DB: OLD DOCUMENT archived : " + countDeleted + " -------");


            }

            if( pDbExportResult.getArchiveBundles() && pDbExportResult.getBundlesDateTo() != null) {
                //check if archive required
                dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.ARCHIVE_OLD_BUNDLES);
                countDeleted = accountEntryBundleDAO.removeOlderThan(pDbExportResult.getBundlesDateTo(), pDbExportResult.getBuyerID());
                dbExportValue.setDone(true);
                dbExportValue.setRemoveObject(countDeleted);
                appInformation.getArchivedObject().updateArchivedBundles(countDeleted);
                Logger.debug( "------- export DB: OLD BUNDLE archived : " + countDeleted + " -------");
            }


            // Saved only when every earlier step succeeded; if an earlier step throws, counts from
            // archive steps that already deleted records are not persisted.
            appInformationDAO.save(appInformation);


            //remove inactive account
            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_INACTIVE);
            countDeleted = accountDAO.removeInactive();
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: ACCOUNT INACTIVE, Removed:" + countDeleted + " -------");


            //remove inactive thirdpart
            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.THIRDPART_INACTIVE);
            countDeleted = thirdPartDAO.removeInactive();
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: THIRDPART INACTIVE, Removed:" + countDeleted + " -------");


            //remove inactive buyer
            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.BUYER_INACTIVE);
            countDeleted = buyerDAO.removeInactive();
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: BUYER INACTIVE, Removed:" + countDeleted + " -------");


            //list of active buyer to remove the orphan object
            Iterable<Buyer> buyers = buyerDAO.getAllBuyers(null);
            List<String> buyerList = new ArrayList<>();
            // A null result leaves buyerList as an empty list rather than null.
            if( buyers != null) {
                buyerList = StreamSupport.stream(buyers.spliterator(), false)
                        .map(Buyer::getId)
                        .collect(Collectors.toList());
            }

            // All five orphan cleanups use this same snapshot of buyer ids.
            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.DOCUMENT_WITHOUT_BUYER);
            countDeleted = documentBeanService.removeOrphan( buyerList);
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: DOCUMENT ORPHAN, Removed:" + countDeleted + " -------");

            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.THIRDPART_WITHOUT_BUYER);
            countDeleted = thirdPartDAO.removeOrphan( buyerList);
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: THIRDPART ORPHAN, Removed:" + countDeleted + " -------");


            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_WITHOUT_BUYER);
            countDeleted = accountDAO.removeOrphan( buyerList);
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: ACCOUNT ORPHAN, Removed:" + countDeleted + " -------");

            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_BUNDLE_WITHOUT_BUYER);
            countDeleted = accountEntryBundleDAO.removeOrphan( buyerList);
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: ACCOUNT BUNDLE ORPHAN, Removed:" + countDeleted + " -------");

            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_ENTRIES_WITHOUT_BUYER);
            // Runs after the bundle orphans are removed and also receives the bundle DAO.
            countDeleted = accountEntryDAO.removeOrphan( buyerList, accountEntryBundleDAO);
            dbExportValue.setDone(true);
            dbExportValue.setRemoveObject(countDeleted);
            Logger.debug( "------- export DB: ACCOUNT ENTRIES ORPHAN, Removed:" + countDeleted + " -------");


            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.REPAIR_DB);
            // The repair result is only logged; the step is marked done whatever it returns.
            boolean resultRepair = factory.mongoRepair();
            dbExportValue.setDone(true);
            Logger.debug( "------- export DB: REPAIR DB result : " + resultRepair + " -------");


            // Once the state reaches DONE, launchExportDB accepts a new export.
            dbExportValue = pDbExportResult.setCurrentStateWithDetails(DbExportState.DONE);
            dbExportValue.setDone(true);

            Logger.info("------- export DB: DONE -------");
        } catch(Exception e) {
            Logger.error( "Export DB got an error", e);
            // Resumes logging in case the failure came between the purge and the resume above.
            // DONE_WITH_ERROR also lets launchExportDB start another export.
            logService.resumeLogService();
            pDbExportResult.setCurrentState( DbExportState.DONE_WITH_ERROR);
        }
    }


}
