/*
 * Exercises the singleton SharedVariables inside the running test application. One test covers
 * console admission through increaseNbClient, as driven by the licence stored in the database. The
 * other covers client IDs generated for a user and checked back against it. Both tests call
 * TestApplication.get() first, so the module and its database are up before the singleton is read.
 * The licence test changes shared state (the LicencesInfo collection and the starter secure file)
 * and rebuilds the new-installation state in its finally block. Logins and client names carry a
 * UUID, so they cannot collide with those of other tests or runs.
 */
package com.drarotro.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOUtil;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.LicencesInfoDAOmongoImpl;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.testsupport.TestApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

class SharedVariablesTest {

	/**
	 * Today shifted by daysFromToday, formatted dd/MM/yyyy and used as the start and end days of
	 * the licences below; for example, -35 gives a day five weeks back, so a licence ending then
	 * has already run out.
	 */
	private static String day(int daysFromToday) {
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
	}

	/**
	 * Appends a random UUID, so each run registers names that no other test or earlier run has
	 * used in the shared singleton.
	 */
	private static String unique(String name) {
		return name + "-" + UUID.randomUUID();
	}

	@Test
	void consolesAreAdmittedFromTheLicenceData() throws Exception {
		TestApplication.get();
		SharedVariables shared = SharedVariables.getInstance();
		// The same database facade the licence DAO writes to; the finally block uses it to drop
		// every stored licence.
		AppMongoDatabase database = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"));
		LicencesInfoDAOmongoImpl licenceDAO = TestApplication.instanceOf(LicencesInfoDAOmongoImpl.class);
		User user = new User(unique("console-user"), "pwd");
		String first = unique("client");
		String second = unique("client");
		// a new installation: starter secure file, no licence stored
		LicencesInfoDAOUtil.createStarterSecureFile();
		try {
			// With only the starter secure file and no licence stored, admission is refused as
			// NO_LICENCE.
			assertEquals(LicenceResult.NO_LICENCE, shared.increaseNbClient(first, "console-1", user));

			// A licence whose end day lies 35 days back turns the same request into
			// INVALID_LICENCE. The last licence written is the one increaseNbClient checks, as the
			// next steps show.
			assertTrue(licenceDAO.editLicence(new LicenceInfo("KEY-EXPIRED", day(-400), day(-35), false, 5, 100)));
			assertEquals(LicenceResult.INVALID_LICENCE, shared.increaseNbClient(first, "console-1", user));

			// a licence for one console
			assertTrue(licenceDAO.editLicence(new LicenceInfo("KEY-ONE-SEAT", day(-1), day(365), false, 1, 100)));
			// Admission also records the user under this client and console, which
			// getUserAlreadyConnected reads back.
			assertEquals(LicenceResult.OK, shared.increaseNbClient(first, "console-1", user));
			assertEquals(user, shared.getUserAlreadyConnected(first, "console-1"));
			// the same client again keeps its seat, another one finds none
			assertEquals(LicenceResult.OK, shared.increaseNbClient(first, "console-1", user));
			// The one seat is still held by first: re-admitting first did not take a second seat,
			// and a new client is refused.
			assertEquals(LicenceResult.TOO_MANY_CONNECTION, shared.increaseNbClient(second, "console-2", user));
			// a seat given back can be taken
			assertTrue(shared.unregistredClient(first));
			// unregistredClient freed first's seat, so second now fits in the one-seat licence.
			assertEquals(LicenceResult.OK, shared.increaseNbClient(second, "console-2", user));
		} finally {
			// Seats are given back even after a failed assertion, because the singleton outlives
			// this test.
			shared.unregistredClient(first);
			shared.unregistredClient(second);
			// Drops all stored licences and rewrites the starter file, the new-installation state
			// the test began from.
			database.get("LicencesInfo").remove();
			LicencesInfoDAOUtil.createStarterSecureFile();
		}
	}

	@Test
	void aClientIDIsAcceptedOnlyForTheUserItWasGeneratedFor() {
		TestApplication.get();
		SharedVariables shared = SharedVariables.getInstance();
		User alice = new User(unique("alice"), "alice-pwd");
		User bob = new User(unique("bob"), "bob-pwd");

		// UNIQUE_ID gives a new ID on each call, as checked further down.
		String aliceID = shared.getGeneratedID(alice, OBContext.UNIQUE_ID);
		String bobID = shared.getGeneratedID(bob, OBContext.UNIQUE_ID);
		assertTrue(shared.decryptAndVerifyClientID(aliceID, alice));
		// Verification goes by login and password, not by object identity: a new User with both
		// the same is accepted.
		assertTrue(shared.decryptAndVerifyClientID(aliceID, new User(alice.getLogin(), "alice-pwd")));
		// decryptClientID rebuilds the user the ID was made for, password included.
		User fromID = shared.decryptClientID(aliceID);
		assertEquals(alice.getLogin(), fromID.getLogin());
		assertEquals(alice.getPassword(), fromID.getPassword());

		// another user, or the same login with another password
		assertFalse(shared.decryptAndVerifyClientID(bobID, alice));
		assertFalse(shared.decryptAndVerifyClientID(aliceID, bob));
		assertFalse(shared.decryptAndVerifyClientID(aliceID, new User(alice.getLogin(), "other")));
		// unknown IDs
		assertFalse(shared.decryptAndVerifyClientID("not-a-client-id", alice));
		assertFalse(shared.decryptAndVerifyClientID("LOW_CAPTURE_CLIENTID_AAA2016OB", alice));
		// A string that is no issued ID gives null here, not an exception.
		assertEquals(null, shared.decryptClientID("not-a-client-id"));

		// each ID is new; a web-service caller gets the same ID each time
		assertNotEquals(aliceID, shared.getGeneratedID(alice, OBContext.UNIQUE_ID));
		// Unlike UNIQUE_ID, the WEBSERVICE context gives the same ID for the same user on every
		// call.
		assertEquals(shared.getGeneratedID(alice, OBContext.WEBSERVICE), shared.getGeneratedID(alice, OBContext.WEBSERVICE));

		// an ID given back is no longer known
		shared.unregistredClient(aliceID);
		// Once given back, an ID no longer verifies even for its own user, while bob's ID is
		// untouched.
		assertFalse(shared.decryptAndVerifyClientID(aliceID, alice));
		assertTrue(shared.decryptAndVerifyClientID(bobID, bob));
	}
}
