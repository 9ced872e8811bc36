/*
 * Checks the generic identification templates kept for each third-party type: a supplier template
 * on invoices and a client template on sales invoices, each holding KEYWORD_INDEX as its first
 * full-text extractor. An index is then edited by id on the client template: added by the first
 * edit, replaced by the second, then deleted. phoneAs builds the indexes used for this from the
 * supplier template's phone index.
 */
package com.drarotro.easycapture.core.services.template;

import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;
import com.drarotro.testsupport.TestApplication;

import org.junit.jupiter.api.Test;

/**
 * The generic identification templates of suppliers and clients, through ThirdPartTemplateService.
 */
class ThirdPartTemplateServiceTest {

	private final ThirdPartTemplateService service = TestApplication.instanceOf(ThirdPartTemplateService.class);

	/** A new index, made from a copy of the suppliers' phone index. */
	private DocIndexExtractorImpl phoneAs(String id, String name) {
		// The supplier template is loaded on each call, and the new id and name are set on the
		// extractor taken from it.
		DocIndexExtractorImpl index = (DocIndexExtractorImpl) service.loadByThirdPartType(AThirdPart.THIRD_PART_TYPE.SUPPLIER).getExtractorByID("PHONE_INDEX");
		index.setId(id);
		index.setDocIndexName(name);
		return index;
	}

	@Test
	void oneTemplatePerThirdPartyTypeIsSeededWithItsKeywordIndex() {
		ThirdPartTemplate suppliers = service.loadByThirdPartType(AThirdPart.THIRD_PART_TYPE.SUPPLIER);
		ThirdPartTemplate clients = service.loadByThirdPartType(AThirdPart.THIRD_PART_TYPE.CLIENT);

		assertEquals(DocumentType.INVOICE, suppliers.getDocumentType());
		assertEquals(DocumentType.SALES_INVOICE, clients.getDocumentType());
		// The first extractor whose value is full text is the keyword index in both templates.
		assertEquals("KEYWORD_INDEX", suppliers.getExtractorByValueClass(ElementExtractorFullText.class).get(0).getId());
		assertEquals("KEYWORD_INDEX", clients.getExtractorByValueClass(ElementExtractorFullText.class).get(0).getId());
	}

	@Test
	void anIndexIsReplacedAddedAndDeleted() {
		String templateID = service.loadByThirdPartType(AThirdPart.THIRD_PART_TYPE.CLIENT).getId();
		int count = service.loadByThirdPartType(AThirdPart.THIRD_PART_TYPE.CLIENT).getExtractors().size();

		// Two edits with the same id add only one index, and the second edit's name replaces the
		// first.
		service.editIndex(templateID, phoneAs("IBAN_INDEX", "IBAN"), USER);
		service.editIndex(templateID, phoneAs("IBAN_INDEX", "Bank account"), USER);
		ThirdPartTemplate stored = service.loadByThirdPartType(AThirdPart.THIRD_PART_TYPE.CLIENT);
		assertEquals(count + 1, stored.getExtractors().size());
		assertEquals("Bank account", stored.getExtractorByID("IBAN_INDEX").getDocIndexName());

		// Deleting by id removes only that index; the keyword index stays.
		service.deleteIndex(templateID, "IBAN_INDEX", USER);
		stored = service.loadByThirdPartType(AThirdPart.THIRD_PART_TYPE.CLIENT);
		assertNull(stored.getExtractorByID("IBAN_INDEX"));
		assertNotNull(stored.getExtractorByID("KEYWORD_INDEX"));
		assertNull(service.editIndex("000000000000000000000000", phoneAs("X", "X"), USER));
	}
}
