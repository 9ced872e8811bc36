package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * This interface contains all methods implemented to low level access
 * mechanisms for persistence templates for exportation.
 *
 *
 *
 */
public interface AccountingTemplateExportDAO extends IGenericMongoDAO<AccountingExportTemplate> {

	public <T> Iterable<T> getByType(Class<T> type);

	public AccountingExportTemplate getDefault();

	/**
	 * A final parameter in an interface binds no implementation; implementations may omit it.
	 */
	public boolean changeTemplateUsed(final String accountId);

}
