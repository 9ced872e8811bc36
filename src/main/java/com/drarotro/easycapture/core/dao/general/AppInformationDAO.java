package com.drarotro.easycapture.core.dao.general;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.general.AppInformation;

/**
 * Stores and loads the single application-information record; licence data is not part of it.
 */
public interface AppInformationDAO {
	
	
	/**
	 * save the information about the application (excepting the licence)
	 * @param appInfos
	 * @throws DaoDatabaseException
	 */
	public void save(AppInformation appInfos) throws DaoDatabaseException;
	
	/**
	 * get the information about the application (excepting the licence)
	 * @throws DaoDatabaseException
	 */
	public AppInformation getAppInformation() throws DaoDatabaseException;
	

}
