/*
 * Declares saving the whole licence set, replacing one licence and reading the set back. Save and
 * edit report failures as DaoDatabaseException; the read throws OBCryptedFileException instead.
 */
package com.drarotro.easycapture.core.dao.licence;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

/**
 * Storage of the licences of the application.
 */
public interface LicencesInfoDAO {

    void save(LicencesInfo licenses) throws DaoDatabaseException;

    boolean editLicence(LicenceInfo licenceInfoToReplace) throws DaoDatabaseException;

    LicencesInfo getLicencesInfo() throws OBCryptedFileException;
}
