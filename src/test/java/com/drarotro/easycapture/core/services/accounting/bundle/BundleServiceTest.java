/*
 * Walks BundleService through the life of a bundle of account entries: grouping entries that have
 * no bundle into waiting bundles, storing a bundle by exporting it, listing and filtering stored
 * bundles, marking an export as succeeded or failed, and deleting bundles and entries. Each test
 * adds its own buyer through the fixtures, so entries that other tests leave in the shared
 * database are not grouped here. Entries start from the fixture purchase and are then moved to the
 * period and ledger a test needs. Bundle contents are compared by entry id, through the describe
 * helper or by mapping to ids.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.PURCHASES;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.SALES;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.USER;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.YEAR_2024;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.YEAR_2025;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.addPurchase;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.date;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.list;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.noDefaultExportTemplate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.testsupport.TestApplication;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Bundles of account entries through BundleService as the module builds it. No export template is
 * the default here, so an export stores the bundle and writes nothing.
 */
class BundleServiceTest {

	/**
	 * Obtained from the test application's injector; the DAOs read back what the service stored.
	 */
	private final BundleService service = TestApplication.instanceOf(BundleService.class);
	private final AccountEntryDAO entryDAO = TestApplication.instanceOf(AccountEntryDAO.class);
	private final AccountEntryBundleDAO bundleDAO = TestApplication.instanceOf(AccountEntryBundleDAO.class);

	/**
	 * addPurchase stores the fixture entry for 2024 and the purchase ledger; the entry is then
	 * saved again with the given period and ledger, so the stored entry carries those.
	 */
	private AccountEntry addEntry(String buyerID, FinancialPeriod period, Ledger ledger) {
		AccountEntry entry = addPurchase(buyerID);
		entry.setFinancialPeriod(period);
		entry.setLedger(ledger);
		entryDAO.save(entry);
		return entry;
	}

	/**
	 * Formats a bundle as period year, ledger code, entries and state, with "-" for a missing
	 * period or ledger and each entry named eN by its 1-based position, by id, in the given list.
	 * For example, a waiting bundle in 2025 on ledger VT holding the second entry gives
	 * "2025/VT:e2:WAITING"; an entry absent from the list would show as e0, since indexOf gives
	 * -1.
	 */
	private static String describe(AccountEntryBundle bundle, List<AccountEntry> entries) {
		String period = bundle.getFinancialPeriod() == null ? "-" : String.valueOf(bundle.getFinancialPeriod().calendarStartDate().get(Calendar.YEAR));
		String ledger = bundle.getLedger() == null ? "-" : bundle.getLedger().getCode();
		String content = bundle.getListAccountEntries().stream().map(e -> "e" + (1 + entries.stream().map(AccountEntry::getId).collect(Collectors.toList()).indexOf(e.getId())))
				.collect(Collectors.joining(","));
		return period + "/" + ledger + ":" + content + ":" + bundle.getState();
	}

	/** Stores the waiting bundle through an export with no default template. */
	private AccountEntryBundle store(AccountEntryBundle waiting) throws Exception {
		// With no default template the export result is false, yet the bundle is saved; the
		// read-back by id relies on the export giving the passed bundle its stored id.
		assertFalse(service.export(waiting, USER, 1, "journal", "txt").getResult());
		return bundleDAO.getByID(waiting.getId());
	}

	@Test
	void waitingBundlesGroupTheEntriesWithoutBundleByFinancialPeriodAndLedger() throws Exception {
		Buyer buyer = addBuyer();
		// Neither 2023 nor the OD ledger is among the buyer's periods and ledgers, so the expected
		// bundles show them as missing ("-").
		FinancialPeriod year2023 = new FinancialPeriod(date(2023, 1, 1), date(2023, 12, 31), false);
		Ledger other = new Ledger("Divers", "OD", LedgerType.PURCHASE, false);
		List<AccountEntry> entries = Arrays.asList(addEntry(buyer.getId(), YEAR_2024, PURCHASES), addEntry(buyer.getId(), YEAR_2025, SALES),
				addEntry(buyer.getId(), YEAR_2024, other), addEntry(buyer.getId(), year2023, PURCHASES), addEntry(buyer.getId(), year2023, other));

		// One waiting bundle per pair of period and ledger; an entry whose period or ledger the
		// buyer lacks lands in a bundle with none.
		assertEquals(Arrays.asList("2024/HA:e1:WAITING", "2025/VT:e2:WAITING", "2024/-:e3:WAITING", "-/HA:e4:WAITING", "-/-:e5:WAITING"),
				service.getCurrentBundles(buyer.getId(), null, null).stream().map(b -> describe(b, entries)).collect(Collectors.toList()));
		// Filtering on 2025 and the sales ledger keeps the matching bundle and the one with
		// neither period nor ledger, but not those missing only one of them.
		assertEquals(Arrays.asList("2025/VT:e2:WAITING", "-/-:e5:WAITING"),
				service.getCurrentBundles(buyer.getId(), YEAR_2025, SALES).stream().map(b -> describe(b, entries)).collect(Collectors.toList()));
		// Waiting bundles are built in memory, so none has an id yet, and each carries the buyer's
		// id.
		assertTrue(service.getCurrentBundles(buyer.getId(), null, null).stream().allMatch(b -> b.getId() == null && buyer.getId().equals(b.getBuyerID())));
	}

