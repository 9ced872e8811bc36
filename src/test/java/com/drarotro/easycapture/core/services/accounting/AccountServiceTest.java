/*
 * Drives AccountService against the database with a new buyer in each test: creating and
 * renumbering accounts, searching them, and building accounting templates from a validated entry
 * and the document's indexes. Templates are compared through a short text per ordered line, built
 * by describe: order, account number (the personal number for supplier accounts), each bound index
 * as id/unit/VAT bind x multiplier, and the debit or credit meaning. The invoice indexes give 120
 * including VAT, 100 before VAT, 20 of VAT and a rate of 20, and the expected multipliers are
 * shares of these amounts.
 */
package com.drarotro.easycapture.core.services.accounting;

import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.USER;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.addPurchaseAccounts;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.entry;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.index;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.line;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.list;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.purchase;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.simple;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.supplier;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The chart of accounts and the learning of accounting templates through AccountService as the
 * module builds it.
 */
class AccountServiceTest {

	private final AccountService service = TestApplication.instanceOf(AccountService.class);

	/**
	 * Supplier accounts are compared by their personal number (such as FACME) and all others by
	 * account number, so one list can mix both kinds.
	 */
	private static List<String> numbers(Iterable<Account> accounts) {
		return list(accounts).stream().map(a -> a instanceof SupplierAccount ? ((SupplierAccount) a).getPersonalAccountNumber() : a.getAccountNumber())
				.collect(Collectors.toList());
	}

	/**
	 * Amounts use a decimal comma, as on the documents; any extra indexes, such as a document
	 * type, are appended after the four amounts.
	 */
	private static FlatDocumentIndexes invoiceIndexes(AIndexInfo... more) {
		List<AIndexInfo> indexes = new ArrayList<>(Arrays.asList(index("AMOUNT_INCLUDING_VAT_INDEX", "120,00"), index("AMOUNT_EX_VAT_INDEX", "100,00"),
				index("VAT_AMOUNT_INDEX", "20,00"), index("VAT_RATE_INDEX", "20")));
		indexes.addAll(Arrays.asList(more));
		return new FlatDocumentIndexes(indexes);
	}

	/**
	 * Casts every ordered line to a binding account, so it only works on templates whose lines are
	 * all of that kind.
	 */
	private static String describe(OrderedAccount ordered) {
		BindingAccount binding = (BindingAccount) ordered;
		String account = binding.getAccount() instanceof SupplierAccount ? ((SupplierAccount) binding.getAccount()).getPersonalAccountNumber()
				: binding.getAccount().getAccountNumber();
		String indexes = binding.getIndexAccounts().stream().map(i -> i.getIndexID() + "/" + i.getIdUnit() + "/" + i.getVatBind() + "x" + i.getMultiplier())
				.collect(Collectors.joining(","));
		return binding.getOrdre() + " " + account + " " + indexes + " " + binding.getMeaning();
	}

