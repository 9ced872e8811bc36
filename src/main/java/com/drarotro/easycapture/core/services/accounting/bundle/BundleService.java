/*
 * Keeps a buyer's account entries grouped into bundles and carries those bundles through export
 * and deletion. getCurrentBundles builds unsaved WAITING bundles from entries that have no bundle
 * yet. export saves or splits a bundle and then passes it to the export service.
 * exportBundleSuccess and exportBundleFailed look the bundle up again by id and record the result
 * on it and on its entries. Both deleteAccountEntries overloads and deleteBundle remove entries,
 * shrink or delete the bundles that held them, and write a log entry for every stored change.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.accounting.export.AccountingExportService;
import com.drarotro.easycapture.core.services.accounting.export.ExportedBundle;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import play.Logger;

/**
 * The only state is the injected collaborators below, which are final and set once in the
 * constructor, so one instance can serve many calls.
 */
public class BundleService {
    private final AccountEntryBundleDAO bundleDAO;
    private final AccountEntryDAO accountEntryDAO;
    private final LogService logService;
    private final AccountingExportService accountingExportService;
    private final MessagesI18n messagesI18n;
    private final BuyerService buyerService;

    /**
     * Built by Guice injection; the parameter order differs from the assignment order, which has
     * no effect.
     */
    @Inject
    public BundleService(AccountEntryBundleDAO pBundleDAO,
                         AccountEntryDAO pAccountEntryDAO,
                         LogService pLogService,
                         AccountingExportService paccountingExportService,
                         BuyerService buyerService,
                         MessagesI18n pMessagesI18n) {
        bundleDAO = pBundleDAO;
        this.buyerService = buyerService;
        accountEntryDAO = pAccountEntryDAO;
        accountingExportService = paccountingExportService;
        logService = pLogService;
        messagesI18n = pMessagesI18n;
    }

    /**
     * Delete many accountEntry
     *
     * @param pAccountEntries The accountEntry to delete
     * @param pUser The user deleting
     * @return Is it ok ?
     */
    public boolean deleteAccountEntries(Iterable<AccountEntry> pAccountEntries, User pUser) throws OBException {
        // A null argument returns false without reaching the id-based overload.
        if (pAccountEntries == null) return false;
        List<String> ids = new ArrayList<>();
        // Only ids are kept, and the other overload reads each entry again from storage, so
        // unsaved changes on the passed objects are ignored. A List<AccountEntry> is not a
        // List<String>, so entry lists resolve to this overload.
        pAccountEntries.forEach(a -> ids.add(a.getId()));
        return deleteAccountEntries(ids, pUser);
    }

    /**
     * Mark the bundle as failed to export and flag all its entries as not exported
     *
     * @param bundleID id of the bundle
     * @param user The user exporting
     * @return If it succeed
     */
    public boolean exportBundleFailed(String bundleID, User  user) {
        // An unknown id returns false, and nothing is saved or logged.
        AccountEntryBundle bundle = bundleDAO.getByID(bundleID);
        if (bundle != null) {
            bundle.setState(AccountEntryBundle.STATE.EXPORT_FAILED);
            if (bundle.getListAccountEntries() != null) {
                // Each entry is flagged as not exported and saved one at a time before the bundle
                // itself is saved.
                bundle.getListAccountEntries().forEach(e -> {
                    e.setExport(false);
                    accountEntryDAO.save(e);
                });
            }
            bundleDAO.save(bundle);
            // user must be non-null, because its login goes into the log.
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.export.failed.bundle"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE, bundle.getId(), user.getLogin()));
            return true;
        }
        return false;
    }

    /**
     * Limit and page are passed to the DAO unchanged, as strings.
     */
    public Iterable<AccountEntryBundle> getBundles(String pBuyerID, String pLimit, String pPage, FinancialPeriod pFinancialPeriod, Ledger pLedger, AccountEntryBundle.STATE state) {
        return bundleDAO.getBuyerBundles(pBuyerID, pLimit, pPage, pFinancialPeriod, pLedger, state);
    }