	@Test
	void storedBundlesAreListedAndDeletedWithTheirEntries() throws Exception {
		// Export templates are shared by the tests, so any default is cleared and each export only
		// stores its bundle.
		noDefaultExportTemplate();
		Buyer buyer = addBuyer();
		AccountEntry first = addEntry(buyer.getId(), YEAR_2024, PURCHASES);
		AccountEntry second = addEntry(buyer.getId(), YEAR_2025, SALES);
		// This entry shares the 2025 sales group with the second one but is deselected, to show
		// that only selected entries are stored.
		AccountEntry notSelected = addEntry(buyer.getId(), YEAR_2025, SALES);
		notSelected.setExport(false);
		entryDAO.save(notSelected);
		// The 2024 purchase bundle is stored first, so it is no longer among the current bundles
		// when the unfiltered list is taken below.
		AccountEntryBundle bundle2024 = store(service.getCurrentBundles(buyer.getId(), YEAR_2024, PURCHASES).get(0));
		// The short pause keeps the two stores apart in time; the unfiltered listing below expects
		// the later bundle first.
		Thread.sleep(5);
		AccountEntryBundle bundle2025 = store(service.getCurrentBundles(buyer.getId(), null, null).get(0));

		// only the entries selected for export go into the stored bundle, with its id
		assertEquals(Collections.singletonList(second.getId()), bundle2025.getListAccountEntries().stream().map(AccountEntry::getId).collect(Collectors.toList()));
		assertEquals(bundle2025.getId(), entryDAO.getByID(second.getId()).getBundleID());
		// The deselected entry keeps the bundle id the fixture gave it, so it belongs to no stored
		// bundle.
		assertEquals("", entryDAO.getByID(notSelected.getId()).getBundleID());

		// With every filter null, all of the buyer's stored bundles come back; list copies the
		// Iterable so it can be compared.
		List<String> all = list(service.getBundles(buyer.getId(), null, null, null, null, null)).stream().map(AccountEntryBundle::getId).collect(Collectors.toList());
		assertEquals(Arrays.asList(bundle2025.getId(), bundle2024.getId()), all);
		// Both bundles are waiting, yet with "1", "1" and the WAITING state only the earlier
		// stored bundle comes back.
		assertEquals(Collections.singletonList(bundle2024.getId()),
				list(service.getBundles(buyer.getId(), "1", "1", null, null, AccountEntryBundle.STATE.WAITING)).stream().map(AccountEntryBundle::getId).collect(Collectors.toList()));
		// A period built anew with the same dates and flag matches the stored bundle, together
		// with the purchase ledger.
		assertEquals(Collections.singletonList(bundle2024.getId()),
				list(service.getBundles(buyer.getId(), "", "", new FinancialPeriod(date(2024, 1, 1), date(2024, 12, 31), true), PURCHASES, null)).stream()
						.map(AccountEntryBundle::getId).collect(Collectors.toList()));
		// Neither bundle has been exported yet, so the EXPORTED filter finds none.
		assertEquals(0, list(service.getBundles(buyer.getId(), null, null, null, null, AccountEntryBundle.STATE.EXPORTED)).size());

		// Deleting the only entry of the 2024 bundle also removes the bundle itself.
		assertTrue(service.deleteAccountEntries(Collections.singletonList(first.getId()), USER));
		assertNull(entryDAO.getByID(first.getId()));
		assertNull(bundleDAO.getByID(bundle2024.getId()));

		// Deleting a bundle that is not exported also removes its entries.
		assertTrue(service.deleteBundle(bundle2025, USER));
		assertNull(bundleDAO.getByID(bundle2025.getId()));
		assertNull(entryDAO.getByID(second.getId()));
	}

