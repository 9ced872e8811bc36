/*
 * Exports bundles through BundleService with different default export templates and checks the
 * bytes, names and content types produced, then how the default template is stored. A Mustache
 * text template loops over accountEntries, writing one semicolon-separated line per entry line
 * and, under it, one line per analytical breakdown line. waitingBundle gives each test a fresh
 * buyer with the fixture purchase accounts and a single entry whose charge line is split 60/40
 * over two sections. The cases cover plain output, variables bound to no id, the zip option with
 * the document's PDF, a Sage template that writes no file, and encrypted storage of the default
 * template.
 */
package com.drarotro.easycapture.core.services.accounting.export;

import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.USER;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.addPurchaseAccounts;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.db;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.purchase;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.BasicPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SingleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedPlan;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.export.CompactExportOption;
import com.drarotro.easycapture.core.accounting.export.ExportVariable;
import com.drarotro.easycapture.core.accounting.export.ExportVariableModel.CONTEXT_VARIABLE;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.accounting.bundle.BundleService;
import com.drarotro.testsupport.TestApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * Export of a bundle through BundleService, AccountingExportService and
 * ExportAccountingServiceMustache, and the export templates, as the module builds them. Each test
 * makes its own template the default.
 */
class AccountingExportServiceTest {

	/**
	 * Triple braces write values without Mustache's HTML escaping, so a label such as "R&D" is
	 * printed as it is; the inner section repeats for each breakdown line of an entry line.
	 */
	private static final String TEMPLATE = "{{#accountEntries}}\n"
			+ "{{{journal}}};{{{date}}};{{{compte}}};{{{tiers}}};{{{piece}}};{{{libelle}}};{{{debit}}};{{{credit}}};{{{taux}}}\n"
			+ "{{#analyticalBreakDownLines}}\nA;{{{section}}};{{{montantAna}}}\n{{/analyticalBreakDownLines}}\n"
			+ "{{/accountEntries}}\n";

	/**
	 * All three come from the same injector, so the DAO sees the templates the service saves.
	 */
	private final AccountingExportService exportService = TestApplication.instanceOf(AccountingExportService.class);
	private final BundleService bundleService = TestApplication.instanceOf(BundleService.class);
	private final AccountingTemplateExportDAO templateDAO = TestApplication.instanceOf(AccountingTemplateExportDAO.class);

	/**
	 * A variable of the GENERAL context, which fills the placeholders of each entry line.
	 */
	private static ExportVariable variable(String name, String idToBind) {
		return new ExportVariable(name, idToBind, CONTEXT_VARIABLE.GENERAL);
	}

	/**
	 * The template is saved first so it has an id; changeTemplateUsed then makes it the default
	 * and must report success.
	 */
	private void makeDefault(AccountingExportTemplate template) {
		exportService.save(template, USER);
		assertTrue(templateDAO.changeTemplateUsed(template.getId()));
	}

	/**
	 * The text is encoded as windows-1252, and the flag decides whether the output is zipped with
	 * the documents. The variable list is a mutable ArrayList so a test can add variables, and the
	 * two ANALYTICALBREAKDOWN variables feed the inner section.
	 */
	private AccountingExportTemplateTxtCSV csvTemplate(boolean zip) {
		return new AccountingExportTemplateTxtCSV(null, false, TEMPLATE, "windows-1252", new CompactExportOption(zip),
				new ArrayList<>(Arrays.asList(variable("journal", "LEDGER_CODE"), variable("date", "ENTRY_DATE_VARIABLE"), variable("compte", "ACCOUNT_VARIABLE"),
						variable("tiers", "PERSONAL_ACCOUNT_VARIABLE"), variable("piece", "PIECE_NUMBER_ENTRY_VARIABLE"), variable("libelle", "LABEL_VARIABLE"),
						variable("debit", "DEBIT_VARIABLE"), variable("credit", "CREDIT_VARIABLE"), variable("taux", "VAT_RATE_VARIABLE"),
						new ExportVariable("section", "ANALYTIC_SECTION_CODE", CONTEXT_VARIABLE.ANALYTICALBREAKDOWN),
						new ExportVariable("montantAna", "ANALYTIC_AMOUNT", CONTEXT_VARIABLE.ANALYTICALBREAKDOWN))));
	}

