/*
 * Holds the options for one database export run and tracks its progress for polling. The options
 * are the target folder, which archive phases to run, their cutoff dates and a buyer id. The
 * constructor stores the options and then builds an ordered list of step/value pairs. The three
 * archive steps appear in that list only if their flags were set at that moment.
 * setCurrentStateWithDetails moves the current state and returns that step's value object, which
 * the caller edits in place. A state missing from the list is appended on demand.
 */
package com.drarotro.easycapture.core.services.db;

import com.drarotro.easycapture.core.accounting.export.OBPairValue;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

public class DbExportResult {
    /**
     * Starts at INIT, which DbService.launchExportDB counts as an export in progress because it is
     * neither DONE nor DONE_WITH_ERROR.
     */
    private DbExportState currentState = DbExportState.INIT;
    /**
     * One entry per step in display order; lookups take the first entry with a matching key, so a
     * second entry for the same state is never read.
     */
    private List<OBPairValue<DbExportState, DbExportValue>> progressionStep;
    private String buyerID;
    private String exportFolder;
    private boolean archiveLogs;
    private boolean archiveBundles;
    private boolean archiveDocs;
    private GregorianCalendar docsDateTo;
    private GregorianCalendar bundlesDateTo;

    public DbExportResult(String pExportFolder, boolean pArchiveLogs, boolean pArchiveBundles, boolean pArchiveDocs, GregorianCalendar pDocsDateTo, GregorianCalendar pBundlesDateTo, String pBuyerID) {
        this.exportFolder = pExportFolder;
        this.archiveLogs = pArchiveLogs;

        this.archiveBundles = pArchiveBundles;
        this.archiveDocs = pArchiveDocs;
        this.docsDateTo = pDocsDateTo;
        this.bundlesDateTo = pBundlesDateTo;
        this.buyerID = pBuyerID;

        // Must run after the flag assignments above, since the list built here depends on
        // archiveLogs, archiveDocs and archiveBundles.
        initDBExportResult();
    }

    /**
     * The list always has 12 fixed steps plus up to 3 archive steps; with only archiveDocs set it
     * has 13 entries, with ARCHIVE_OLD_DOCUMENTS third. DONE_WITH_ERROR is never added here.
     */
    private void initDBExportResult(){

        progressionStep = new ArrayList<>();
        progressionStep.add(new OBPairValue<>(DbExportState.INIT, new DbExportValue(true)));
        progressionStep.add(new OBPairValue<>(DbExportState.DUMP, new DbExportValue()));

        if(this.archiveLogs){
            progressionStep.add(new OBPairValue<>(DbExportState.ARCHIVE_LOGS, new DbExportValue()));
        }
        if(this.archiveDocs) {
            progressionStep.add(new OBPairValue<>(DbExportState.ARCHIVE_OLD_DOCUMENTS, new DbExportValue()));
        }

        if(this.archiveBundles) {
            progressionStep.add(new OBPairValue<>(DbExportState.ARCHIVE_OLD_BUNDLES, new DbExportValue()));
        }
        progressionStep.add(new OBPairValue<>(DbExportState.THIRDPART_INACTIVE, new DbExportValue()));
        progressionStep.add(new OBPairValue<>(DbExportState.BUYER_INACTIVE, new DbExportValue()));
        progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_INACTIVE, new DbExportValue()));

        progressionStep.add(new OBPairValue<>(DbExportState.DOCUMENT_WITHOUT_BUYER, new DbExportValue()));
        progressionStep.add(new OBPairValue<>(DbExportState.THIRDPART_WITHOUT_BUYER, new DbExportValue()));
        progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_WITHOUT_BUYER, new DbExportValue()));
        progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_ENTRIES_WITHOUT_BUYER, new DbExportValue()));
        progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_BUNDLE_WITHOUT_BUYER, new DbExportValue()));

        progressionStep.add(new OBPairValue<>(DbExportState.REPAIR_DB, new DbExportValue()));
        progressionStep.add(new OBPairValue<>(DbExportState.DONE, new DbExportValue()));

    }

    /**
     * Returns the list held by this object, so a caller that edits it changes the tracked
     * progress.
     */
    public List<OBPairValue<DbExportState, DbExportValue>> getProgressionStep() {
        return progressionStep;
    }

    /**
     * A null list is accepted; the next lookup replaces it with an empty list.
     */
    public void setProgressionStep(List<OBPairValue<DbExportState, DbExportValue>> progressionStep) {
        this.progressionStep = progressionStep;
    }

    public DbExportState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(DbExportState state) {
        this.currentState = state;
    }

    /**
     * The returned value is the object stored in the list, so calling setDone or setRemoveObject
     * on it updates this result's progress directly.
     */
    public DbExportValue setCurrentStateWithDetails(DbExportState state){
        setCurrentState(state);
        return getDbExportValue(state);
    }

    /**
     * Linear scan by key equality that returns the first match or null; a null list is first
     * replaced with an empty one so getDbExportValue can append to it.
     */
    private OBPairValue<DbExportState, DbExportValue> findStateObjectInList(DbExportState state){
        if( progressionStep == null) {
            progressionStep = new ArrayList<>();
        }

        List<OBPairValue<DbExportState, DbExportValue>> listFilter =  progressionStep.stream().filter(ob -> ob.getKey().equals(state)).collect(Collectors.toList());

        if( listFilter != null && !listFilter.isEmpty()){
            return listFilter.get(0);
        }

        return null;
    }

    /**
     * Example: if archiveLogs was false at construction and later set true through its setter,
     * ARCHIVE_LOGS is absent, so a new pair is appended at the end and found by later lookups.
     */
    private DbExportValue getDbExportValue(DbExportState state) {
        OBPairValue<DbExportState, DbExportValue> result = findStateObjectInList(state);

        if( result == null){
            result = new OBPairValue<>(state, new DbExportValue());
            progressionStep.add(result);
        }

        return result.getValue();
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public String getExportFolder() {
        return exportFolder;
    }

    public void setExportFolder(String exportFolder) {
        this.exportFolder = exportFolder;
    }

    public boolean getArchiveLogs() {
        return archiveLogs;
    }

    /**
     * Changing an archive flag after construction affects which phases DbService runs, but does
     * not rebuild the step list.
     */
    public void setArchiveLogs(boolean pArchiveLogs) {
        this.archiveLogs = pArchiveLogs;
    }

    public boolean getArchiveBundles() {
        return archiveBundles;
    }

    public void setArchiveBundles(boolean archiveBundles) {
        this.archiveBundles = archiveBundles;
    }

    public boolean getArchiveDocs() {
        return archiveDocs;
    }

    public void setArchiveDocs(boolean archiveDocs) {
        this.archiveDocs = archiveDocs;
    }

    public GregorianCalendar getDocsDateTo() {
        return docsDateTo;
    }

    public void setDocsDateTo(GregorianCalendar docsDateTo) {
        this.docsDateTo = docsDateTo;
    }

    public GregorianCalendar getBundlesDateTo() {
        return bundlesDateTo;
    }

    public void setBundlesDateTo(GregorianCalendar bundlesDateTo) {
        this.bundlesDateTo = bundlesDateTo;
    }
}
