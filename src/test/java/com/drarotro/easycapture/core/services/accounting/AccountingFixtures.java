package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.bson.types.ObjectId;

import play.inject.BindingKey;

/**
 * Buyers, accounts and entries of the accounting tests. Names are unique, so tests sharing the
 * database do not see each other's data.
 */
public final class AccountingFixtures {

	public static final User USER = new User("accounting-tester", "secret");

	public static final FinancialPeriod YEAR_2024 = new FinancialPeriod(date(2024, 1, 1), date(2024, 12, 31), true);
	public static final FinancialPeriod YEAR_2025 = new FinancialPeriod(date(2025, 1, 1), date(2025, 12, 31), false);
	public static final Ledger PURCHASES = new Ledger("Achats", "HA", LedgerType.PURCHASE, true);
	public static final Ledger SALES = new Ledger("Ventes", "VT", LedgerType.SALES, false);

	private AccountingFixtures() {
	}

	public static String unique(String name) {
		return name + " " + UUID.randomUUID().toString().substring(0, 8);
	}

	public static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/** A buyer with the purchase and sales ledgers and the 2024 and 2025 periods, added through BuyerService. */
	public static Buyer addBuyer() throws Exception {
		Buyer buyer = new Buyer(null, unique("Accounting buyer"), null, false, new ArrayList<>(), null, null, null, null,
				Arrays.asList(YEAR_2024, YEAR_2025), Arrays.asList(PURCHASES, SALES));
		TestApplication.instanceOf(BuyerService.class).addEditBuyer(buyer, USER);
		return buyer;
	}

	public static SupplierAccount supplier(String buyerID, String general, String personal, String label) {
		return new SupplierAccount(null, general, label, buyerID, Account.STATUS_ACCOUNT.ACTIVE, new HashMap<>(), false, personal, null, true);
	}

	public static SimpleAccount simple(String buyerID, String number, String label) {
		return new SimpleAccount(null, number, label, buyerID, Account.STATUS_ACCOUNT.ACTIVE, new HashMap<>(), false, null, true);
	}

	public static VATAccount vat(String buyerID, String number, double rate) {
		return new VATAccount(null, number, "TVA " + rate, buyerID, Account.STATUS_ACCOUNT.ACTIVE, new HashMap<>(), false, rate, null, true);
	}

	/** Stores the accounts of the usual purchase: supplier FACME/401000, charges 606100 and 606200, VAT 445660 at 20%. */
	public static void addPurchaseAccounts(String buyerID) {
		AccountService accountService = TestApplication.instanceOf(AccountService.class);
		for (Account account : Arrays.asList(supplier(buyerID, "401000", "FACME", "ACME"), simple(buyerID, "606100", "Fournitures"),
				simple(buyerID, "606200", "Petit equipement"), vat(buyerID, "445660", 20.0))) {
			accountService.editAccount(account, false, USER, false);
		}
	}

	/** A decimal index of unit 1 as the document's flat indexes hold it. */
	public static IndexInfo index(String id, String text) {
		return new DecimalIndexInfo(id, 1, id, 1, null, new DetectionUnitSource(text), DocIndexType.DECIMAL, null);
	}

	public static AccountEntryLine line(String accountNumber, String genericAccountNumber, double amount, Meaning meaning) {
		return new AccountEntryLine("Facture F123 ACME", accountNumber, genericAccountNumber, amount, meaning, new ArrayList<>(), null);
	}

	/** An entry of the purchase ledger for 2024, selected for export and in no bundle. */
	public static AccountEntry entry(String buyerID, String documentBeanId, AccountEntryLine... lines) {
		return new AccountEntry(null, new ArrayList<>(Arrays.asList(lines)), documentBeanId, buyerID, "", null, date(2024, 3, 15), true,
				YEAR_2024, PURCHASES);
	}

	/** The entry of a 120.00 invoice: 120 credit to the supplier, 100 charge and 20 VAT debit. */
	public static AccountEntry purchase(String buyerID, String documentBeanId) {
		return entry(buyerID, documentBeanId, line("FACME", "401000", 120.0, Meaning.CREDIT), line("606100", null, 100.0, Meaning.DEBIT),
				line("445660", null, 20.0, Meaning.DEBIT));
	}

	/** An entry of the purchase ledger for 2024 on a document of its own, stored with no bundle. */
	public static AccountEntry addPurchase(String buyerID) {
		AccountEntry entry = purchase(buyerID, ObjectId.get().toString());
		TestApplication.instanceOf(AccountEntryDAO.class).save(entry);
		return entry;
	}

	/** No export template is the default any more (the templates are shared by the tests). */
	public static void noDefaultExportTemplate() {
		db().get("ACCOUNTS_TEMPLATE_EXPORT_COLLECTION").update("{templateDefault: true}").multi().with("{$set: {templateDefault: false}}");
	}

	public static AppMongoDatabase db() {
		return TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"));
	}

	public static <T> List<T> list(Iterable<T> items) {
		return StreamSupport.stream(items.spliterator(), false).collect(Collectors.toList());
	}
}
