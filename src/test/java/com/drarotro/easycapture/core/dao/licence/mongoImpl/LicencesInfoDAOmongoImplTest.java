/*
 * Checks how editLicence merges licences by activation key. A demo licence is kept only while no
 * real licence exists, and the first real key drops it. Saving an existing key replaces that
 * licence and returns false. A new real key is added, and the licence totals add up across the
 * real licences. The test uses its own database and a starter secure file, and the starter file is
 * written again after the test.
 */
package com.drarotro.easycapture.core.dao.licence.mongoImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOUtil;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;
import com.drarotro.testsupport.TestApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

class LicencesInfoDAOmongoImplTest {

	/**
	 * Gives a dd/MM/yyyy date offset from today, in the form the LicenceInfo constructor receives.
	 */
	private static String day(int daysFromToday) {
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
	}

	/**
	 * Lists the activation keys in stored order, so each check covers both which licences are
	 * present and their order.
	 */
	private static List<String> keys(LicencesInfo licences) {
		return licences.getListLicences().stream().map(LicenceInfo::getActivationKey).collect(Collectors.toList());
	}

	@AfterEach
	void starterSecureFileAgain() {
		LicencesInfoDAOUtil.createStarterSecureFile();
	}

	@Test
	void editLicenceReplacesTheSameKeyAndKeepsDemosFromRealLicences() throws Exception {
		MongoConnectionFactory factory = TestApplication.instanceOf(new BindingKey<>(MongoConnectionFactory.class).qualifiedWith("mongo.cnx"));
		LicencesInfoDAOmongoImpl dao = new LicencesInfoDAOmongoImpl(new AppMongoDatabase(factory, "base-licence-" + UUID.randomUUID(),
				TestApplication.instanceOf(Configuration.class)));
		LicencesInfoDAOUtil.createStarterSecureFile();

		// a demo first: the only licence, valid for its period
		assertTrue(dao.editLicence(new LicenceInfo("DEMO-1", day(-1), day(15), true, 1, 10)));
		LicencesInfo licences = dao.getLicencesInfo();
		assertTrue(licences.checkIsValid());
		assertTrue(licences.hasOneLicenceValid());
		assertEquals(day(-1), licences.getListLicences().get(0).getActivationDate());

		// a real key drops the demo
		assertTrue(dao.editLicence(new LicenceInfo("REAL-1", day(-1), day(365), false, 2, 1000)));
		assertEquals(List.of("REAL-1"), keys(dao.getLicencesInfo()));
		assertEquals(2, dao.getLicencesInfo().getMaxConsole());

		// the same key again replaces it and is not new
		assertFalse(dao.editLicence(new LicenceInfo("REAL-1", day(-1), day(365), false, 3, 1000)));
		assertEquals(List.of("REAL-1"), keys(dao.getLicencesInfo()));
		assertEquals(3, dao.getLicencesInfo().getMaxConsole());

		// a demo is not added beside a real licence
		assertTrue(dao.editLicence(new LicenceInfo("DEMO-2", day(-1), day(15), true, 9, 10)));
		assertEquals(List.of("REAL-1"), keys(dao.getLicencesInfo()));

		// another real key is added
		assertTrue(dao.editLicence(new LicenceInfo("REAL-2", day(-1), day(365), false, 1, 500)));
		assertEquals(List.of("REAL-1", "REAL-2"), keys(dao.getLicencesInfo()));
		// Consoles add up to 3 + 1 = 4, and the yearly documents to 1000 + 500 = 1500.
		assertEquals(4, dao.getLicencesInfo().getMaxConsole());
		assertEquals(1500, dao.getLicencesInfo().getMaxDocumentPerYear());
	}
}
