/*
 * Snapshot of the licence counter, last update, creation time and activation keys, written as a
 * string. Java serialization turns it into bytes, which are Base64-encoded and then encrypted by
 * one shared OBCrypto built from a fixed AES key. Reading reverses these steps and resolves only
 * whitelisted classes. A countdown of -74 marks a starter file, which the reader accepts without a
 * timestamp check.
 */
package com.drarotro.easycapture.core.dao.licence.mongoImpl;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

import play.Logger;

public class SecureFile implements Serializable {

	private static final long serialVersionUID = 2L;
	private static final String AES = "PLACEHOLDER_KEY!";

	/**
	 * resolveClass is consulted for each class descriptor in the stream; the int counter has none,
	 * so these four classes cover every object the fields can hold.
	 */
	private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(
			SecureFile.class.getName(),
			ArrayList.class.getName(),
			Date.class.getName(),
			String.class.getName()));

	private static OBCrypto crypto;
	
	public int finalCountDown;
	public Date LastUpdate;
	public Date creationDate;
	public ArrayList<String> licences;

	public String getDebugToString() {
		StringBuilder ret = new StringBuilder("Count Down : " + finalCountDown + ", LastUpadte : " + LastUpdate + ", creationDate : " + creationDate + "Licences : "); 
		for (String licence : licences) {
			ret.append(licence).append(" ; ");
		}
		return ret.toString();
	}

	public boolean isStarterSecureFile() {
		return  finalCountDown == -74;
	}
	
	public static SecureFile generateStarterSecureFile() {
		
		LicencesInfo licencesInfo = new LicencesInfo("28/10/2015");
		
		SecureFile secureFile = new SecureFile(licencesInfo);
		secureFile.finalCountDown = -74; // marker value recognised by isStarterSecureFile()
		secureFile.LastUpdate = new Date();
		return secureFile;
	}
	
	public SecureFile(LicencesInfo licences) {

		this.finalCountDown = licences.getFinalCountDown();
		this.LastUpdate = licences.getLastUpDate();
		// The creation date is taken at construction, so each written file records when its
		// snapshot was made, which the reader compares with the file's modification time.
		this.creationDate = new Date();
		this.licences = new ArrayList<String>();
		
		for(LicenceInfo licenceInfo : licences.getListLicences()) {
			this.licences.add(licenceInfo.getActivationKey());
		}
	}
	
	public String getSerializedString() {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {

			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			// Closing flushes the object stream into baos before its bytes are taken.
			oos.close();

		} catch (IOException e) {
			Logger.error("can not serialize secureFile", e);
		}
		try {
			return getCrypto().encrypt(Base64.getEncoder().encodeToString(baos.toByteArray()));
		} catch (Exception e) {
			Logger.error("Error on Encrypt secure file", e);
		}
		// An empty string is returned when encryption fails.
		return "";
	}


	static public SecureFile getSecureFileFromSerialized(String serializedString) throws IOException, ClassNotFoundException {
		String result = "";
		try {
			// If decryption fails, result stays empty and the ObjectInputStream constructor then
			// fails on the empty data with an IOException.
			result = getCrypto().decrypt(serializedString);
		} catch (Exception e) {
			Logger.error("Error on decrypt secure file", e);
		}

		byte[] data = Base64.getDecoder().decode(result);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any class outside the whitelist stops deserialisation with
				// InvalidClassException.
				if (!ALLOWED_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in secure file");
				}
				return super.resolveClass(desc);
			}
		};
		SecureFile o = (SecureFile) ois.readObject();
		ois.close();
		return o;
	}


	/**
	 * The cipher is created on first use and reused for every later call.
	 */
	public static OBCrypto getCrypto() {
		if(crypto==null)
			crypto = new OBCrypto(new SecretKeySpec((AES).getBytes(), "AES"));
		
		return crypto;
		
	}

		
}
