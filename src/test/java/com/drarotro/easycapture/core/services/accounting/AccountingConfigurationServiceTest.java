/*
 * Checks the default general accounting configuration against the module's messages and fixed
 * sizes, then saves a changed configuration and reads it back. The test edits whichever
 * configuration is already stored, falling back to the defaults only when getConfig returns null,
 * so it gives the same result on an empty database and on one shared with other tests. The final
 * count of one stored document shows that saving a configuration read back from the service
 * updates the stored one instead of adding a second.
 */
package com.drarotro.easycapture.core.services.accounting;

import static com.drarotro.easycapture.core.services.accounting.AccountingFixtures.db;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.testsupport.TestApplication;

import org.junit.jupiter.api.Test;

/**
 * The general accounting configuration through AccountingConfigurationService as the module
 * builds it.
 */
class AccountingConfigurationServiceTest {

	/**
	 * Taken from the test application's injector, so the service is wired with the same DAOs and
	 * messages as the module.
	 */
	private final AccountingConfigurationService service = TestApplication.instanceOf(AccountingConfigurationService.class);

	@Test
	void theDefaultConfigurationFollowsTheBrandingAndTheSavedOneIsReadBack() {
		// The expected labels are read from the messages, so these assertions follow whatever
		// branding the messages carry rather than fixed text.
		MessagesI18n messages = TestApplication.instanceOf(MessagesI18n.class);
		GeneralAccountingConfiguration defaults = service.getDefaultConfig();
		assertEquals(6, defaults.getAccountNumberSize());
		assertEquals(30, defaults.getMaxLabelEntryLenght());
		assertEquals(10, defaults.getPersonalAccountNumberSize());
		// The purchase label format is the branding's opening label followed by the date and
		// invoice-id variables, each joined with an underscore.
		assertEquals(messages.getMessage("accounting.configuration.beginning.format.label") + "_<CURRENT_DATE_VARIABLE>_<ID_INVOICE_VARIABLE>",
				defaults.getFormatLabelEntry().get(LedgerType.PURCHASE).getLabel());
		assertEquals("TYPEDOC_INDEX", defaults.getSwitchEntryLine().get(0).getKey());
		assertEquals(messages.getMessage("accounting.configuration.mapping.typedoc.value"), defaults.getSwitchEntryLine().get(0).getValue());
		assertEquals(AnalyticalBreakDownValidation.NONE, defaults.getAnalyticalBreakDownValidation());
		assertEquals("DATE_INDEX", defaults.getFinancialPeriodBinding());

		// If another test already saved a configuration, that one is edited here, which keeps the
		// collection at a single document.
		GeneralAccountingConfiguration configuration = service.getConfig() != null ? service.getConfig() : defaults;
		configuration.setMaxLabelEntryLenght(42);
		configuration.getFormatLabelEntry().put(LedgerType.SALES, new LabelLine("Vente <THIRDPART_VARIABLE>", true));
		service.save(configuration);
		// Saving the object getConfig returns must update the stored document; if it were inserted
		// anew, the count checked below would be two.
		service.save(service.getConfig());

		GeneralAccountingConfiguration read = service.getConfig();
		assertNotNull(read.getId());
		assertEquals(42, read.getMaxLabelEntryLenght());
		assertEquals("Vente <THIRDPART_VARIABLE>", read.getFormatLabelEntry().get(LedgerType.SALES).getLabel());
		assertEquals(1, db().get("ACCOUNTING_CONFIGURATION_COLLECTION").count());
	}
}