	/** The waiting bundle of a new buyer holding one purchase entry of the given document, its charge line broken down on two sections. */
	private AccountEntryBundle waitingBundle(String documentBeanId) throws Exception {
		Buyer buyer = addBuyer();
		addPurchaseAccounts(buyer.getId());
		AccountEntry entry = purchase(buyer.getId(), documentBeanId);
		// The label holds "&" and an accented letter, to check both the unescaped output and the
		// windows-1252 encoding.
		entry.getLineAccountEntries().forEach(l -> l.setLabelLine("Facture F123 R&D été"));
		// Line index 1 is the 606100 charge line of the fixture purchase; it is split 60 to MKT
		// and 40 to SAL.
		entry.getLineAccountEntries().get(1).setAnalyticalBreakdown(new VentilatedByPlan(Arrays.asList(new VentilatedPlan(new BasicPlan("P1", "Departements"),
				Arrays.asList(new SingleVentilatedLine(new Section("Marketing", "MKT"), 60.0), new SingleVentilatedLine(new Section("Ventes", "SAL"), 40.0))))));
		TestApplication.instanceOf(AccountEntryDAO.class).save(entry);
		// The new buyer holds only this entry, so its single waiting bundle is the first one.
		return bundleService.getCurrentBundles(buyer.getId(), null, null).get(0);
	}

	@Test
	void aBundleIsExportedAsOneLinePerEntryLineInTheTemplatesEncodingAndBecomesExported() throws Exception {
		makeDefault(csvTemplate(false));
		AccountEntryBundle bundle = waitingBundle(ObjectId.get().toString());
		// Other buyers hold 445660 at 20%: the rate printed is this buyer's.
		db().get("ACCOUNTS_COLLECTION").update("{buyerID: #, accountNumber: '445660'}", bundle.getBuyerID()).with("{$set: {vatRate: 5.5}}");

		// The third argument is printed as the piece field: 100 here, while the tests that pass 1
		// expect ";1;".
		ExportedBundle exported = bundleService.export(bundle, USER, 100, "journal", "csv");

		assertTrue(exported.getResult());
		// A result that carries output is an ExportedBundleFile.
		ExportedBundleFile file = (ExportedBundleFile) exported;
		assertEquals("application/octet-stream", file.getContentType());
		// The file name joins the base name and the extension passed to export.
		assertEquals("journal.csv", file.getFileName());
		String label = "Facture F123 R&D été";
		// Each entry line puts its amount under debit or credit and leaves the other empty; the
		// date comes from the fixture, and only the VAT line prints a rate, 5.5, this buyer's
		// value. The two analytical lines follow the charge line, and every line ends with CRLF.
		String expected = "HA;15/03/2024;401000;FACME;100;" + label + ";;120.0;\r\n"
				+ "HA;15/03/2024;606100;;100;" + label + ";100.0;;\r\n"
				+ "A;MKT;60.0\r\n"
				+ "A;SAL;40.0\r\n"
				+ "HA;15/03/2024;445660;;100;" + label + ";20.0;;5.5\r\n";
		// Comparing bytes in windows-1252 checks the encoding too: the accented letter is a single
		// byte there.
		assertArrayEquals(expected.getBytes(Charset.forName("windows-1252")), IOUtils.toByteArray(file.getFile()));

		// Marking the export as succeeded makes the bundle EXPORTED and leaves its entry selected,
		// still pointing to the bundle.
		assertTrue(bundleService.exportBundleSuccess(bundle.getId(), USER));
		AccountEntryBundle stored = TestApplication.instanceOf(AccountEntryBundleDAO.class).getByID(bundle.getId());
		assertEquals(AccountEntryBundle.STATE.EXPORTED, stored.getState());
		AccountEntry entry = TestApplication.instanceOf(AccountEntryDAO.class).getByID(stored.getListAccountEntries().get(0).getId());
		assertTrue(entry.isExport());
		assertEquals(bundle.getId(), entry.getBundleID());
	}

	@Test
	void aVariableBoundToNoIdIsExportedEmpty() throws Exception {
		AccountingExportTemplateTxtCSV template = csvTemplate(false);
		// Neither "vide" nor "videAna" occurs in the template text, so this only shows that
		// variables bound to no id, in either context, do not stop the usual first line being
		// written.
		template.getExportVariableList().add(variable("vide", null));
		template.getExportVariableList().add(new ExportVariable("videAna", null, CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));
		makeDefault(template);

		ExportedBundleFile file = (ExportedBundleFile) bundleService.export(waitingBundle(ObjectId.get().toString()), USER, 1, "journal", "csv");

		assertTrue(new String(IOUtils.toByteArray(file.getFile()), "windows-1252").startsWith("HA;15/03/2024;401000;FACME;1;"));
	}

