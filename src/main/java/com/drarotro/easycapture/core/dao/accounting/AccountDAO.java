package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;

import java.util.List;

/**
 * This interface contains all methods implemented to low level access
 * mechanisms for persistence {@link Account} type objects.
 *
 *
 *
 */

public interface AccountDAO extends IGenericMongoDAO<Account> {

	/**
	 * This method gives an {@link Account} in function of buyerID and the account
	 * number.
	 *
	 * @param accountNumber : the number of the account.
	 * @param buyerID       : it's the reference to buyer.
	 * @return an {@link Account} has the same buyerID and the same account number.
	 */
	public Account getAccountByAccountNumber(final String accountNumber, final String buyerID, boolean modifyOrder);

	/**
	 * This method gives an {@link PersonalAccount} in function of String
	 * personalNumber and buyerID and the account number.
	 *
	 * @param accountNumber : the number of the account.
	 * @param buyerID       : it's the reference to buyer.
	 * @return an {@link PersonalAccount} has the same String personalNumber and the
	 *         same buyerID and the same account number.
	 */
	public PersonalAccount getPersonalAccountByAccountNumber(String accountNumber, String personalNumber, String buyerID,
			boolean modifyOrder);

	/**
	 * This function deletes all the {@link Account} of a certain buyer.
	 *
	 * @param buyerID : it's the reference to buyer.
	 * @return the number of deleted accounts.
	 */
	public int deleteAccountsByBuyerID(final String buyerID);

	/**
	 * This method gives all {@link Account} in function of buyerID.
	 *
	 * @param buyerID : it's the reference to buyer.
	 * @return all {@link Account} correspondent to given buyerID.
	 */
	public Iterable<Account> getAccountsByBuyerID(final String buyerID);

	/**
	 * This method gives all {@link Account} in function of buyerID and type
	 * account.
	 *
	 * @param buyerID           : it's the reference to buyer.
	 * @param accountNumberType : the type of an accounts we need to get.
	 * @return all {@link Account} correspondent to given buyerID and type account.
	 */
	public Iterable<Account> getAccountsByBuyerID(final String buyerID, final String accountNumberType);

	/**
	 * This method gives all {@link Account} in function of buyerID and type
	 * account.
	 *
	 * @param buyerID           : it's the reference to buyer.
	 * @param accountNumberType : the type of an accounts we need to get.
	 * @param limit             : the number max of elements returned.
	 * @param page              : index of the page of limit elements to get, from 0
	 * @return all {@link Account} correspondent to given buyerID and type account.
	 */
	public Iterable<Account> getAccountsByBuyerID(final String buyerID, final String accountNumberType, int limit,
			int page);

	/**
	 * This method gives all {@link Account} by autocomplete.
	 *
	 * @param buyerID           : it's the reference to buyer.
	 * @param searchValue       : used to autocomplete the query on the account
	 *                          numbers and label.
	 * @param maxResults        : the number max of elements returned.
	 * @param searchMode        : which search mode will be used, one of :CONTAINS,
	 *                          STARTSWITH, ENDSWITH.
	 * @param accountNumberType : the type of an accounts we need to get.
	 * @param page              : index of the page of maxResults elements to get, from 0
	 * @return all accounts correspondent to given parameters.
	 */
	public Iterable<Account> getAccountsByAutocomplete(String buyerID, String searchValue, int maxResults,
			Autocomplete.SearchMode searchMode, String accountNumberType, int page);

	/**
	 * This method gives all {@link Account} by autocomplete
	 *
	 * @param buyerID           : it's the reference to buyer.
	 * @param accountNumberType : the type of an accounts we need to get.
	 * @param field             : the field against which the autocomplete applies
	 *                          to.
	 * @param searchMode        : which search mode will be used, one of :CONTAINS,
	 *                          STARTSWITH, ENDSWITH.
	 * @param searchValue       : used to autocomplete the query for a given
	 *                          "field", 1 for the accounts number and 2 for the
	 *                          accounts label.
	 * @return all accounts correspondent to given parameters.
	 */
	public Iterable<Account> getAccountsByAutocomplete(String buyerID, String accountNumberType, int field,
			Autocomplete.SearchMode searchMode, String searchValue);

	/**
	 * This method gives all {@link Account} by autocomplete
	 *
	 * @param buyerID           : it's the reference to buyer.
	 * @param accountNumberType : the type of an accounts we need to get.
	 * @param field             : the field against which the autocomplete applies
	 *                          to.
	 * @param searchMode        : which search mode will be used, one of :CONTAINS,
	 *                          STARTSWITH, ENDSWITH.
	 * @return all accounts correspondent to given parameters.
	 */
	Iterable<Account> getAccountsByAutocomplete(String buyerID, String accountNumberType, int field,
			Autocomplete.SearchMode searchMode);

	/**
	 * Unlike the lookups above, this takes no buyerID, so the personal number alone selects which
	 * accounts get the new status.
	 */
	public int updateAccountStatusByPersonalNumber(final String personalNumber, final Account.STATUS_ACCOUNT status);

	/**
	 * T is unbounded, so the compiler does not tie the class argument to Account; the caller's
	 * class alone decides the element type returned.
	 */
	public <T> Iterable<T> getByType(Class<T> type);

	/**
	 * Remove all the accounts marked as inactive
	 * 
	 * @return the number of removed accounts
	 */
	int removeInactive();

	/**
	 * Remove all the accounts whose buyer is not in the given list
	 * 
	 * @param ids an iterable container of the buyers id
	 * 
	 * @return the number of removed accounts
	 */
	int removeOrphan(List<String> ids);
}