	@Test
	void anExportedBundleKeepsItsEntriesAndAFailedOneGivesThemBackToNoOtherBundle() throws Exception {
		noDefaultExportTemplate();
		Buyer buyer = addBuyer();
		AccountEntry exported = addEntry(buyer.getId(), YEAR_2024, PURCHASES);
		AccountEntryBundle bundle = store(service.getCurrentBundles(buyer.getId(), null, null).get(0));

		// A successful export marks the bundle EXPORTED, flags it as already exported and sets an
		// export date.
		assertTrue(service.exportBundleSuccess(bundle.getId(), USER));
		AccountEntryBundle stored = bundleDAO.getByID(bundle.getId());
		assertEquals(AccountEntryBundle.STATE.EXPORTED, stored.getState());
		assertTrue(stored.getAlreadyExport());
		assertNotNull(stored.getDateExport());
		assertEquals(bundle.getId(), entryDAO.getByID(exported.getId()).getBundleID());
		// An exported bundle guards its entries: deleting one throws with this message instead of
		// returning false.
		OBException refused = assertThrows(OBException.class, () -> service.deleteAccountEntries(Collections.singletonList(exported.getId()), USER));
		assertEquals("Can not delete an entry from exported bundle", refused.getMessage());
		// Deleting the exported bundle returns false and leaves its entry in place.
		assertFalse(service.deleteBundle(stored, USER));
		assertNotNull(entryDAO.getByID(exported.getId()));

		AccountEntry failed = addEntry(buyer.getId(), YEAR_2024, PURCHASES);
		AccountEntryBundle failedBundle = store(service.getCurrentBundles(buyer.getId(), null, null).get(0));
		// A failed export keeps the bundle, in state EXPORT_FAILED.
		assertTrue(service.exportBundleFailed(failedBundle.getId(), USER));
		assertEquals(AccountEntryBundle.STATE.EXPORT_FAILED, bundleDAO.getByID(failedBundle.getId()).getState());
		AccountEntry failedEntry = entryDAO.getByID(failed.getId());
		// The entry is deselected but keeps the failed bundle's id.
		assertFalse(failedEntry.isExport());
		assertEquals(failedBundle.getId(), failedEntry.getBundleID());
		// Because the entry still has a bundle id, no waiting bundle is built from it.
		assertEquals(0, service.getCurrentBundles(buyer.getId(), null, null).size());
	}

	@Test
	void reExportingAFailedBundleMovesTheUnselectedEntriesOutOfTheStoredBundle() throws Exception {
		noDefaultExportTemplate();
		Buyer buyer = addBuyer();
		AccountEntry kept = addEntry(buyer.getId(), YEAR_2024, PURCHASES);
		AccountEntry moved = addEntry(buyer.getId(), YEAR_2024, PURCHASES);
		AccountEntryBundle bundle = store(service.getCurrentBundles(buyer.getId(), YEAR_2024, PURCHASES).get(0));
		// The failure deselects both entries of the stored bundle.
		assertTrue(service.exportBundleFailed(bundle.getId(), USER));
		AccountEntryBundle failed = bundleDAO.getByID(bundle.getId());
		// Only the in-memory copy is changed: kept is selected again before the re-export, moved
		// stays deselected.
		failed.getListAccountEntries().stream().filter(e -> e.getId().equals(kept.getId())).forEach(e -> e.setExport(true));

		// The re-export stores the failed bundle again holding only the selected entry, so moved
		// is taken out of it.
		assertFalse(service.export(failed, USER, 1, "journal", "txt").getResult());
		assertEquals(Collections.singletonList(kept.getId()),
				bundleDAO.getByID(bundle.getId()).getListAccountEntries().stream().map(AccountEntry::getId).collect(Collectors.toList()));
		// The bundle id moved now has is recorded to check that a later success leaves it alone.
		String movedTo = entryDAO.getByID(moved.getId()).getBundleID();
		assertTrue(service.exportBundleSuccess(bundle.getId(), USER));
		assertEquals(movedTo, entryDAO.getByID(moved.getId()).getBundleID());
		// The success of the original bundle neither takes moved back nor selects it.
		assertFalse(entryDAO.getByID(moved.getId()).isExport());
	}
}
