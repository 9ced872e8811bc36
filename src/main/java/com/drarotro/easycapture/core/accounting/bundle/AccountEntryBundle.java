/*
 * Groups a buyer's account entries for one ledger and financial period, along with their export
 * state and dates, stored in MongoDB through Jongo. Entries are appended with addAccountEntry,
 * merged by id with updateAccountEntry, and removed by entry id or document bean id, each removal
 * swapping in a filtered copy. hasSameContext decides whether an entry fits this bundle.
 * getListAccountEntries creates the list on first need and so never returns null.
 */
package com.drarotro.easycapture.core.accounting.bundle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class AccountEntryBundle {

    public enum STATE {WAITING, EXPORTED, EMPTY, EXPORT_FAILED}

    /**
     * Jongo maps this field to the document's _id, stored as an ObjectId while Java sees a String.
     */
    @MongoObjectId
    @MongoId
    private String id;
    private String buyerID;

    private Date dateExport;
    private Date dateCreation;
    private STATE state;
    private boolean alreadyExport;

    private List<AccountEntry> listAccountEntries;
    private String accountEntryBundleSourceIfModified;

    private FinancialPeriod financialPeriod;
    private Ledger ledger;


    /**
     * The id is read from "Id", not from the field name. A missing alreadyExport reads as false.
     */
    @JsonCreator
    public AccountEntryBundle(@JsonProperty("Id") String id, @JsonProperty("buyerID") String buyerID, @JsonProperty("dateExport") Date dateExport, @JsonProperty("dateCreation") Date dateCreation, @JsonProperty("state") STATE state, @JsonProperty("listAccountEntries") List<AccountEntry> listAccountEntries, @JsonProperty("accountEntryBundleSourceIfModified") String accountEntryBundleSourceIfModified, @JsonProperty("financialPeriod") FinancialPeriod financialPeriod, @JsonProperty("alreadyExport") boolean alreadyExport, @JsonProperty("ledger") Ledger ledger) {
        this.id = id;
        this.buyerID = buyerID;
        this.dateExport = dateExport;
        this.dateCreation = dateCreation;
        this.state = state;
        this.alreadyExport = alreadyExport;
        this.listAccountEntries = listAccountEntries;
        this.accountEntryBundleSourceIfModified = accountEntryBundleSourceIfModified;
        this.financialPeriod = financialPeriod;
        this.ledger = ledger;
    }

    /**
     * Finds the first stored entry with the same id and overwrites it in place: its
     * source-if-modified becomes the incoming id, its lines, financial period and ledger are taken
     * from the incoming entry, and its date is reset to now. Other fields stay as they were and
     * the incoming object is not stored. With no match the incoming entry is appended. The loop
     * goes through getListAccountEntries, which creates the list if null, so the later add never
     * meets a null list.
     */
    public void updateAccountEntry(AccountEntry accountEntry) {
        for (AccountEntry oldAccountEntry : getListAccountEntries()) {
            if (oldAccountEntry.getId().equals(accountEntry.getId())) {
                oldAccountEntry.setAccountEntrySourceIfModified(accountEntry.getId());
                oldAccountEntry.setLineAccountEntries(accountEntry.getLineAccountEntries());
                oldAccountEntry.setDate(Calendar.getInstance().getTime());
                oldAccountEntry.setFinancialPeriod(accountEntry.getFinancialPeriod());
                oldAccountEntry.setLedger(accountEntry.getLedger());
                return;
            }
        }
        listAccountEntries.add(accountEntry);
    }

    /**
     * True only when the entry and both its ledger and financial period are non-null and match
     * this bundle's by isEqualsValues. The entry's values are the receivers, so the bundle's own
     * ledger or period is passed as the argument even when null.
     */
    public boolean hasSameContext(AccountEntry accountEntry) {
        return accountEntry != null && isSameLedger(accountEntry.getLedger()) && isSameFinancialPeriod(accountEntry.getFinancialPeriod());
    }

    private boolean isSameLedger(Ledger pLedger) {
        return pLedger != null && pLedger.isEqualsValues(ledger);
    }

    private boolean isSameFinancialPeriod(FinancialPeriod pFinancialPeriod) {
        return pFinancialPeriod != null && pFinancialPeriod.isEqualsValues(financialPeriod);
    }

    public String getAccountEntryBundleSourceIfModified() {
        return accountEntryBundleSourceIfModified;
    }

    public void setAccountEntryBundleSourceIfModified(String pAccountEntryBundleSourceIfModified) {
        accountEntryBundleSourceIfModified = pAccountEntryBundleSourceIfModified;
    }

    /**
     * Builds a new list without entries whose id equals the argument and swaps it in, so lists
     * taken earlier from getListAccountEntries still hold the removed entries. Does nothing while
     * no list exists.
     */
    public void removeByIdInList(String idAccountEntry) {
        if (listAccountEntries != null)
            listAccountEntries = listAccountEntries.stream().filter(a -> !a.getId().equals(idAccountEntry)).collect(Collectors.toList());
    }

    /**
     * Same filter-and-replace as removeByIdInList, keyed on each entry's document bean id.
     */
    public void removeByDocumentBean(String pIDDocumentBean) {
        if (listAccountEntries != null)
            listAccountEntries = listAccountEntries.stream().filter(a -> !a.getDocumentBeanId().equals(pIDDocumentBean)).collect(Collectors.toList());

    }

    public Ledger getLedger() {
        return ledger;
    }

    public void setLedger(Ledger ledger) {
        this.ledger = ledger;
    }

    public FinancialPeriod getFinancialPeriod() {
        return financialPeriod;
    }

    public void setFinancialPeriod(FinancialPeriod financialPeriod) {
        this.financialPeriod = financialPeriod;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public Date getDateExport() {
        return dateExport;
    }

    public void setDateExport(Date dateExport) {
        this.dateExport = dateExport;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    /**
     * Creates and stores an empty list on first call, so callers can add to the returned list and
     * change this bundle directly.
     */
    public List<AccountEntry> getListAccountEntries() {
        if (listAccountEntries == null)
            listAccountEntries = new ArrayList<>();
        return listAccountEntries;
    }

    public void setListAccountEntries(List<AccountEntry> listAccountEntries) {
        this.listAccountEntries = listAccountEntries;
    }

    /**
     * Appends without checking for an entry with the same id; updateAccountEntry is the merging
     * path.
     */
    public void addAccountEntry(AccountEntry pAccountEntry) {
        if (listAccountEntries == null) {
            listAccountEntries = new ArrayList<>();
        }
        listAccountEntries.add(pAccountEntry);
    }

    public boolean getAlreadyExport() {
        return alreadyExport;
    }

    public void setAlreadyExport(boolean alreadyExport) {
        this.alreadyExport = alreadyExport;
    }


}
