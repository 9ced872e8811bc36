/*
 * Keeps the licence document counter in step with an encrypted secure file on disk. Incrementing
 * loads the licences through the DAO, bumps the count, saves them and rewrites the file; the
 * capacity check compares the counter with the yearly maximum. Every file read and write locks the
 * same object, and the path comes from configuration. Reads reject a non-starter file that was
 * modified more than five minutes after the creation date stored inside it. Failures are logged
 * and become false or null rather than propagating.
 */
package com.drarotro.easycapture.core.dao.licence;

import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.LoggerUtil;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.SecureFile;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import play.Logger;

public class LicencesInfoDAOUtil {

	private static final Object tokenAccessFile = new Object();

	/**
	 * Being static synchronized, concurrent increments are serialised on the class, so two callers
	 * cannot read the same count and both save it.
	 */
	public static synchronized boolean increaseNbDoc(LicencesInfoDAO licencesInfoDAO) {
		try {

			LicencesInfo licences = licencesInfoDAO.getLicencesInfo();
	
			// When the model refuses the increment, nothing is saved or written and false is
			// returned.
			if(licences != null && licences.increaseNbDoc()) {
				licencesInfoDAO.save(licences);
				createSecureFile(licences);
				return true;
			}
			
		} catch (Exception ex) {
			Logger.error("can not create or read secure file", ex);
			LoggerUtil.printAngryBee();
		}
		
		return false;
	}

	public static boolean canIncreaseNbDoc(LicencesInfoDAO licencesInfoDAO) {
		try {
			LicencesInfo licences = licencesInfoDAO.getLicencesInfo();
			
			// For example, a count of 99 with a maximum of 100 allows one more document; a count
			// of 100 does not.
			if (licences != null && licences.getFinalCountDown() < licences.getMaxDocumentPerYear()) {
				return true;
			}

		} catch (Exception ex) {
			Logger.error("can not create or read secure file", ex);
			LoggerUtil.printAngryBee();
		} 
		return false;
	}

	static public void createSecureFile(LicencesInfo licences){


		// Writes and reads share this lock, so a reader never sees a partly written file.
		synchronized (tokenAccessFile) {
			SecureFile secureFile = new SecureFile(licences);
			
			FileOutputStream fos = null;
			PrintWriter pw = null;
			try {
				
				String securefileClasspath = ConfigurationFactory.getInstance().getSecureFileClasspath();
				// FileOutputStream truncates any existing file, so each call replaces the whole
				// content.
				fos = new FileOutputStream(securefileClasspath);
				pw = new PrintWriter(fos);

				pw.print(secureFile.getSerializedString());
			}catch(Exception nfEx){
				Logger.error("Error in create secure file", nfEx);
			}finally{                    
				// Closing the PrintWriter flushes it and closes the underlying stream, so the
				// later fos.close() has nothing left to release.
				if(pw!=null){
					pw.close();    
				} 
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						Logger.error("Cannot close securefile stream", e);
					}
				}
			}
		}
	}

	static public void createStarterSecureFile(){

		synchronized (tokenAccessFile) {
			Logger.debug("Create starter secure file");

			// The starter file carries the marker countdown that lets readSecureFile skip its
			// modification-time check.
			SecureFile secureFile = SecureFile.generateStarterSecureFile();

			FileOutputStream fos = null;
			PrintWriter pw = null;
			try {
				String securefileClasspath = ConfigurationFactory.getInstance().getSecureFileClasspath();
				fos = new FileOutputStream(securefileClasspath);

				pw = new PrintWriter(fos);

				pw.print(secureFile.getSerializedString());

				pw.close();
			}catch(Exception nfEx){
				Logger.error("Error in create secure file", nfEx);
			}finally{                    
				if(pw!=null){
					pw.close();    
				} 
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						Logger.error("Cannot close starter securefile stream", e);
					}
				}
			}
		}
	}

	static public SecureFile readSecureFile(){
		synchronized (tokenAccessFile) {
			FileInputStream fis = null;
			try{

				String securefileClasspath = ConfigurationFactory.getInstance().getSecureFileClasspath();
				fis = new FileInputStream(securefileClasspath);

				StringBuilder sb = new StringBuilder();
				int ch;
				// Each byte read becomes one char, rebuilding the text that the writer printed.
				while((ch = fis.read()) != -1) {
					sb.append((char)ch);
				}
				SecureFile secureFileObj = SecureFile.getSecureFileFromSerialized(sb.toString());
				
				// Starter files are returned without comparing timestamps.
				if(secureFileObj.isStarterSecureFile()) {
					return secureFileObj;
				}
				else {

					File file = new File(securefileClasspath);
					// Worked case: stored creation at 10:00 and file modified at 10:04 gives
					// 09:59, which is before 10:00, so the file is accepted; a modification at
					// 10:06 gives 10:01 and is rejected.
					Calendar calModifiedFile = Calendar.getInstance();
					calModifiedFile.setTimeInMillis(file.lastModified());
					calModifiedFile.add(Calendar.MINUTE, -5);
					Calendar securedFileCreationDate = Calendar.getInstance();
					securedFileCreationDate.setTime(secureFileObj.creationDate);

					// the file must not have been modified later than 5 minutes after its recorded creation
					if (calModifiedFile.before(securedFileCreationDate)) {
						return secureFileObj;
					}
					else {
						throw new OBCryptedFileException("Secure File was modified by another process. System cannot continue.");
					}
				}
				
			}catch(Exception nfEx){
				Logger.error("Error in read secure file", nfEx);
				LoggerUtil.printAngryBee();
			}finally{                    
				if(fis!=null){
					try {
						fis.close();
					} catch (IOException e) {
						Logger.error("Cannot close securefile stream reader", e);
					}
				}
			}
			// Null means the file was missing, unreadable, undecryptable or rejected.
			return null;
		}

	}
}
