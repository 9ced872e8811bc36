/*
 * Persists the licence set as a single Mongo document and keeps it consistent with the secure
 * file. Reading loads both, and when the file shows a later update date or a higher counter, those
 * values are copied into the document and saved. Saving a valid set also rewrites the secure file.
 * Editing merges one licence into the set by activation key, drops demo licences and notifies
 * observers that the document maximum was reset.
 */
package com.drarotro.easycapture.core.dao.licence.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOUtil;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

import play.Logger;

public class LicencesInfoDAOmongoImpl implements LicencesInfoDAO {

	final private MongoCollection mongoCollection;

	private static final String COLLECTION_NAME = "LicencesInfo";


	@Inject
	public LicencesInfoDAOmongoImpl(@Named("mongo.db") final AppMongoDatabase appMongoDatabase) throws UnknownHostException {

		this.mongoCollection = appMongoDatabase.get(COLLECTION_NAME);
	}

	private MongoCollection getCollection() {
		return this.mongoCollection;
	}

	/* (non-Javadoc)
	 * @see com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO#save(com.drarotro.easycapture.core.model.licence.LicencesInfo)
	 */
	@Override
	public void save(LicencesInfo licenses) throws DaoDatabaseException {
		// A set that fails its own validity check is neither stored nor mirrored to the secure
		// file.
		if (licenses != null && licenses.checkIsValid()) {
			getCollection().save(licenses);
			LicencesInfoDAOUtil.createSecureFile(licenses);
		}
	}

	public void remove(LicencesInfo licenses) throws DaoDatabaseException {
		if (licenses != null && licenses.checkIsValid())
			getCollection().remove(new ObjectId(licenses.getId()));
	}

	/* (non-Javadoc)
	 * @see com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO#editLicence(com.drarotro.easycapture.core.model.licence.LicenceInfo)
	 */
	@Override
	public boolean editLicence(LicenceInfo licenceInfoToReplace) throws DaoDatabaseException {

		try {
			LicencesInfo licences = getLicencesInfo();
			// reset stays true unless the incoming activation key is already present, so the
			// return value tells whether the licence is new.
			boolean reset = true;

			if(licences == null) {
				// With no stored set, a new one is started from the incoming licence's activation
				// date.
				licences = new LicencesInfo(licenceInfoToReplace.getActivationDate());
			}
		
			licences.setUidComputer(SharedVariables.getInstance().getUidcomputer());
			List<LicenceInfo> toRemove = new ArrayList<LicenceInfo>();
			boolean addIt = true;
			// Example: stored [A, demo D] with incoming A puts both in toRemove and yields [A];
			// stored [B] with an incoming demo E sets addIt false and leaves [B] unchanged.
			for (LicenceInfo licenceInfo : licences.getListLicences()) {
				if(licenceInfo.getActivationKey().equals(licenceInfoToReplace.getActivationKey())) {
					toRemove.add(licenceInfo);
					reset = false;
				}
				else if(licenceInfo.isDemo()) { // The same for demo
					toRemove.add(licenceInfo);
				}
				else if(licenceInfoToReplace.isDemo()) { // Do not add Demo if Licence exist
					addIt = false;
				}
			}
			
			if(addIt) {
				if(!toRemove.isEmpty()) {
					licences.removeLicences(toRemove);
				}
				licences.add(licenceInfoToReplace);
			}
		
			// The notification is sent even when the incoming licence was not added.
			SharedVariables.getInstance().notifyObserversByUs("MAX_NB_DOCUMET_RESET");
		
			// Saving directly to the collection skips save(), so no validity check is made and no
			// secure file is written here.
			getCollection().save(licences);
			return reset;

		} catch (Exception e) {
			Logger.error("can not create or read secure file", e);
		}
		
		return false;

	}

	/* (non-Javadoc)
	 * @see com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO#getLicencesInfo()
	 */
	@Override
	public LicencesInfo getLicencesInfo() throws OBCryptedFileException  {

		LicencesInfo licences = getCollection().findOne().as(LicencesInfo.class);

		// The file is read even when no document exists; in that case its result is not used.
		SecureFile secureFile = LicencesInfoDAOUtil.readSecureFile();

		if (licences != null) {

			// A stored document with no acceptable secure file is treated as an error rather than
			// returned.
			if(secureFile == null) {
				throw new OBCryptedFileException("Something goes wrong with secureFile");
			}
			else if(!secureFile.isStarterSecureFile()){

				// The file wins when it records a later update or a higher counter than the
				// document.
				if (licences.getLastUpDate().before(secureFile.LastUpdate) || licences.getFinalCountDown() < secureFile.finalCountDown) {
					Logger.debug("Update old licence to actual counter from FileSecure");

					licences.doManualUpdate(secureFile.finalCountDown, secureFile.LastUpdate);
					// Saving also rewrites the secure file, giving it a new creation date.
					save(licences);
				}
			}
		}
		return licences;
	}
}
