package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * This interface contains all methods implemented to low level access
 * mechanisms for persistence {@link AAnalyticalBreakdown} type objects, one by
 * buyer.
 *
 */
public interface AnalyticalBreakdownDAO extends IGenericMongoDAO<AAnalyticalBreakdown> {

	/**
	 * @param buyerID : it's the reference to buyer.
	 * @return the analytical breakdown of the buyer, or null when it has none.
	 */
	public AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID);

	/**
	 * @param buyerID : it's the reference to buyer.
	 * @return the number of removed analytical breakdowns.
	 */
	public long deleteAnalyticalBreakDownForBuyer(String buyerID);
}