	@Test
	void withTheZipOptionTheDocumentsPdfGoBesideTheFile() throws Exception {
		makeDefault(csvTemplate(true));
		byte[] pdf = "%PDF-1.4 facture".getBytes(StandardCharsets.US_ASCII);
		// The save returns the stored file's id, which the document below refers to.
		String fileId = TestApplication.instanceOf(DocumentFileDao.class).save(new DocumentFileInfo("F123.pdf", pdf.length), new ByteArrayInputStream(pdf));
		// The value 4242 reappears as the PDF's name inside the zip.
		DocumentBean document = new DocumentBean(null, 4242, 1, 0);
		document.setFileId(fileId);
		// The document must be stored so the entry can point to it by its id.
		TestApplication.instanceOf(DocumentBeanDao.class).saveWithoutRpage(document);
		AccountEntryBundle bundle = waitingBundle(document.getId());

		ExportedBundleFile file = (ExportedBundleFile) bundleService.export(bundle, USER, 1, "journal", "csv");

		// With the zip option the output is a zip named after the base name instead of the csv.
		assertEquals("application/zip", file.getContentType());
		assertEquals("journal.zip", file.getFileName());
		// A LinkedHashMap keeps the order of the zip entries, which the assertion below checks.
		Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
		try (ZipInputStream zip = new ZipInputStream(file.getFile())) {
			for (ZipEntry zipEntry = zip.getNextEntry(); zipEntry != null; zipEntry = zip.getNextEntry()) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				IOUtils.copy(zip, content);
				entries.put(zipEntry.getName(), content.toByteArray());
			}
		}
		// The journal comes first, then one PDF per document, named by the document's 4242.
		assertEquals(Arrays.asList("journal.csv", "4242.pdf"), new ArrayList<>(entries.keySet()));
		assertTrue(new String(entries.get("journal.csv"), "windows-1252").startsWith("HA;15/03/2024;401000;FACME;1;"));
		assertArrayEquals(pdf, entries.get("4242.pdf"));
	}

	@Test
	void aTemplateTheClientWritesGivesNoFileButStoresTheBundle() throws Exception {
		// A Sage template is one the client writes itself, so the export produces no file.
		makeDefault(new AccountingExportTemplateSageOM(null, false, "C:/Sage/DEMO.mae", "compta", "s3cret", false));
		AccountEntryBundle bundle = waitingBundle(ObjectId.get().toString());

		ExportedBundle exported = bundleService.export(bundle, USER, 1, "journal", "csv");

		// The result is true but carries no file, and the bundle is still stored.
		assertTrue(exported.getResult());
		assertFalse(exported instanceof ExportedBundleFile);
		assertNotNull(TestApplication.instanceOf(AccountEntryBundleDAO.class).getByID(bundle.getId()));
	}

	@Test
	void theDefaultTemplateIsSavedEncryptedReadDecryptedAndChanged() {
		AccountingExportTemplateTxtCSV csv = csvTemplate(false);
		// The csv template becomes the default before the Sage one is saved, so saving alone must
		// not change the default.
		makeDefault(csv);
		AccountingExportTemplateSageOM sage = new AccountingExportTemplateSageOM(null, false, "C:/Sage/DEMO.mae", "compta", "s3cret", false);
		exportService.save(sage, USER);

		// The raw document shows the password stored encrypted and flagged as crypted.
		Map<?, ?> stored = db().get("ACCOUNTS_TEMPLATE_EXPORT_COLLECTION").findOne(new ObjectId(sage.getId())).as(Map.class);
		assertNotEquals("s3cret", stored.get("password"));
		assertEquals(true, stored.get("crypted"));
		assertEquals(csv.getId(), exportService.getDefaultExportTemplate().getId());

		// After changing the default, it comes back decrypted and is the only template flagged as
		// default.
		assertTrue(templateDAO.changeTemplateUsed(sage.getId()));
		AccountingExportTemplate current = exportService.getDefaultExportTemplate();
		assertEquals(sage.getId(), current.getId());
		assertEquals("s3cret", ((AccountingExportTemplateSageOM) current).getPassword());
		assertEquals(1, db().get("ACCOUNTS_TEMPLATE_EXPORT_COLLECTION").count("{templateDefault: true}"));
	}
}
