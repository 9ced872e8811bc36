/*
 * Stores purchase entries under fresh buyer and document ids, then checks the counts of unexported
 * entries per buyer and the reading, deletion and listing of a document's entries through the
 * entry DAO. Random ids keep each test's entries apart from other data in the shared database, so
 * each count is taken for one buyer or read from a per-buyer map.
 */
package com.drarotro.easycapture.core.services.accounting;

import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.date;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.list;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.purchase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.testsupport.TestApplication;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * Account entries counted through AccountEntryService and the entries of a document through the
 * entry DAO, as the module builds them.
 */
class AccountEntryServiceTest {

	private final AccountEntryService service = TestApplication.instanceOf(AccountEntryService.class);
	private final AccountEntryDAO dao = TestApplication.instanceOf(AccountEntryDAO.class);

	/**
	 * Each call adds a separate entry under a new document id, with the export flag given.
	 */
	private AccountEntry save(String buyerID, boolean export) {
		AccountEntry entry = purchase(buyerID, ObjectId.get().toString());
		entry.setExport(export);
		dao.save(entry);
		return entry;
	}

	@Test
	void unexportedEntriesAreCountedByBuyer() {
		String buyer = ObjectId.get().toString();
		String other = ObjectId.get().toString();
		save(buyer, false);
		save(buyer, false);
		save(buyer, true);
		save(other, false);

		// Two of the buyer's three entries are unexported; the exported one and the other buyer's
		// entry are left out. A null buyer counts zero.
		assertEquals(2, service.getNbUnexportedEntriesByBuyer(new ObjectId(buyer)));
		assertEquals(0, service.getNbUnexportedEntriesByBuyer(null));
		// The list may hold other buyers from the shared database, so it is turned into a map and
		// only these two keys are read.
		Map<String, Long> counts = list(service.getNbUnexportedEntriesSortByBuyer()).stream().collect(Collectors.toMap(DBCount::getId, DBCount::getNbCount));
		assertEquals(Long.valueOf(2), counts.get(buyer));
		assertEquals(Long.valueOf(1), counts.get(other));
	}

	@Test
	void theEntriesOfADocumentAreReadAndReplacedButNotThoseInABundle() {
		String buyer = ObjectId.get().toString();
		String document = ObjectId.get().toString();
		AccountEntry first = purchase(buyer, document);
		dao.save(first);
		assertEquals(first.getId(), dao.getLastFromDocumentBean(document).getId());
		AccountEntry later = purchase(buyer, document);
		// Once given this date, the second entry is expected to be the one returned as the
		// document's latest.
		later.setDate(date(2024, 6, 1));
		dao.save(later);
		assertEquals(later.getId(), dao.getLastFromDocumentBean(document).getId());
		AccountEntry bundled = purchase(buyer, document);
		bundled.setBundleID(ObjectId.get().toString());
		dao.save(bundled);

		// Removes the document's entries that are not in a bundle: the first one goes and the
		// bundled one stays.
		dao.deleteCurrentAccountEntryByDocumentBean(document);
		assertNull(dao.getByID(first.getId()));
		assertNotNull(dao.getByID(bundled.getId()));

		AccountEntry replacement = purchase(buyer, document);
		// The second line's amount is changed to 90 so that the listing below can be shown to hold
		// this entry's own lines.
		replacement.getLineAccountEntries().get(1).setAmount(90.0);
		dao.save(replacement);
		List<AccountEntry> withoutBundle = list(dao.getAccountEntriesWithoutBundle(buyer));
		// Only the replacement is left among the buyer's unbundled entries, so the delete above
		// also removed the dated entry.
		assertEquals(1, withoutBundle.size());
		assertEquals(replacement.getId(), withoutBundle.get(0).getId());
		assertEquals(90.0, withoutBundle.get(0).getLineAccountEntries().get(1).getAmount());
	}
}