	@Test
	void aSupplierAccountIsCreatedWithItsThirdPartAndAnExistingNumberIsRefusedWhenAsked() throws Exception {
		Buyer buyer = addBuyer();
		SupplierAccount account = supplier(buyer.getId(), "401000", "FACME", "ACME");

		// A null result means the account was accepted; the same object then holds the id it was
		// stored under.
		assertNull(service.editAccount(account, true, USER, false));

		assertNotNull(account.getId());
		Account stored = list(service.getAccountsByBuyerID(buyer.getId())).get(0);
		assertTrue(stored instanceof SupplierAccount);
		assertEquals("FACME", ((SupplierAccount) stored).getPersonalAccountNumber());
		ThirdPart thirdPart = TestApplication.instanceOf(ThirdPartService.class).getThirdPartByBuyerIdAndPersonalAccountNumber(buyer.getId(), "FACME");
		assertEquals("ACME", thirdPart.getName());
		assertEquals(AThirdPart.THIRD_PART_TYPE.SUPPLIER, thirdPart.getPartType());
		// The new third part holds a default template whose first line credits the supplier with
		// the whole amount including VAT: unit 1, VAT bind -1, multiplier 1.
		TemplateAccountEntry template = thirdPart.getTemplateAccountEntry().get(0);
		assertTrue(template.getDefaultTemplate());
		assertEquals("0 FACME AMOUNT_INCLUDING_VAT_INDEX/1/-1.0x1.0 CREDIT", describe(template.getListAccountOrdered().get(0)));

		SupplierAccount again = supplier(buyer.getId(), "401000", "FACME", "ACME bis");
		// The same personal number again is refused with an error code; with the last argument
		// true it is accepted instead, and the existing account is updated, leaving one account
		// with the new label.
		assertEquals("ERROR_ACCOUNT_ALREADY_EXIST", service.editAccount(again, false, USER, false));
		assertNull(service.editAccount(again, false, USER, true));

		List<Account> accounts = list(service.getAccountsByBuyerID(buyer.getId()));
		assertEquals(1, accounts.size());
		assertEquals(account.getId(), accounts.get(0).getId());
		assertEquals("ACME bis", accounts.get(0).getLabel());
	}

	@Test
	void renumberingAnAccountMovesTheUnexportedEntriesToTheNewNumber() throws Exception {
		Buyer buyer = addBuyer();
		SimpleAccount account = simple(buyer.getId(), "606100", "Fournitures");
		service.editAccount(account, false, USER, false);
		// An unexported entry with one debit line on the old number, also held in a waiting
		// bundle, so renumbering has to rewrite both copies.
		AccountEntry entry = entry(buyer.getId(), "doc", line("606100", null, 100.0, Meaning.DEBIT));
		entry.setExport(false);
		TestApplication.instanceOf(com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO.class).save(entry);
		AccountEntryBundle waiting = new AccountEntryBundle(null, buyer.getId(), null, new Date(), AccountEntryBundle.STATE.WAITING,
				Collections.singletonList(entry), null, null, false, null);
		AccountEntryBundleDAO bundleDAO = TestApplication.instanceOf(AccountEntryBundleDAO.class);
		bundleDAO.save(waiting);

		SimpleAccount renumbered = simple(buyer.getId(), "606110", "Fournitures");
		// Reusing the stored id with a new number makes this an edit of that account, not a second
		// account.
		renumbered.setId(account.getId());
		assertNull(service.editAccount(renumbered, false, USER, false));

		assertEquals(Collections.singletonList("606110"), numbers(service.getAccountsByBuyerID(buyer.getId())));
		AccountEntry moved = TestApplication.instanceOf(com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO.class).getByID(entry.getId());
		assertEquals("606110", moved.getLineAccountEntries().get(0).getAccountNumber());
		assertEquals("606110", bundleDAO.getByID(waiting.getId()).getListAccountEntries().get(0).getLineAccountEntries().get(0).getAccountNumber());
	}

