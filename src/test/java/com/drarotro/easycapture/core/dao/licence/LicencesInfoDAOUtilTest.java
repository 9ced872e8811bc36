/*
 * Checks document counting against licences, where both the licence collection and a secure file
 * keep the count. Before each test, a fresh database and a starter secure file are set up. After
 * each test, the starter file is written again so later tests find it. A document may be counted
 * only while a valid licence still has quota. When the stored count and the secure file disagree,
 * the secure file's count wins. An unreadable secure file makes reads throw and refuses all
 * counting.
 */
package com.drarotro.easycapture.core.dao.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.LicencesInfoDAOmongoImpl;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.testsupport.TestApplication;
import com.mongodb.BasicDBObject;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

class LicencesInfoDAOUtilTest {

	private AppMongoDatabase database;
	private LicencesInfoDAOmongoImpl dao;

	/**
	 * Gives the date that lies the given number of days from today, as dd/MM/yyyy. For example,
	 * -35 is five weeks ago.
	 */
	static String day(int daysFromToday) {
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
	}

	/**
	 * The licence DAO on a database of its own, after the start of a new installation (starter
	 * secure file).
	 */
	@BeforeEach
	void newInstallation() throws Exception {
		MongoConnectionFactory factory = TestApplication.instanceOf(new BindingKey<>(MongoConnectionFactory.class).qualifiedWith("mongo.cnx"));
		database = new AppMongoDatabase(factory, "base-licence-" + UUID.randomUUID(), TestApplication.instanceOf(Configuration.class));
		dao = new LicencesInfoDAOmongoImpl(database);
		// The starter secure file must exist before any licence is edited or counted.
		LicencesInfoDAOUtil.createStarterSecureFile();
	}

	@AfterEach
	void starterSecureFileAgain() {
		LicencesInfoDAOUtil.createStarterSecureFile();
	}

	@Test
	void documentsAreCountedUpToTheQuotaOfTheValidLicences() throws Exception {
		// With no licence at all, nothing can be counted.
		assertFalse(LicencesInfoDAOUtil.canIncreaseNbDoc(dao));
		assertFalse(LicencesInfoDAOUtil.increaseNbDoc(dao));

		// Its end date was 35 days ago, so its quota of 50 gives no right to count.
		assertTrue(dao.editLicence(new LicenceInfo("KEY-EXPIRED", day(-400), day(-35), false, 1, 50)));
		assertFalse(LicencesInfoDAOUtil.canIncreaseNbDoc(dao));

		// This licence runs from today and allows two documents. Exactly two increases succeed and
		// the third is refused.
		assertTrue(dao.editLicence(new LicenceInfo("KEY-TWO-DOCS", day(0), day(30), false, 1, 2)));
		assertTrue(LicencesInfoDAOUtil.canIncreaseNbDoc(dao));
		assertTrue(LicencesInfoDAOUtil.increaseNbDoc(dao));
		assertTrue(LicencesInfoDAOUtil.increaseNbDoc(dao));
		assertEquals(2, dao.getLicencesInfo().getFinalCountDown());
		assertFalse(LicencesInfoDAOUtil.canIncreaseNbDoc(dao));
		assertFalse(LicencesInfoDAOUtil.increaseNbDoc(dao));

		// an older copy of the database put back: the secure file keeps the count
		database.get("LicencesInfo").getDBCollection().update(new BasicDBObject(), new BasicDBObject("$set", new BasicDBObject("finalCountDown", 0)));
		assertFalse(LicencesInfoDAOUtil.canIncreaseNbDoc(dao));
		assertEquals(2, dao.getLicencesInfo().getFinalCountDown());
	}

	@Test
	void storedLicencesWithAnUnreadableSecureFileAreRefused() throws Exception {
		assertTrue(dao.editLicence(new LicenceInfo("KEY-VALID", day(-1), day(30), false, 1, 10)));
		assertTrue(LicencesInfoDAOUtil.canIncreaseNbDoc(dao));

		// Plain text replaces the encrypted secure file. After that, readSecureFile returns null
		// and getLicencesInfo throws.
		try (FileOutputStream out = new FileOutputStream(ConfigurationFactory.getInstance().getSecureFileClasspath())) {
			out.write("written by hand".getBytes(StandardCharsets.UTF_8));
		}
		assertNull(LicencesInfoDAOUtil.readSecureFile());
		assertThrows(OBCryptedFileException.class, () -> dao.getLicencesInfo());
		assertFalse(LicencesInfoDAOUtil.canIncreaseNbDoc(dao));
		assertFalse(LicencesInfoDAOUtil.increaseNbDoc(dao));
	}
}
