package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * This interface contains all methods implemented to low level access
 * mechanisms for persistence {@link AccountEntryBundle} type objects.
 *
 */
public interface AccountEntryBundleDAO extends IGenericMongoDAO<AccountEntryBundle> {

	/**
	 * This method gives the stored bundles of a buyer, the latest created first.
	 *
	 * @param buyerID         : it's the reference to buyer.
	 * @param limit           : the number max of bundles returned, all when null or empty.
	 * @param page            : index of the page of limit bundles to get, from 0.
	 * @param financialPeriod : only the bundles of this period when not null.
	 * @param ledger          : only the bundles of this ledger when not null.
	 * @param state           : only the bundles in this state when not null.
	 * @return the bundles matching.
	 */
	public Iterable<AccountEntryBundle> getBuyerBundles(String buyerID, String limit, String page, FinancialPeriod financialPeriod,
			Ledger ledger, AccountEntryBundle.STATE state);

	/**
	 * This method removes an account entry from every bundle that holds it.
	 *
	 * @param accountEntryID : the id of the account entry.
	 */
	public void deleteNotExistingAccountEntryByID(String accountEntryID);

	/**
	 * This method replaces the old account by the new one on the lines of the
	 * entries held by the bundles not exported yet.
	 *
	 * @param oldAccount the account to replace.
	 * @param newAccount the new account for replacement.
	 * @return the number of bundles changed.
	 */
	public int updateAccount(Account oldAccount, Account newAccount);

	/**
	 * Remove the exported bundles exported up to the given day included
	 *
	 * @param dateTo  the last day of export of the removed bundles
	 * @param buyerID only the bundles of this buyer when not null or empty
	 *
	 * @return the number of removed bundles
	 */
	int removeOlderThan(GregorianCalendar dateTo, String buyerID);

	/**
	 * Remove all the bundles whose buyer is not in the given list
	 *
	 * @param buyerIDs the ids of the existing buyers
	 *
	 * @return the number of removed bundles
	 */
	int removeOrphan(List<String> buyerIDs);
}
