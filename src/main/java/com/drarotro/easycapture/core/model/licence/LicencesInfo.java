package com.drarotro.easycapture.core.model.licence;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * The licences of the application (collection "LicencesInfo") and the number of documents
 * counted against them.
 */
public class LicencesInfo {

    /**
     * Jongo maps this string to the MongoDB ObjectId "_id".
     */
    @MongoObjectId
    @MongoId
    private String id;

    /**
     * Date dd/MM/yyyy the licences were first activated.
     */
    private String activationDate;

    private String uidComputer;

    private List<LicenceInfo> listLicences;

    /**
     * Number of documents counted.
     */
    private int finalCountDown;

    private Date lastUpDate;

    /**
     * Used by Jongo to read the stored licences.
     */
    private LicencesInfo() {
        listLicences = new ArrayList<>();
    }

    /**
     * New licences, holding no licence yet.
     *
     * @param activationDate date dd/MM/yyyy
     */
    public LicencesInfo(String activationDate) {
        this();
        this.activationDate = activationDate;
        this.finalCountDown = 0;
        this.lastUpDate = new Date();
    }

    /**
     * The record is consistent: a valid activation date, a count that is not negative, a date of
     * last update, and a key for each of its licences.
     */
    public boolean checkIsValid() {
        return LicenceInfo.parseDate(activationDate) != null
                && finalCountDown >= 0
                && lastUpDate != null
                && listLicences != null
                && listLicences.stream().allMatch(l -> l != null && l.getActivationKey() != null && !l.getActivationKey().trim().isEmpty());
    }

    /**
     * @return true if one of the licences is valid today
     */
    public boolean hasOneLicenceValid() {
        Date today = new Date();
        return listLicences != null && listLicences.stream().anyMatch(l -> l.checkIsValid(today));
    }

    /**
     * @return the number of consoles allowed by the licences valid today
     */
    public int getMaxConsole() {
        Date today = new Date();
        return listLicences == null ? 0 : listLicences.stream().filter(l -> l.checkIsValid(today)).mapToInt(LicenceInfo::getMaxConsole).sum();
    }

    /**
     * @return the number of documents allowed by the licences valid today
     */
    public int getMaxDocumentPerYear() {
        Date today = new Date();
        return listLicences == null ? 0 : listLicences.stream().filter(l -> l.checkIsValid(today)).mapToInt(LicenceInfo::getMaxDocumentPerYear).sum();
    }

    /**
     * Counts one more document if the licences valid today allow it.
     *
     * @return true if the document was counted
     */
    public boolean increaseNbDoc() {
        if (finalCountDown < getMaxDocumentPerYear()) {
            finalCountDown++;
            lastUpDate = new Date();
            return true;
        }
        return false;
    }

    /**
     * Brings the count and the date of last update to the given values.
     */
    public void doManualUpdate(int finalCountDown, Date lastUpdate) {
        this.finalCountDown = finalCountDown;
        this.lastUpDate = lastUpdate;
    }

    public void add(LicenceInfo licenceInfo) {
        listLicences.add(licenceInfo);
    }

    public void removeLicences(List<LicenceInfo> licences) {
        listLicences.removeAll(licences);
    }

    public String getId() {
        return id;
    }

    public void setUidComputer(String uidComputer) {
        this.uidComputer = uidComputer;
    }

    public List<LicenceInfo> getListLicences() {
        return listLicences;
    }

    public int getFinalCountDown() {
        return finalCountDown;
    }

    public Date getLastUpDate() {
        return lastUpDate;
    }
}