	@Test
	void accountsAreFoundByTheStartOrAPartOfTheirNumberOrLabelAndListedByType() throws Exception {
		Buyer buyer = addBuyer();
		// Adds FACME, 606100, 606200 and the VAT account 445660 at a rate of 20, as the listing
		// checks at the end show.
		addPurchaseAccounts(buyer.getId());
		String id = buyer.getId();

		assertEquals(Arrays.asList("FACME", "606100"), numbers(service.getAccountsByAutocomplete(id, "f", 10, 0, Autocomplete.SearchMode.START_WITH, null)));
		assertEquals(Arrays.asList("606100", "606200"), numbers(service.getAccountsByAutocomplete(id, "606", 10, 0, Autocomplete.SearchMode.START_WITH, "SimpleAccount")));
		// EQUIP occurs inside 606200's number or label but not at its start, so CONTAIN finds it
		// and START_WITH, on the next line, does not.
		assertEquals(Collections.singletonList("606200"), numbers(service.getAccountsByAutocomplete(id, "EQUIP", 10, 0, Autocomplete.SearchMode.CONTAIN, null)));
		assertEquals(Collections.emptyList(), numbers(service.getAccountsByAutocomplete(id, "EQUIP", 10, 0, Autocomplete.SearchMode.START_WITH, null)));
		// An empty text returns nothing; "*" is the way to list every account.
		assertEquals(Collections.emptyList(), numbers(service.getAccountsByAutocomplete(id, "", 10, 0, Autocomplete.SearchMode.CONTAIN, null)));
		// "*" lists every account, page by page in number order
		assertEquals(Arrays.asList("606100", "606200"), numbers(service.getAccountsByAutocomplete(id, "*", 2, 1, Autocomplete.SearchMode.CONTAIN, null)));
		// regex characters in the text match literally
		assertEquals(Collections.emptyList(), numbers(service.getAccountsByAutocomplete(id, "6.6", 10, 0, Autocomplete.SearchMode.CONTAIN, null)));

		// Both sides are sorted, since the order returned for a buyer is not what this check is
		// about.
		assertEquals(Arrays.asList("FACME", "606100", "606200", "445660").stream().sorted().collect(Collectors.toList()),
				numbers(service.getAccountsByBuyerID(id)).stream().sorted().collect(Collectors.toList()));
		// getByType is not limited to this buyer, so the check only asks that one of this buyer's
		// VAT accounts has a rate of 20.
		assertTrue(list(service.getByType(VATAccount.class)).stream().anyMatch(v -> v.getBuyerID().equals(id) && v.getVatRate() == 20.0));
	}

	@Test
	void aValidatedEntryTeachesTheTemplateAndLinksItsVatAccount() throws Exception {
		Buyer buyer = addBuyer();
		addPurchaseAccounts(buyer.getId());
		AccountEntry entry = purchase(buyer.getId(), "doc");

		// No existing template is passed, so a new one is built from the entry's lines matched
		// against the index amounts.
		TemplateAccountEntry template = service.changeTemplateAccountEntries(null, entry, buyer.getId(), invoiceIndexes());

		// Each of the three lines is bound whole (multiplier 1) to one index: the supplier to the
		// amount with VAT, the expense to the amount before VAT and the VAT line to the VAT
		// amount; the last two carry the rate 20 as their VAT bind and the supplier line carries
		// -1.
		assertEquals(Arrays.asList("0 FACME AMOUNT_INCLUDING_VAT_INDEX/1/-1.0x1.0 CREDIT", "1 606100 AMOUNT_EX_VAT_INDEX/1/20.0x1.0 DEBIT",
				"2 445660 VAT_AMOUNT_INDEX/1/20.0x1.0 DEBIT"), template.getListAccountOrdered().stream().map(AccountServiceTest::describe).collect(Collectors.toList()));

		// Copies VAT accounts from the template onto the entry's lines: the expense and VAT lines
		// get 445660 and the supplier line gets none.
		entry.setVatAccountFromTemplateAccountEntries(template);
		List<String> vat = entry.getLineAccountEntries().stream().map(l -> l.getVatAccountAssociated() == null ? "-" : l.getVatAccountAssociated().getAccountNumber())
				.collect(Collectors.toList());
		assertEquals(Arrays.asList("-", "445660", "445660"), vat);
	}

