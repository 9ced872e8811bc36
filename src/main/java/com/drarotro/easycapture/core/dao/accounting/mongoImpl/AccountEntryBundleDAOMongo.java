package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.bson.types.ObjectId;
import org.jongo.Find;

/**
 * Mongo-backed store of account entry bundles in ACCOUNT_ENTRY_BUNDLES, each holding a copy of its
 * entries. Buyer ids are stored and queried as strings.
 */
public class AccountEntryBundleDAOMongo extends GenericMongoDAO<AccountEntryBundle> implements AccountEntryBundleDAO {

    @Inject
    public AccountEntryBundleDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountEntryBundle.class, database, "ACCOUNT_ENTRY_BUNDLES");
        createCollectionIndex("buyerID", 1, "BuyerID");
    }

    /**
     * A period matches on the calendar days of its start and end dates, in the default time zone,
     * and a ledger on its name, code, type and default flag, as the model compares them. A limit
     * or page that is not a number disables paging; page 2 with limit 20 returns bundles 41-60.
     */
    @Override
    public Iterable<AccountEntryBundle> getBuyerBundles(String buyerID, String limit, String page, FinancialPeriod financialPeriod, Ledger ledger,
            AccountEntryBundle.STATE state) {
        List<String> andConditions = new ArrayList<>();
        List<Object> parameters = new ArrayList<>();
        andConditions.add("{buyerID: #}");
        parameters.add(buyerID);
        if (financialPeriod != null) {
            andConditions.add("{\"financialPeriod.startDate\": {$gte: #, $lt: #}}");
            parameters.add(startOfDay(financialPeriod.getStartDate(), 0));
            parameters.add(startOfDay(financialPeriod.getStartDate(), 1));
            andConditions.add("{\"financialPeriod.endDate\": {$gte: #, $lt: #}}");
            parameters.add(startOfDay(financialPeriod.getEndDate(), 0));
            parameters.add(startOfDay(financialPeriod.getEndDate(), 1));
        }
        if (ledger != null) {
            andConditions.add("{\"ledger.name\": #, \"ledger.code\": #, \"ledger.ledgerType\": #, \"ledger.isDefault\": #}");
            parameters.add(ledger.getName());
            parameters.add(ledger.getCode());
            parameters.add(ledger.getLedgerType() != null ? ledger.getLedgerType().name() : null);
            parameters.add(ledger.getIsDefault());
        }
        if (state != null) {
            andConditions.add("{state: #}");
            parameters.add(state.name());
        }
        Find find = getCollection().find("{$and: [" + String.join(",", andConditions) + "]}", parameters.toArray()).sort("{dateCreation: -1}");
        try {
            int nbLimit = Integer.parseInt(limit);
            int nbPage = Integer.parseInt(page);
            if (nbLimit >= 0 && nbPage >= 0) {
                find.limit(nbLimit);
                find.skip(nbPage * nbLimit);
            }
        } catch (NumberFormatException e) {
            // no paging
        }
        return find.as(AccountEntryBundle.class);
    }

    /**
     * Midnight of the given date plus the given number of days, in the default time zone.
     */
    private Date startOfDay(Date date, int plusDays) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, plusDays);
        return calendar.getTime();
    }

    /**
     * The embedded entries keep their id as an ObjectId under _id.
     */
    @Override
    public void deleteNotExistingAccountEntryByID(String accountEntryID) {
        ObjectId id = new ObjectId(accountEntryID);
        getCollection().update("{\"listAccountEntries._id\": #}", id).multi().with("{$pull: {listAccountEntries: {_id: #}}}", id);
    }

    /**
     * Same numbers as the account entries get: a personal account puts its personal number in
     * accountNumber and its general number in genericAccountNumber; another account its number and
     * an empty generic number. Only the unexported entries of the buyer's bundles not exported yet
     * are changed, every line on the old number. Returns 0 if either account is null.
     */
    @Override
    public int updateAccount(Account pOldAccount, Account pNewAccount) {
        if (pNewAccount == null || pOldAccount == null) {
            return 0;
        }
        String oldAccountNumber = pOldAccount instanceof PersonalAccount ? ((PersonalAccount) pOldAccount).getPersonalAccountNumber() : pOldAccount.getAccountNumber();
        String newAccountNumber;
        String newGenericAccountNumber;
        if (pNewAccount instanceof PersonalAccount) {
            newAccountNumber = ((PersonalAccount) pNewAccount).getPersonalAccountNumber();
            newGenericAccountNumber = pNewAccount.getAccountNumber();
        } else {
            newAccountNumber = pNewAccount.getAccountNumber();
            newGenericAccountNumber = "";
        }
        Iterable<AccountEntryBundle> found = getCollection()
                .find("{buyerID: #, state: {$ne: #}, alreadyExport: false, \"listAccountEntries.lineAccountEntries.accountNumber\": #}",
                        pOldAccount.getBuyerID(), AccountEntryBundle.STATE.EXPORTED.name(), oldAccountNumber)
                .as(AccountEntryBundle.class);
        // Read them all before saving any
        List<AccountEntryBundle> bundles = Lists.newArrayList(found);
        int nbChanged = 0;
        for (AccountEntryBundle bundle : bundles) {
            boolean changed = false;
            for (AccountEntry accountEntry : bundle.getListAccountEntries()) {
                if (accountEntry.isExport() || accountEntry.getLineAccountEntries() == null) {
                    continue;
                }
                for (AccountEntryLine line : accountEntry.getLineAccountEntries()) {
                    if (oldAccountNumber != null && oldAccountNumber.equals(line.getAccountNumber())) {
                        line.setAccountNumber(newAccountNumber);
                        line.setGenericAccountNumber(newGenericAccountNumber);
                        changed = true;
                    }
                }
            }
            if (changed) {
                save(bundle);
                nbChanged++;
            }
        }
        return nbChanged;
    }

    /**
     * The calendar passed in is not changed.
     */
    @Override
    public int removeOlderThan(GregorianCalendar dateTo, String buyerID) {
        GregorianCalendar nextDay = (GregorianCalendar) dateTo.clone();
        nextDay.add(GregorianCalendar.DATE, 1);
        Date limitDate = startOfDay(nextDay.getTime(), 0);
        if (buyerID != null && !buyerID.isEmpty()) {
            return getCollection().remove("{state: #, dateExport: {$lt: #}, buyerID: #}", AccountEntryBundle.STATE.EXPORTED.name(), limitDate, buyerID).getN();
        }
        return getCollection().remove("{state: #, dateExport: {$lt: #}}", AccountEntryBundle.STATE.EXPORTED.name(), limitDate).getN();
    }

    /**
     * With a null or empty list, $nin [] matches every document, so every bundle is removed.
     */
    @Override
    public int removeOrphan(List<String> pBuyersID) {
        List<String> notInID = new ArrayList<>();
        if (pBuyersID != null && !pBuyersID.isEmpty()) {
            notInID = pBuyersID;
        }
        return getCollection().remove("{buyerID: {$nin: #}}", notInID).getN();
    }
}
