package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * This interface contains all methods implemented to low level access
 * mechanisms for persistence import template objects
 *
 *
 */
public interface AccountTemplateImportDAO extends IGenericMongoDAO<AccountsTemplateImport> {

	/**
	 * This has the same unbounded getByType as the account DAO: the class argument alone decides
	 * the element type.
	 */
	public <T> Iterable<T> getByType(Class<T> type);

	public AccountsTemplateImport getDefault();

	public boolean changeTemplateUsed(String accountTypeID);

}