	@Test
	void twoLinesSummingToAnIndexAreBoundToTheirShareOfIt() throws Exception {
		Buyer buyer = addBuyer();
		addPurchaseAccounts(buyer.getId());
		// The expense of 100 is split 60 and 40 over two accounts; neither line equals the amount
		// before VAT, but together they make it.
		AccountEntry entry = entry(buyer.getId(), "doc", line("FACME", "401000", 120.0, Meaning.CREDIT), line("606100", null, 60.0, Meaning.DEBIT),
				line("606200", null, 40.0, Meaning.DEBIT), line("445660", null, 20.0, Meaning.DEBIT));

		TemplateAccountEntry template = service.changeTemplateAccountEntries(null, entry, buyer.getId(), invoiceIndexes());

		List<String> described = template.getListAccountOrdered().stream().map(AccountServiceTest::describe).collect(Collectors.toList());
		// Each share is the line's amount over the index: 60 / 100 = 0.6 and 40 / 100 = 0.4, and
		// these split lines carry a VAT bind of -1 instead of the rate.
		assertEquals("1 606100 AMOUNT_EX_VAT_INDEX/1/-1.0x0.6 DEBIT", described.get(1));
		assertEquals("2 606200 AMOUNT_EX_VAT_INDEX/1/-1.0x0.4 DEBIT", described.get(2));
	}

	@Test
	void meaningsSwitchWhenTheDocumentMatchesTheConfiguredSwitchAndASalesLedgerInvertsIt() throws Exception {
		Buyer buyer = addBuyer();
		addPurchaseAccounts(buyer.getId());
		AccountingConfigurationService configurationService = TestApplication.instanceOf(AccountingConfigurationService.class);
		GeneralAccountingConfiguration configuration = configurationService.getConfig();
		// Falls back to the default configuration when none is stored, so the switch can be set in
		// either case.
		if (configuration == null) {
			configuration = configurationService.getDefaultConfig();
		}
		// A document whose TYPEDOC_INDEX reads AVOIR is to have its meanings switched; the
		// configuration is saved so that the service picks the rule up.
		configuration.setSwitchEntryLine(Collections.singletonList(new OBPairValue<>("TYPEDOC_INDEX", "AVOIR")));
		configurationService.save(configuration);
		// The credit-note index with the value AVOIR, added only in the calls where the switch is
		// meant to apply.
		IndexInfo creditNote = new VarcharIndexInfo("TYPEDOC_INDEX", 1, "TYPEDOC_INDEX", 1, null, new DetectionUnitSource("AVOIR"), DocIndexType.VARCHAR, null);

		List<Meaning> switched = meanings(service.changeTemplateAccountEntries(null, purchase(buyer.getId(), "doc"), buyer.getId(), invoiceIndexes(creditNote)));
		// The purchase meanings CREDIT, DEBIT, DEBIT come out reversed on the credit note.
		assertEquals(Arrays.asList(Meaning.DEBIT, Meaning.CREDIT, Meaning.CREDIT), switched);

		AccountEntry sale = purchase(buyer.getId(), "doc");
		sale.setLedger(new Ledger("Ventes", "VT", LedgerType.SALES, false));
		// On a sales ledger the credit note comes back to CREDIT, DEBIT, DEBIT: the ledger's
		// inversion and the switch cancel out.
		assertEquals(Arrays.asList(Meaning.CREDIT, Meaning.DEBIT, Meaning.DEBIT),
				meanings(service.changeTemplateAccountEntries(null, sale, buyer.getId(), invoiceIndexes(creditNote))));
		AccountEntry invoiceOnSales = purchase(buyer.getId(), "doc");
		invoiceOnSales.setLedger(new Ledger("Ventes", "VT", LedgerType.SALES, false));
		// Without the credit-note index, the sales ledger on its own inverts the purchase
		// meanings.
		assertEquals(Arrays.asList(Meaning.DEBIT, Meaning.CREDIT, Meaning.CREDIT),
				meanings(service.changeTemplateAccountEntries(null, invoiceOnSales, buyer.getId(), invoiceIndexes())));
	}

	/**
	 * Casts each ordered line to a binding account, as describe does, and keeps only its debit or
	 * credit meaning.
	 */
	private static List<Meaning> meanings(TemplateAccountEntry template) {
		return template.getListAccountOrdered().stream().map(o -> ((BindingAccount) o).getMeaning()).collect(Collectors.toList());
	}
}
