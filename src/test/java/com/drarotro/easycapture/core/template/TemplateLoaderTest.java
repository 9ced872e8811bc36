/*
 * Tests TemplateLoader and TemplateDao on generic templates, of which each DocumentType has one
 * default, and on the buyers' copies that AssociatedTemplateService keeps in
 * AssociatedTemplateDAO. Every call goes to the shared TestApplication, so the database is shared
 * across tests. Tests use unique buyer names and index ids, and tests that change shared templates
 * undo the change at the end or in a finally block. Pushes made through createTemplate,
 * addIndexeToThirdPartsAndBuyersTemplate and delete are followed by awaitTemplateJob before a copy
 * is read. The loader's progression indicator lets only one template job run at a time.
 */
package com.drarotro.easycapture.core.template;

import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.USER;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.awaitTemplateJob;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.list;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.newIndex;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.testsupport.TestApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Generic templates, one set per document type, managed through TemplateLoader and pushed to the
 * buyers' copies through AssociatedTemplateService and TemplateActor.
 */
class TemplateLoaderTest {

	/**
	 * Passed as the first argument to AssociatedTemplateService.createTemplate and delete. It is
	 * used as it stands.
	 */
	private static final String GENERIC = "CAPTURE_GENERIC_CONSTANT";

	/**
	 * All three come from the shared application's injector, so each test instance works on the
	 * same database as every other test.
	 */
	private final TemplateLoader loader = TestApplication.instanceOf(TemplateLoader.class);
	private final TemplateDao dao = TestApplication.instanceOf(TemplateDao.class);
	private final AssociatedTemplateDAO copies = TestApplication.instanceOf(AssociatedTemplateDAO.class);

	/**
	 * Re-reads the buyer through BuyerService instead of using the object passed in, so the
	 * buyer's template-id map is the one stored at call time. getTemplateID maps a generic
	 * template's id to the id of this buyer's copy, which copies then loads.
	 */
	private Template copyOf(Buyer buyer, String genericID) {
		Buyer stored = TestApplication.instanceOf(com.drarotro.easycapture.core.services.corporate.BuyerService.class).getBuyerByID(buyer.getId());
		return copies.getByID(stored.getTemplateID(genericID));
	}

	@Test
	void theStartSeedsOneDefaultTemplatePerType() throws Exception {
		// For each DocumentType, the default generic template is expected to be its own parent
		// (parentID equals id). It must also be the only template of its type flagged as default.
		for (DocumentType type : DocumentType.values()) {
			Template generic = loader.loadDefaultIndexesGenericTemplateByType(type);
			assertEquals(generic.getId(), generic.getParentID());
			assertEquals(1, list(dao.getGenericIndexesTemplateByType(type)).stream().filter(GenericTemplate::getIsDefault).count());
		}
		assertNotNull(loader.loadIndexesGenericTemplate().getExtractorByID("INVOICE_NUMBER_INDEX"));
		assertEquals(CustomType.THIRDPART, loader.loadIndexesGenericTemplate().getCustomType());
		// EMPTY still has a default template, but its extractors are null, and getGenericTemplates
		// leaves every EMPTY template out.
		assertNull(loader.loadDefaultIndexesGenericTemplateByType(DocumentType.EMPTY).getExtractors());
		assertTrue(list(loader.getGenericTemplates()).stream().noneMatch(t -> t.getDocumentType() == DocumentType.EMPTY));
		assertNotNull(dao.getGenericBuyerTemplate());
	}

