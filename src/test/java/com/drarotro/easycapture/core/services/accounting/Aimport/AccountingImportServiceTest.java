/*
 * Saves Sage import templates through AccountingImportService and checks both the raw stored
 * document and the export templates derived from it. The first save runs with no default export
 * template, so it is expected to generate one that carries the import template's company file and
 * password. The second import template then shows that the boolean passed to
 * saveAndCheckExportTemplate decides whether the existing default export template is overwritten.
 * When it is overwritten, the default keeps its id and only takes the new file and password.
 */
package com.drarotro.easycapture.core.services.accounting.Aimport;

import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.USER;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.db;
import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.noDefaultExportTemplate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.imports.AccountsTemplateImportSageOM;
import com.drarotro.easycapture.core.services.accounting.export.AccountingExportService;
import com.drarotro.testsupport.TestApplication;

import java.util.Map;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * Import templates saved with the export template they go with, through AccountingImportService as
 * the module builds it.
 */
class AccountingImportServiceTest {

	/**
	 * Both services come from the same injector, so the export service sees the templates the
	 * import service writes.
	 */
	private final AccountingImportService service = TestApplication.instanceOf(AccountingImportService.class);
	private final AccountingExportService exportService = TestApplication.instanceOf(AccountingExportService.class);

	@Test
	void anImportTemplateIsSavedEncryptedWithItsExportTemplateWhichReplacesTheDefaultWhenAsked() {
		// Export templates are shared by the tests, so the default flag is cleared first;
		// otherwise this save would find a default and generate nothing.
		noDefaultExportTemplate();
		AccountsTemplateImportSageOM first = new AccountsTemplateImportSageOM(null, false, "C:/Sage/A.mae", "compta", "s3cret", false);

		service.saveAndCheckExportTemplate(first, false, USER);

		// The document is read raw as a Map so the password field is seen as stored, before the
		// service's decryption on read.
		Map<?, ?> stored = db().get("ACCOUNTS_TEMPLATE_IMPORT_COLLECTION").findOne(new ObjectId(first.getId())).as(Map.class);
		assertNotEquals("s3cret", stored.get("password"));
		// Reading through the service gives the plain password back, so encryption happens on save
		// and decryption on read.
		assertEquals("s3cret", ((AccountsTemplateImportSageOM) service.getImportTemplateById(first.getId())).getPassword());
		AccountingExportTemplate generated = exportService.getDefaultExportTemplate();
		assertTrue(generated instanceof AccountingExportTemplateSageOM);
		assertEquals("C:/Sage/A.mae", ((AccountingExportTemplateSageOM) generated).getCompanyFile());
		assertEquals("s3cret", ((AccountingExportTemplateSageOM) generated).getPassword());

		// with a default export template, a new one is generated only when asked, in its place
		AccountsTemplateImportSageOM second = new AccountsTemplateImportSageOM(null, false, "C:/Sage/B.mae", "compta", "autre", false);
		// With false, the existing default generated from the first template stays, so its company
		// file is still A.
		service.saveAndCheckExportTemplate(second, false, USER);
		assertEquals("C:/Sage/A.mae", ((AccountingExportTemplateSageOM) exportService.getDefaultExportTemplate()).getCompanyFile());
		service.saveAndCheckExportTemplate(second, true, USER);
		AccountingExportTemplate replaced = exportService.getDefaultExportTemplate();
		// The same id shows the default export template was replaced in place rather than a second
		// one being added.
		assertEquals(generated.getId(), replaced.getId());
		assertEquals("C:/Sage/B.mae", ((AccountingExportTemplateSageOM) replaced).getCompanyFile());
		assertEquals("autre", ((AccountingExportTemplateSageOM) replaced).getPassword());
	}
}
