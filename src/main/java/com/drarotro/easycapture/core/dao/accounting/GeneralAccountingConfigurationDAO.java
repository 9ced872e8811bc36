package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * This interface contains all methods implemented to low level access
 * mechanisms for persistence of the single {@link GeneralAccountingConfiguration}.
 *
 */
public interface GeneralAccountingConfigurationDAO extends IGenericMongoDAO<GeneralAccountingConfiguration> {

}