    /**
     * Build the waiting bundles from the buyer's entries without bundle, grouped by financial period and ledger
     *
     * @param pBuyerID id of the buyer
     * @param pfinancial financial period to restrict to, null for all
     * @param pledger ledger to restrict to, null for all
     * @return The waiting bundles
     */
    public List<AccountEntryBundle> getCurrentBundles(String pBuyerID, FinancialPeriod pfinancial, Ledger pledger) {
        ArrayList<AccountEntryBundle> bundles = new ArrayList<>();
        // The unbundled entries are loaded once, and every candidate bundle below filters this
        // same list.
        ArrayList<AccountEntry> accountEntries = Lists.newArrayList(accountEntryDAO.getAccountEntriesWithoutBundle(pBuyerID));

        Buyer buyer = buyerService.getBuyerByID(pBuyerID);
        // With no buyer, no periods or ledgers, or no unbundled entries, the result is an empty
        // list.
        if (buyer != null && buyer.getFinancialPeriods() != null && buyer.getLedgers() != null && accountEntries.size() > 0) {
            // One candidate is built for each period and ledger pair that passes the optional
            // filters. With 2 periods, 3 ledgers and no filters, this loop tries 6 bundles.
            for (FinancialPeriod financialPeriod : buyer.getFinancialPeriods()) {
                if (pfinancial == null || financialPeriod.isEqualsValues(pfinancial)) {
                    for (Ledger ledger : buyer.getLedgers()) {
                        if (pledger == null || ledger.isEqualsValues(pledger)) {
                            AccountEntryBundle bundle = getBundleWithEntriesFiltered(accountEntries, ledger, financialPeriod, buyer);
                            if (bundle != null) {
                                bundles.add(bundle);
                            }
                        }
                    }
                }
            }

            // Next come candidates with a null ledger for each period, then with a null period for
            // each ledger, then one with both null. The 2×3 example reaches at most 6+2+3+1=12
            // bundles. Whether one entry can appear in several of them depends on
            // belongToLedgerAndFinancialPeriod.
            for (FinancialPeriod financialPeriod : buyer.getFinancialPeriods()) {
                if (pfinancial == null || financialPeriod.isEqualsValues(pfinancial)) {
                    AccountEntryBundle bundle = getBundleWithEntriesFiltered(accountEntries, null, financialPeriod, buyer);
                    if (bundle != null) {
                        bundles.add(bundle);
                    }
                }
            }
            for (Ledger ledger : buyer.getLedgers()) {
                if (pledger == null || ledger.isEqualsValues(pledger)) {
                    AccountEntryBundle bundle = getBundleWithEntriesFiltered(accountEntries, ledger, null, buyer);
                    if (bundle != null) {
                        bundles.add(bundle);
                    }
                }
            }
            AccountEntryBundle bundle = getBundleWithEntriesFiltered(accountEntries, null, null, buyer);
            if (bundle != null) bundles.add(bundle);
        }
        return bundles;
    }

    /**
     * Returns null when no entry matches, which is why callers add only non-null results.
     */
    private AccountEntryBundle getBundleWithEntriesFiltered(List<AccountEntry> accountEntries, Ledger ledger, FinancialPeriod financialPeriod, Buyer buyer) {
        List<AccountEntry> entryList = accountEntries.stream().filter(a -> a.belongToLedgerAndFinancialPeriod(ledger,financialPeriod, buyer.getLedgers(), buyer.getFinancialPeriods())).collect(Collectors.toList());
        if (entryList.size() > 0) {
            // The bundle is not saved and its id stays null. It is WAITING, not yet exported, and
            // carries the given period and ledger, which may be null.
            return new AccountEntryBundle(null, buyer.id, Calendar.getInstance().getTime(), new Date(), AccountEntryBundle.STATE.WAITING, entryList, null, financialPeriod, false, ledger);
        }
        return null;
    }

