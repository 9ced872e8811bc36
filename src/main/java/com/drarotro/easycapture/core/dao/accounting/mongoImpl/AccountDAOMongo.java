package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jongo.Find;
import org.jongo.MongoCursor;

/**
 * Mongo-backed store of the chart of accounts in ACCOUNTS_COLLECTION. Buyer ids are stored and
 * queried as strings. A personal account keeps its general number in accountNumber and its own
 * number in personalAccountNumber; the other accounts have no personalAccountNumber.
 */
public class AccountDAOMongo extends GenericMongoDAO<Account> implements AccountDAO {

    /**
     * Values of the field argument of the autocomplete: the account numbers, or the label.
     */
    private static final int FIELD_NUMBER = 1;
    private static final int FIELD_LABEL = 2;

    @Inject
    public AccountDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(Account.class, database, "ACCOUNTS_COLLECTION");
        createCollectionIndex("buyerID", 1, "BuyerID");
        createCollectionIndex("accountNumber", 1, "AccountNumber");
    }

    /**
     * Personal accounts are left out, as they share their general number. With modifyOrder, an
     * active account comes before an inactive one of the same number.
     */
    @Override
    public Account getAccountByAccountNumber(String accountNumber, String buyerID, boolean modifyOrder) {
        Find find = getCollection().find("{buyerID: #, accountNumber: #, personalAccountNumber: {$exists: false}}", buyerID, accountNumber);
        return first(find, modifyOrder);
    }

    @Override
    public PersonalAccount getPersonalAccountByAccountNumber(String accountNumber, String personalNumber, String buyerID, boolean modifyOrder) {
        Find find = getCollection().find("{buyerID: #, accountNumber: #, personalAccountNumber: #}", buyerID, accountNumber, personalNumber);
        Account account = first(find, modifyOrder);
        return account instanceof PersonalAccount ? (PersonalAccount) account : null;
    }

    /**
     * The status sorts ACTIVE before STANDBY.
     */
    private Account first(Find find, boolean modifyOrder) {
        if (modifyOrder) {
            find.sort("{status: 1}");
        }
        MongoCursor<Account> accounts = find.limit(1).as(Account.class);
        return accounts.hasNext() ? accounts.next() : null;
    }

    @Override
    public int deleteAccountsByBuyerID(String buyerID) {
        return getCollection().remove("{buyerID: #}", buyerID).getN();
    }

    @Override
    public Iterable<Account> getAccountsByBuyerID(String buyerID) {
        return getCollection().find("{buyerID: #}", buyerID).sort("{accountNumber: 1}").as(Account.class);
    }

    /**
     * A null or empty type gives the accounts of every type.
     */
    @Override
    public Iterable<Account> getAccountsByBuyerID(String buyerID, String accountNumberType) {
        return getAccountsByBuyerID(buyerID, accountNumberType, -1, -1);
    }

    /**
     * A negative limit or page disables paging. For example, limit 20 with page 2 skips 40 and
     * returns items 41-60. A limit of 0 means no limit in MongoDB.
     */
    @Override
    public Iterable<Account> getAccountsByBuyerID(String buyerID, String accountNumberType, int limit, int page) {
        return find(buyerID, accountNumberType, null, null, null, limit, page).as(Account.class);
    }

    /**
     * The text is searched in the account number, the personal account number and the label,
     * ignoring case.
     */
    @Override
    public Iterable<Account> getAccountsByAutocomplete(String buyerID, String searchValue, int maxResults, Autocomplete.SearchMode searchMode,
            String accountNumberType, int page) {
        return find(buyerID, accountNumberType, new String[] { "accountNumber", "personalAccountNumber", "label" }, searchMode, searchValue,
                maxResults, page).as(Account.class);
    }

    /**
     * field 1 searches the account numbers, 2 the label, any other value both.
     */
    @Override
    public Iterable<Account> getAccountsByAutocomplete(String buyerID, String accountNumberType, int field, Autocomplete.SearchMode searchMode,
            String searchValue) {
        String[] fields;
        if (field == FIELD_NUMBER) {
            fields = new String[] { "accountNumber", "personalAccountNumber" };
        } else if (field == FIELD_LABEL) {
            fields = new String[] { "label" };
        } else {
            fields = new String[] { "accountNumber", "personalAccountNumber", "label" };
        }
        return find(buyerID, accountNumberType, fields, searchMode, searchValue, -1, -1).as(Account.class);
    }

    /**
     * With no text every account of the type matches.
     */
    @Override
    public Iterable<Account> getAccountsByAutocomplete(String buyerID, String accountNumberType, int field, Autocomplete.SearchMode searchMode) {
        return getAccountsByAutocomplete(buyerID, accountNumberType, field, searchMode, "");
    }

    /**
     * The buyer's accounts of the type (every type when null or empty), sorted by number. When
     * fields are given, one of them must match the text: START_WITH matches the start of a value,
     * CONTAIN any part, ignoring case. The text is quoted, so regex characters in it match
     * literally.
     */
    private Find find(String buyerID, String accountNumberType, String[] fields, Autocomplete.SearchMode searchMode, String searchValue,
            int limit, int page) {
        List<String> andConditions = new ArrayList<>();
        List<Object> parameters = new ArrayList<>();
        andConditions.add("{buyerID: #}");
        parameters.add(buyerID);
        if (accountNumberType != null && !accountNumberType.isEmpty()) {
            andConditions.add("{type: #}");
            parameters.add(accountNumberType);
        }
        if (fields != null) {
            if (searchMode == null) {
                throw new DaoDatabaseException("SearchMode parameter is null");
            }
            String text = searchValue != null && !searchValue.isEmpty() ? Pattern.quote(searchValue) : "";
            String regex = (searchMode == Autocomplete.SearchMode.START_WITH ? "^" : ".*") + text + ".*";
            List<String> orConditions = new ArrayList<>();
            for (String field : fields) {
                orConditions.add("{" + field + ": {$regex: #, $options: \"i\"}}");
                parameters.add(regex);
            }
            andConditions.add("{$or: [" + String.join(",", orConditions) + "]}");
        }
        Find find = getCollection().find("{$and: [" + String.join(",", andConditions) + "]}", parameters.toArray()).sort("{accountNumber: 1}");
        if (limit >= 0 && page >= 0) {
            find.limit(limit);
            find.skip(page * limit);
        }
        return find;
    }

    @Override
    public int updateAccountStatusByPersonalNumber(String personalNumber, Account.STATUS_ACCOUNT status) {
        return getCollection().update("{personalAccountNumber: #}", personalNumber).multi().with("{$set: {status: #}}", status.name()).getN();
    }

    /**
     * The type field is compared with the simple class name, over the accounts of every buyer.
     */
    @Override
    public <T> Iterable<T> getByType(Class<T> type) {
        return getCollection().find("{type: #}", type.getSimpleName()).as(type);
    }

    @Override
    public int removeInactive() {
        return getCollection().remove("{status: #}", Account.STATUS_ACCOUNT.STANDBY.name()).getN();
    }

    /**
     * With a null or empty list, $nin [] matches every document, so every account is removed.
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