	@Test
	void aGenericTemplateIsCreatedEditedPushedToTheBuyersAndDeleted() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.SALES_INVOICE);
		Template created = new Template(null, DocumentType.SALES_INVOICE, "Credit note", CustomType.BUYER, false, null);
		// createIndexTemplate returns 1 on success and sets the id on the object passed in, which
		// the test reads afterwards. The new template must be its own parent and start with as
		// many extractors as its type's default.
		assertEquals(1, loader.createIndexTemplate(created));
		try {
			Template defaultTemplate = loader.loadDefaultIndexesGenericTemplateByType(DocumentType.SALES_INVOICE);
			assertEquals(created.getId(), created.getParentID());
			assertEquals(defaultTemplate.getExtractors().size(), dao.getGenericIndexesTemplateByID(created.getId()).getExtractors().size());
			assertTrue(list(loader.getGenericTemplates()).stream().anyMatch(t -> t.getId().equals(created.getId())));

			created.setName("Credit note renamed");
			loader.editIndexTemplate(created);
			assertEquals("Credit note renamed", dao.getGenericIndexesTemplateByID(created.getId()).getName());
			// The default stays the default of its type.
			defaultTemplate.setIsDefault(false);
			loader.editIndexTemplate(defaultTemplate);
			// The lookup by type must still return the same id after the flag was cleared and
			// saved.
			assertEquals(defaultTemplate.getId(), loader.loadDefaultIndexesGenericTemplateByType(DocumentType.SALES_INVOICE).getId());

			// The template is re-read from the DAO so that the push carries the renamed name. The
			// buyer's copy is expected to have that name and the generic template's id as its
			// parent.
			TestApplication.instanceOf(AssociatedTemplateService.class).createTemplate(GENERIC, dao.getGenericIndexesTemplateByID(created.getId()));
			awaitTemplateJob();
			Template copy = copyOf(buyer, created.getId());
			assertEquals("Credit note renamed", copy.getName());
			assertEquals(created.getId(), copy.getParentID());
		} finally {
			// Deleting the type's default is expected to delete nothing (0), while deleting the
			// created template returns 1.
			assertEquals(0, loader.deleteIndexTemplate(loader.loadDefaultIndexesGenericTemplateByType(DocumentType.SALES_INVOICE).getId()));
			assertEquals(1, loader.deleteIndexTemplate(created.getId()));
			// The buyer copies are deleted through the service and awaited. The checks after the
			// block expect no copy with the created parent and no detail entry left on the buyer.
			TestApplication.instanceOf(AssociatedTemplateService.class).delete(GENERIC, created.getId());
			awaitTemplateJob();
		}
		assertNull(dao.getGenericIndexesTemplateByID(created.getId()));
		assertEquals(0, copies.countTemplateByParentID(created.getId()));
		assertNull(TestApplication.instanceOf(com.drarotro.easycapture.core.services.corporate.BuyerService.class)
				.getBuyerByID(buyer.getId()).getDetailTemplateFromParentID(created.getId()));
	}

	@Test
	void theColumnsShownForAGenericTemplateAreChosen() throws Exception {
		Template generic = loader.loadIndexesGenericTemplate();
		List<IndexToDisplay> before = generic.getIndexesToDisplay();
		try {
			// The display list is replaced, not merged: the stored list holds exactly the two ids
			// given, in the given order. The list read before the change is put back in finally.
			loader.setIndexesGenericTemplate(generic.getId(), Arrays.asList(new IndexToDisplay(1, true, "AMOUNT_INCLUDING_VAT_INDEX"),
					new IndexToDisplay(2, false, "DATE_INDEX")));
			List<IndexToDisplay> shown = dao.getGenericIndexesTemplateByID(generic.getId()).getIndexesToDisplay();
			assertEquals(Arrays.asList("AMOUNT_INCLUDING_VAT_INDEX", "DATE_INDEX"), shown.stream().map(IndexToDisplay::getId).collect(Collectors.toList()));
		} finally {
			loader.setIndexesGenericTemplate(generic.getId(), before);
		}
	}

	@Test
	void anIndexAddedToAGenericTemplateReachesEveryCopyAndIsRemovedFromThem() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		String genericID = loader.loadIndexesGenericTemplate().getId();
		// Spaces in the unique suffix become underscores, so the index id is a single token.
		String indexID = "ORDER_" + unique("INDEX").replace(' ', '_');
		DocIndexExtractorImpl index = newIndex(indexID, "Order number");

		// addIndexeToTemplate changes the generic template. Its copies only get the index from the
		// separate push below, which is awaited before the copy is read.
		loader.addIndexeToTemplate(index, USER, genericID, "_");
		assertNotNull(dao.getGenericIndexesTemplateByID(genericID).getExtractorByID(indexID));
		loader.addIndexeToThirdPartsAndBuyersTemplate(index, genericID, "_", USER);
		awaitTemplateJob();
		assertNotNull(copyOf(buyer, genericID).getExtractorByID(indexID));

		// Removal runs in reverse order, copies first and then the generic template. The test
		// reads the copy right after, without awaiting a job.
		loader.removeIndexeToThirdPartsAndBuyersTemplate(indexID, genericID, USER);
		loader.removeIndexeFromTemplate(genericID, indexID, USER);
		assertNull(copyOf(buyer, genericID).getExtractorByID(indexID));
		assertNull(dao.getGenericIndexesTemplateByID(genericID).getExtractorByID(indexID));
	}

	@Test
	void theDatabaseAddsAnIndexToTheDefaultTemplateAndRemovesOneFromTheTemplateNamed() throws Exception {
		String indexID = "ORDER_" + unique("INDEX").replace(' ', '_');
		String defaultID = dao.getGenericIndexesTemplate().getId();
		// The DAO's add takes no template id. The assertion expects the index on the default
		// template, whose id was read through getGenericIndexesTemplate.
		dao.addIndexeToTemplate(newIndex(indexID, "Order number"), USER);
		assertNotNull(dao.getGenericIndexesTemplateByID(defaultID).getExtractorByID(indexID));
		dao.removeIndexeFromTemplate(defaultID, indexID, USER);
		assertNull(dao.getGenericIndexesTemplateByID(defaultID).getExtractorByID(indexID));

		// A template that is not the first one loses the index, the others keep it.
		Template created = new Template(null, DocumentType.INVOICE, "Second", CustomType.THIRDPART, false, null);
		assertEquals(1, loader.createIndexTemplate(created));
		try {
			// DATE_INDEX comes off the second template only. The default template must keep its
			// own DATE_INDEX, so the removal touches just the template named by id.
			dao.removeIndexeFromTemplate(created.getId(), "DATE_INDEX", USER);
			assertNull(dao.getGenericIndexesTemplateByID(created.getId()).getExtractorByID("DATE_INDEX"));
			assertNotNull(dao.getGenericIndexesTemplateByID(defaultID).getExtractorByID("DATE_INDEX"));
		} finally {
			loader.deleteIndexTemplate(created.getId());
		}
	}

	@Test
	void aSecondTemplateChangeIsRefusedWhileOneRunsAndAnEarlyExitFreesTheProgress() throws Exception {
		DocIndexExtractorImpl index = newIndex("UNUSED_INDEX", "Unused");
		String genericID = loader.loadIndexesGenericTemplate().getId();
		// start claims the indicator. While it is held, both the loader's push and the service's
		// createTemplate must throw OBAlreadyProcessingException. forceProgressionToReset frees it
		// in finally, so later jobs can start.
		assertTrue(loader.getProgressionIndicator().start());
		try {
			assertThrows(OBAlreadyProcessingException.class, () -> loader.addIndexeToThirdPartsAndBuyersTemplate(index, genericID, "_", USER));
			assertThrows(OBAlreadyProcessingException.class,
					() -> TestApplication.instanceOf(AssociatedTemplateService.class).createTemplate(GENERIC, loader.loadIndexesGenericTemplate()));
		} finally {
			loader.forceProgressionToReset();
		}
		// An unknown generic template ends the job at once.
		loader.addIndexeToThirdPartsAndBuyersTemplate(index, "000000000000000000000000", "_", USER);
		assertTrue(loader.getProgressionIndicator().canStart());
	}

	@Test
	void fieldsOfAGenericTemplateAreEditedOnItAndOnItsCopies() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		String genericID = loader.loadIndexesGenericTemplate().getId();
		// A HashMap copy of the singleton map, because finally puts false into it to restore the
		// field.
		HashMap<String, String> values = new HashMap<>(Collections.singletonMap("blockValidationIfDuplicate", "true"));
		try {
			// The generic template and its copies are edited by two separate calls. The copy's
			// value is then read without awaiting a job.
			loader.editGenericTemplateField(values, USER, genericID);
			loader.editTemplateFieldOfThirdPartsAndBuyersTemplate(values, genericID, USER);
			assertTrue(dao.getGenericIndexesTemplateByID(genericID).getBlockValidationIfDuplicate());
			assertTrue(copyOf(buyer, genericID).getBlockValidationIfDuplicate());
			// A field name the loader does not accept, here autoSend, makes
			// editGenericTemplateField throw IllegalArgumentException.
			assertThrows(IllegalArgumentException.class,
					() -> loader.editGenericTemplateField(new HashMap<>(Collections.singletonMap("autoSend", "true")), USER, genericID));
		} finally {
			values.put("blockValidationIfDuplicate", "false");
			loader.editGenericTemplateField(values, USER, genericID);
			loader.editTemplateFieldOfThirdPartsAndBuyersTemplate(values, genericID, USER);
		}
		assertFalse(copyOf(buyer, genericID).getBlockValidationIfDuplicate());
	}
}