    /**
     * Export the entries contained in this bundle
     *
     * @param wsObject The bundle to export
     * @param user The user exporting
     * @param nbStartPieceNumber The first piece number to start from
     * @param fileName Generated file name is provided
     * @param extension Generated file ext is provided
     * @return The exported bundle
     * @throws OBException If an exception occur
     */
    public ExportedBundle export(AccountEntryBundle wsObject, User user, int nbStartPieceNumber, String fileName, String extension) throws OBException, IOException {
        // WAITING bundle: only entries flagged for export are kept, and any others are dropped
        // from this bundle object.
        if (wsObject.getState().equals(AccountEntryBundle.STATE.WAITING)) {
            wsObject.setListAccountEntries(wsObject.getListAccountEntries().stream().filter(AccountEntry::isExport).collect(Collectors.toList()));
            // Removes the kept entries from their stored bundles and from storage. The loop below
            // saves them again under this bundle's id. If any of them sits in an exported bundle,
            // OBException is thrown before this bundle is saved.
            deleteAccountEntries(wsObject.getListAccountEntries(), user);
            // A creation date that is already set is kept.
            if (wsObject.getDateCreation() == null) wsObject.setDateCreation(new Date());
            // The bundle is saved before the loop so the id copied onto each entry is the one read
            // after saving, and again afterwards so its entries carry that id too.
            bundleDAO.save(wsObject);

            for (AccountEntry accountEntry : wsObject.getListAccountEntries()) {
                accountEntry.setBundleID(wsObject.getId());
                accountEntryDAO.save(accountEntry);
            }
            bundleDAO.save(wsObject);
            // Logged as a bundle creation, since a WAITING bundle is stored here for the first
            // time.
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.create.bundle"), Log.ACTION.ADD, Log.TOPIC.ACCOUNT_BUNDLE, wsObject.getId(), user.getLogin()));
        } else if (wsObject.getState().equals(AccountEntryBundle.STATE.EXPORT_FAILED) && ! wsObject.getAlreadyExport() ) {
            ArrayList<AccountEntry> accountentriesToExport = new ArrayList<>();
            ArrayList<AccountEntry> accountentriesToRemoveFromBundle = new ArrayList<>();
            wsObject.getListAccountEntries().forEach(a -> {
                if (a.isExport()) {
                    accountentriesToExport.add(a);
                } else {
                    accountentriesToRemoveFromBundle.add(a);
                }
            });
            // Entries no longer flagged move to a new EXPORT_FAILED bundle with the same buyer,
            // creation date, source, period and ledger. For example, 5 entries with 3 flagged
            // leave 3 here and move 2.
            if (accountentriesToRemoveFromBundle.size() > 0) {
                AccountEntryBundle nonExportedBundle = new AccountEntryBundle(null, wsObject.getBuyerID(), null,
                        wsObject.getDateCreation(), AccountEntryBundle.STATE.EXPORT_FAILED,
                        accountentriesToRemoveFromBundle, wsObject.getAccountEntryBundleSourceIfModified(), wsObject.getFinancialPeriod(),
                        false, wsObject.getLedger());
                // Same save, relink, save order as the WAITING path, so each moved entry gets the
                // new bundle's id.
                bundleDAO.save(nonExportedBundle);
                for (AccountEntry accountEntry : accountentriesToRemoveFromBundle) {
                    accountEntry.setBundleID(nonExportedBundle.getId());
                    accountEntryDAO.save(accountEntry);
                }
                bundleDAO.save(nonExportedBundle);
            }
            // The shrunk entry list is saved, so the stored bundle no longer lists the moved entries.
            wsObject.setListAccountEntries(accountentriesToExport);
            // The original is saved again only after a split; otherwise its stored list already
            // matches.
            if (accountentriesToRemoveFromBundle.size() > 0) bundleDAO.save(wsObject);
        }
        // The export runs on the possibly reduced entry list, starting piece numbering at
        // nbStartPieceNumber.
        return accountingExportService.export(wsObject, nbStartPieceNumber, fileName, extension);
    }

    /**
     * Update the bundle that succeeded being exported, setting it to exported
     *
     * @param bundleID id of the bundle
     * @param user The user exporting
     * @return If it succeed
     */
    public boolean exportBundleSuccess(String bundleID, User  user) {
        // An unknown id returns false. Otherwise the bundle is marked EXPORTED and alreadyExport,
        // which the delete methods later check to refuse changes.
        AccountEntryBundle bundle = bundleDAO.getByID(bundleID);
        if (bundle != null) {
            bundle.setDateExport(Calendar.getInstance().getTime());
            bundle.setState(AccountEntryBundle.STATE.EXPORTED);
            bundle.setAlreadyExport(true);
            // Here the bundle is saved before its entries are flagged, the reverse of
            // exportBundleFailed.
            bundleDAO.save(bundle);
            if (bundle.getListAccountEntries() != null) {
                bundle.getListAccountEntries().forEach(e -> {
                    e.setExport(true);
                    accountEntryDAO.save(e);
                });
            }
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.export.bundle"), Log.ACTION.EXPORT, Log.TOPIC.ACCOUNT_BUNDLE, bundle.getId(), user.getLogin()));
            return true;
        }
        return false;
    }

