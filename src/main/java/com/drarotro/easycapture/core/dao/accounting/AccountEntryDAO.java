package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * This interface contains all methods implemented to low level access
 * mechanisms for persistence {@link AccountEntry} type objects.
 *
 *
 *
 */

public interface AccountEntryDAO extends IGenericMongoDAO<AccountEntry> {

	/**
	 * Get all {@link AccountEntry} which doesn't have any bundle yet.
	 *
	 * @param buyerID : it's the reference to buyer.
	 * @return all {@link AccountEntry} which doesn't have any bundle yet.
	 */
	public Iterable<AccountEntry> getAccountEntriesWithoutBundle(String buyerID);

	/**
	 * This method gets the last {@link AccountEntry} created by document bean
	 * reference.
	 *
	 * @param documentID : the identification of document bean.
	 * @return the last {@link AccountEntry} for given document bean reference.
	 */
	public AccountEntry getLastFromDocumentBean(String documentID);

	/**
	 * This method gives a {@link AccountEntry} has already modified by an entry. In
	 * other words it gives all {@link AccountEntry} has the same line, account
	 * personal number, date, label, debit amount, credit amount account number.
	 *
	 * @param accountEntry : the original entry we wanted to test.
	 * @return all {@link AccountEntry} has already modified entry.
	 */
	public Iterable<AccountEntry> getAlreadyModifiedEntry(AccountEntry accountEntry);

	/**
	 * This method gives all financial period valid for accounts entries by Buyer
	 * ID.
	 *
	 * @param buyerID : the String buyerID to get the financial period.
	 * @return described above.
	 */
	public Iterable<FinancialPeriod> getAllFinancialPeriodExist(String buyerID);

	/**
	 * This method initialize all {@link AccountEntry} by theirs ids.
	 *
	 * @param accountingEntryIDs : is a list of ids for the AccountEntry to
	 *                           initialize.
	 * @return all {@link AccountEntry} by ids.
	 */
	public Iterable<AccountEntry> getByIDs(List<String> accountingEntryIDs);

	/**
	 * This method gives all ledgers valid for accounts entries by Buyer ID.
	 *
	 * @param buyerID : the String buyerID to get the ledgers.
	 * @return described above.
	 */
	public Iterable<Ledger> getAllLedgerExist(String buyerID);

	/**
	 * This method removes multiple {@link AccountEntry} from accounts entries bdd.
	 *
	 * @param accountEntryIDs : ids to remove.
	 * @return if the removal success.
	 */
	public boolean removeMultiple(List<String> accountEntryIDs);

	/**
	 * This method deletes all {@link AccountEntry} created by a document bean
	 * reference.
	 *
	 * @param documentID : the identification of document bean.
	 */
	public void deleteCurrentAccountEntryByDocumentBean(String documentID);

	/**
	 * This takes the buyer id as an ObjectId, while the other methods take String buyer ids, so
	 * callers holding a String must convert first. It returns one total for one buyer. The method
	 * below returns one DBCount per buyer instead.
	 */
	public long getNbUnexportedEntriesFromBuyer(ObjectId buyerID);

	/**
	 * Get the number of non exported entries by {@link Buyer}
	 * 
	 * @return the number of non exported entries by {@link Buyer}
	 * @see #getNbUnexportedEntriesFromBuyer(ObjectId)
	 */
	public Iterable<DBCount> getNbUnExportedEntries();

	/**
	 * This method replaces all occurrence for accounts personals numbers. if date
	 * of old accounts is greater than the date of new one.
	 *
	 * @param oldAccount the occurrence accounts personal number to replace.
	 * @param newAccount the new account for replacement.
	 */
	public int updateAccount(Account oldAccount, Account newAccount);

	/**
	 * Remove all the accounts entries which not referenced in the
	 * AccountEntryBundle collection
	 * 
	 * @param ids       an iterable container of all accounts entries
	 * @param bundleDAO the bundle dao
	 * 
	 * @return the number of removed accounts entries
	 */
	int removeOrphan(List<String> ids, AccountEntryBundleDAO bundleDAO);

}
