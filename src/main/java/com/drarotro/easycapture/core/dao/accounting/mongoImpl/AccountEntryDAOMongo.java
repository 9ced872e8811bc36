/*
 * Stores accounting entries in the ACCOUNT_ENTRIES Mongo collection through Jongo queries whose #
 * placeholders are bound, in order, to the arguments that follow. An empty-string bundleID marks
 * an entry not yet placed in a bundle, and export false marks an entry not yet exported. Counting
 * per buyer and account renumbering act only on unexported entries, and deletion by document acts
 * only on unbundled ones. removeOrphan is handed a bundle DAO so it can check whether each
 * exported entry's bundle still exists.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.bson.types.ObjectId;
import org.jongo.MongoCursor;

public class AccountEntryDAOMongo extends GenericMongoDAO<AccountEntry> implements AccountEntryDAO {
    @Inject
    public AccountEntryDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountEntry.class, database, "ACCOUNT_ENTRIES");
        // Ascending indexes built at construction back the lookups by documentBeanId, buyerID and
        // date used below.
        createCollectionIndex("documentBeanId", 1, "DocumentBeanId");
        createCollectionIndex("buyerID", 1, "BuyerID");
        createCollectionIndex("date", 1, "Date");
    }

    @Override
    public Iterable<AccountEntry> getAccountEntriesWithoutBundle(String buyerID) {
        // Only entries whose bundleID is exactly "" match, because Mongo does not treat a missing
        // or null field as equal to "". Results come oldest date first.
        return getCollection().find("{buyerID : #, bundleID :\"\"}", buyerID).sort("{date: 1}").as(AccountEntry.class);
    }

    @Override
    public AccountEntry getLastFromDocumentBean(String pDocumentBean) {
        // A descending date sort with limit 1 gives the entry with the latest date for the
        // document, or null when there is none.
        MongoCursor<AccountEntry> accountEntries = getCollection().find("{documentBeanId : #}", pDocumentBean).sort("{date: -1}").limit(1).as(AccountEntry.class);
        if (accountEntries != null && accountEntries.hasNext())
            return accountEntries.next();
        return null;
    }

    @Override
    public Iterable<AccountEntry> getAlreadyModifiedEntry(AccountEntry pAccountEntry) {
        // The $or always matches entries whose source is this entry's id. When this entry is
        // itself a modification, it also matches its siblings with the same source and the source
        // entry itself. For example, entry "a1" with source "s0" binds "a1", "s0" and
        // ObjectId("s0").
        List<String> orCondition = new ArrayList<>();
        List<Object> parameters = new ArrayList<>();
        orCondition.add("{accountEntrySourceIfModified : #}");
        parameters.add(String.valueOf(pAccountEntry.getId()));
        // A source that is not a valid ObjectId hex string makes the ObjectId constructor throw
        // IllegalArgumentException.
        if (pAccountEntry.getAccountEntrySourceIfModified() != null && !pAccountEntry.getAccountEntrySourceIfModified().isEmpty()) {
            orCondition.add("{accountEntrySourceIfModified : #}");
            parameters.add(pAccountEntry.getAccountEntrySourceIfModified());
            orCondition.add("{_id : #}");
            parameters.add(new ObjectId(pAccountEntry.getAccountEntrySourceIfModified()));
        }
        // The list of conditions and the list of parameters must stay in step, since the #
        // placeholders are bound by position. The export false clause applies to every branch of
        // the $or.
        String request = "{$or: [" + StringUtils.join(orCondition, ',') + "],export : false}";
        return getCollection().find(request, parameters.toArray()).as(AccountEntry.class);
    }

    @Override
    public Iterable<FinancialPeriod> getAllFinancialPeriodExist(String buyerID) {
        // Returns each distinct financialPeriod value among the buyer's entries once, mapped to
        // FinancialPeriod.
        return getCollection().distinct("financialPeriod").query("{buyerID : #}", buyerID).as(FinancialPeriod.class);
    }

    @Override
    public Iterable<AccountEntry> getByIDs(List<String> pIDs) {
        // A null list gives null rather than an empty result. Any id that is not a valid ObjectId
        // hex string throws while mapping.
        if (pIDs != null) {
            List<ObjectId> ids =  pIDs.stream().map(ObjectId::new).collect(Collectors.toList());
            String queryOr = "{_id : { $in : #}}";
            return getCollection().find(queryOr, ids).as(AccountEntry.class);
        }
        return null;
    }

    @Override
    public Iterable<Ledger> getAllLedgerExist(String buyerID) {
        return getCollection().distinct("ledger").query("{buyerID : #}", buyerID).as(Ledger.class);
    }

    @Override
    public boolean removeMultiple(List<String> pIDs) {
        if (pIDs != null) {
            List<ObjectId> ids =  pIDs.stream().map(ObjectId::new).collect(Collectors.toList());
            String queryOr = "{_id : { $in : #}}";
            // Returns true when at least one entry was deleted, and false for a null list or when
            // no id matched.
            return getCollection().remove(queryOr, ids).getN() > 0;
        }
        return false;
    }

    @Override
    public void deleteCurrentAccountEntryByDocumentBean(String pDocumentBean) {
        // Bundled entries of the document are kept, and only those whose bundleID is "" are
        // deleted.
        getCollection().remove("{ $and : [{\"documentBeanId\" : #},{\"bundleID\" : \"\"}]}", pDocumentBean);
    }

    @Override
    public long getNbUnexportedEntriesFromBuyer(ObjectId buyerID) {
        // buyerID is stored as a string, so the ObjectId is compared by its hex string form.
        return getCollection().count("{buyerID: #, export: false}", buyerID.toString());
    }

    @Override
    public Iterable<DBCount> getNbUnExportedEntries() {
        // Groups unexported entries by buyerID and counts them. The projection drops _id so each
        // row maps onto DBCount's id and nbCount, so a buyer with 3 unexported entries yields {id:
        // buyer, nbCount: 3}.
        return getCollection().aggregate("{\"$match\": {export: false} }")
                .and("{\"$group\" : {_id:\"$buyerID\", id: {$first: '$buyerID' },nbCount:{$sum:1}}}")
                .and("{\"$project\": {_id:0, id: 1, nbCount: 1}}").as(DBCount.class);
    }

    @Override
    public int updateAccount(Account pOldAccount, Account pNewAccount) {
        // If either account is null, nothing is updated and 0 is returned.
        if (pNewAccount != null && pOldAccount != null) {
            // Matches unexported entries of the old account's buyer that have a line with the old
            // number. The positional $ in the update rewrites only the first matching line of each
            // entry.
            String find = "{  \"export\": false,\"buyerID\": #,\"lineAccountEntries.accountNumber\": #}";
            String oldAccountNumber;
            // A personal account is matched by its personal number, and any other account by its
            // account number.
            if (pOldAccount instanceof PersonalAccount)
                oldAccountNumber = String.valueOf(((PersonalAccount) pOldAccount).getPersonalAccountNumber());
            else
                oldAccountNumber = String.valueOf(pOldAccount.getAccountNumber());
            String with = "{ $set: { \"lineAccountEntries.$.accountNumber\": #, \"lineAccountEntries.$.genericAccountNumber\": #}}";
            String newAccountNumber;
            String newGenericAccountNumber;
            // For a personal account, the line takes the personal number and the generic number
            // becomes the account number. For any other account, the generic number is cleared to
            // "".
            if (pNewAccount instanceof PersonalAccount) {
                newAccountNumber = String.valueOf(((PersonalAccount) pNewAccount).getPersonalAccountNumber());
                newGenericAccountNumber = String.valueOf(pNewAccount.getAccountNumber());
            } else {
                newAccountNumber = String.valueOf(pNewAccount.getAccountNumber());
                newGenericAccountNumber = "";
            }

            // multi applies the change to every matching entry, and getN reports how many entries
            // were updated.
            return getCollection().update(find, String.valueOf(pOldAccount.getBuyerID()), oldAccountNumber).multi()
                    .with(with, newAccountNumber, newGenericAccountNumber).getN();
        }
        return 0;
    }

    @Override
    public int removeOrphan(List<String> pBuyersID, AccountEntryBundleDAO pAccountEntryBundleDAO) {
        // Every entry in the collection is loaded and checked one by one, and pBuyersID must not
        // be null. An entry is deleted when its buyer is not listed, or when it is exported and
        // its bundle lookup returns null. Unexported entries of listed buyers are always kept.
        Integer i = 0;
        Iterable<AccountEntry> accountEntries = getCollection().find().as(AccountEntry.class);
        for (AccountEntry accountEntry : accountEntries) {
            boolean remove = false;
            if (!pBuyersID.contains(accountEntry.getBuyerID())){
                remove = true;
            }
            if (!remove && accountEntry.isExport()){
                AccountEntryBundle bundle = pAccountEntryBundleDAO.getByID(accountEntry.getBundleID());
                if (bundle == null){
                    remove = true;
                }
            }

            if (remove) {
                delete(accountEntry.getId());
                i++;
            }
        }
        return i;
    }

}