    /**
     * Entries are deleted by id. Their bundles are shrunk, saved, or deleted when emptied, and
     * each step is logged. The result is true for any non-null list.
     */
    public boolean deleteAccountEntries(List<String> pAccountEntries, User pUser) throws OBException {
        if (pAccountEntries == null) return false;
        // Caches each bundle that has been loaded, so several entries of one bundle change the
        // same object and it is saved once.
        List<AccountEntryBundle> bundles = new ArrayList<>();
        for (String accountEntryID : pAccountEntries) {
            AccountEntry accountEntry = accountEntryDAO.getByID(accountEntryID);
            if (accountEntry != null) {
                AccountEntryBundle bundle = null;
                // An entry with no bundle id skips the bundle handling but is still removed below.
                if (accountEntry.getBundleID() != null && !accountEntry.getBundleID().isEmpty()) {
                    for (AccountEntryBundle b : bundles) {
                        if (b.getId().equals(accountEntry.getBundleID())) {
                            bundle = b;
                            break;
                        }
                    }
                    if (bundle == null) {
                        bundle = bundleDAO.getByID(accountEntry.getBundleID());
                        if (bundle != null) bundles.add(bundle);
                    }
                    if (bundle != null) {
                        // Removing an entry from an exported bundle throws. By then, removals made
                        // for earlier ids exist only in memory, and no bundle has been saved or
                        // entry removed, but deleteNotExistingAccountEntryByID may already have
                        // run for earlier missing ids.
                        if (bundle.getState() != AccountEntryBundle.STATE.EXPORTED && !bundle.getAlreadyExport()) {
                            bundle.removeByIdInList(accountEntry.getId());
                        } else {
                            throw new OBException("Can not delete an entry from exported bundle");
                        }
                    }
                }
            } else {
                // An id with no stored entry is passed to the bundle DAO so bundles can drop that
                // id.
                bundleDAO.deleteNotExistingAccountEntryByID(accountEntryID);
            }
        }
        for (AccountEntryBundle bun : bundles) {
            // A bundle left with no entries is deleted; otherwise its shrunk list is saved.
            if (bun.getListAccountEntries().size() <= 0) {
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.bundle"), Log.ACTION.DELETE, Log.TOPIC.ACCOUNT_BUNDLE, bun.getId(), pUser.getLogin()));
                bundleDAO.delete(bun.getId());
            } else {
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.update.bundle"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE, bun.getId(), pUser.getLogin()));
                bundleDAO.save(bun);
            }
        }

        // Per-entry delete logs are written only when removeMultiple reports success, yet the
        // method still returns true.
        if (accountEntryDAO.removeMultiple(pAccountEntries)) {
            for (String id : pAccountEntries) {
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.accountentry"), Log.ACTION.DELETE, Log.TOPIC.ACCOUNT_ENTRY, id, pUser.getLogin()));
            }
        }
        return true;
    }

    /**
     * Delete a bundle
     *
     * @param pBundle The bundle to delete
     * @param pUser The user deleting
     * @return Is it ok ?
     */
    public boolean deleteBundle(AccountEntryBundle pBundle, User pUser) {
        // Null, EXPORTED or already-exported bundles are refused with false, and nothing is
        // changed.
        if (pBundle == null || pBundle.getState().equals(AccountEntryBundle.STATE.EXPORTED) || pBundle.getAlreadyExport()) return false;
        if (pBundle.getListAccountEntries() != null && pBundle.getListAccountEntries().size() > 0) {
            try {
                // This call may already delete and log the bundle once all its entries are gone.
                // The delete below then removes nothing and logs nothing.
                deleteAccountEntries(pBundle.getListAccountEntries(), pUser);
            } catch (OBException e) {
                // A failure to delete entries is logged, and the bundle is kept for its entries.
                Logger.warn("Cannot delete account entries. May be some of them are still existing", e);
                return false;
            }
        }
        // The delete log is written only when the DAO reports a deletion. True is returned either
        // way once the entries are handled.
        if (bundleDAO.delete(pBundle.getId()))
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.bundle"), Log.ACTION.DELETE, Log.TOPIC.ACCOUNT_BUNDLE, pBundle.getId(), pUser.getLogin()));
        return true;
    }
}
