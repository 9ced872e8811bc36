/*
 * Checks that removeOlderThan(dateTo, buyer) deletes only that buyer's exported bundles whose
 * export time falls on or before the day of dateTo. It must return how many bundles it removed and
 * leave dateTo unchanged. Bundles are saved through the DAO obtained from TestApplication.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * The archive step of the database export on the bundles, as the module builds the DAO.
 */
class AccountEntryBundleDAOMongoTest {

	private final AccountEntryBundleDAO dao = TestApplication.instanceOf(AccountEntryBundleDAO.class);

	private AccountEntryBundle save(String buyerID, AccountEntryBundle.STATE state, GregorianCalendar exported) {
		// A null export calendar leaves the bundle without an export date; the last flag is true
		// only for EXPORTED bundles.
		AccountEntryBundle bundle = new AccountEntryBundle(null, buyerID, exported == null ? null : exported.getTime(), new GregorianCalendar(2001, 0, 1).getTime(),
				state, new ArrayList<>(), null, null, state == AccountEntryBundle.STATE.EXPORTED, null);
		dao.save(bundle);
		return bundle;
	}

	@Test
	void onlyTheBuyersBundlesExportedUpToTheDayIncludedAreArchived() {
		String buyer = ObjectId.get().toString();
		// Months count from 0, so 5 is June; 18:00 on 30 June is after midnight of dateTo, yet the
		// whole day counts.
		AccountEntryBundle onTheDay = save(buyer, AccountEntryBundle.STATE.EXPORTED, new GregorianCalendar(2001, 5, 30, 18, 0));
		// 00:30 on 1 July is past the day, so this bundle stays.
		AccountEntryBundle dayAfter = save(buyer, AccountEntryBundle.STATE.EXPORTED, new GregorianCalendar(2001, 6, 1, 0, 30));
		AccountEntryBundle waiting = save(buyer, AccountEntryBundle.STATE.WAITING, null);
		AccountEntryBundle otherBuyer = save(ObjectId.get().toString(), AccountEntryBundle.STATE.EXPORTED, new GregorianCalendar(2001, 5, 1));
		GregorianCalendar dateTo = new GregorianCalendar(2001, 5, 30);

		assertEquals(1, dao.removeOlderThan(dateTo, buyer));

		// The caller's calendar must still read midnight of 30 June after the call.
		assertEquals(new GregorianCalendar(2001, 5, 30), dateTo);
		assertNull(dao.getByID(onTheDay.getId()));
		assertNotNull(dao.getByID(dayAfter.getId()));
		assertNotNull(dao.getByID(waiting.getId()));
		assertNotNull(dao.getByID(otherBuyer.getId()));
		// Removed by hand because removeOlderThan touched only the first buyer.
		dao.delete(otherBuyer.getId());
	}
}
