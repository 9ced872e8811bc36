/*
 * Exercises buyer and third-party templates, each a copy of the generic invoice template whose id
 * is held in genericID. The tests create, edit and delete a buyer's own template with its third
 * parties' copies, and override one buyer index before resetting it. They also edit template
 * fields, make a copy on a third party's first read, and add an index, fields and a zone to a
 * third-party template before resetting it. The last test suggests, shares and unshares a similar
 * third party's template. Calls that run as template jobs are followed by awaitTemplateJob before
 * anything is read back. Most tests make their own buyer and suppliers under unique names.
 */
package com.drarotro.easycapture.core.services.template;

import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.USER;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.awaitTemplateJob;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.newIndex;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.supplier;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.exceptions.OBIndexException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.SuggestedTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.testsupport.TestApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import play.libs.Json;

/**
 * Buyer and third-party templates: copies of a generic template, changed through
 * AssociatedTemplateService and TemplateLoader as the module builds them.
 */
class AssociatedTemplateServiceTest {

	private final AssociatedTemplateService service = TestApplication.instanceOf(AssociatedTemplateService.class);
	private final TemplateLoader loader = TestApplication.instanceOf(TemplateLoader.class);
	private final BuyerService buyers = TestApplication.instanceOf(BuyerService.class);
	private final ThirdPartService thirdParties = TestApplication.instanceOf(ThirdPartService.class);
	/**
	 * Loaded when each test instance is built; every buyer and third-party template in these tests
	 * is looked up by this parent id.
	 */
	private final String genericID = loader.loadDefaultIndexesGenericTemplateByType(DocumentType.INVOICE).getId();

	/** The buyer's date index, with a transcoder that only this buyer keeps (an override). */
	private static DocIndexExtractor dateWithOverride(Template template) {
		// The cast gives access to the setters of the implementation class.
		DocIndexExtractorImpl date = (DocIndexExtractorImpl) template.getExtractorByID("DATE_INDEX");
		ValueTranscoder transcoder = new ValueTranscoder();
		transcoder.setActivateEqualValuesIndexSection(true);
		date.setValueTranscoder(transcoder);
		// Flipping the mandatory flag lets a test tell the overridden value from the generic one.
		date.setIsMandatory(!date.getIsMandatory());
		return date;
	}

	@Test
	void aBuyersOwnTemplateIsCreatedEditedAndDeletedWithItsThirdPartiesCopies() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		ThirdPart thirdPart = thirdParties.addThirdPart(supplier(buyer.getId(), unique("Supplier"), unique("N")));
		Template own = new Template(loader.loadIndexesGenericTemplate().getExtractors(), DocumentType.INVOICE, "Own", CustomType.BUYER, false, null);

		// The buyer's template is created as a template job, so the reads wait for
		// awaitTemplateJob.
		service.createTemplate(buyer.getId(), own);
		awaitTemplateJob();
		// The copies are saved from the same object, so only its parent id still names the buyer's template.
		String ownID = own.getParentID();
		assertEquals("Own", service.loadIndexesByBuyer(buyer.getId(), ownID).getName());
		assertEquals("Own", service.loadIndexesByThirdPart(thirdPart.getId(), ownID).getName());
		// The third party keeps its own copy, recorded under the parent id ownID, and that copy
		// has another id than the buyer's template.
		String thirdPartCopy = TestApplication.instanceOf(ThirdPartDAO.class).getByID(thirdPart.getId()).getTemplateID(ownID);
		assertNotEquals(ownID, thirdPartCopy);

		Template edited = service.loadIndexesByBuyer(buyer.getId(), ownID);
		edited.setName("Own renamed");
		// The rename reaches both the buyer's template and the third party's copy, as the next two
		// assertions check.
		service.editTemplate(buyer.getId(), edited);
		awaitTemplateJob();
		assertEquals("Own renamed", service.loadIndexesByBuyer(buyer.getId(), ownID).getName());
		assertEquals("Own renamed", service.getTemplateByID(thirdPartCopy).getName());

		// Deleting removes the buyer's entry for ownID and both stored templates: the buyer's and
		// the third party's copy.
		service.delete(buyer.getId(), ownID);
		awaitTemplateJob();
		assertNull(buyers.getBuyerByID(buyer.getId()).getDetailTemplateFromParentID(ownID));
		assertNull(service.getTemplateByID(ownID));
		assertNull(service.getTemplateByID(thirdPartCopy));
	}

	@Test
	void anEditForABuyerThatIsGoneEndsTheTemplateJob() throws Exception {
		// A fresh ObjectId names no buyer; the test asserts nothing more and passes if
		// awaitTemplateJob returns after this edit.
		service.editTemplate(ObjectId.get().toHexString(), loader.loadIndexesGenericTemplate());
		awaitTemplateJob();
	}

	@Test
	void anIndexOfABuyerTemplateIsChangedWithItsOverrideThenResetToTheGeneric() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		ThirdPart thirdPart = thirdParties.addThirdPart(supplier(buyer.getId(), unique("Supplier"), unique("N")));
		// The date index comes from the buyer's view of the generic template, with a new
		// transcoder and its mandatory flag flipped.
		DocIndexExtractor date = dateWithOverride(service.loadIndexesByBuyer(buyer, genericID));
		boolean mandatory = date.getIsMandatory();

		// The changed index goes into an override template stored on the buyer, keyed by the
		// generic id.
		loader.addIndexToBuyerTemplate(date, USER, genericID, buyer.getId(), "_");
		awaitTemplateJob();
		Buyer stored = buyers.getBuyerByID(buyer.getId());
		// The override holds the changed DATE_INDEX as its first extractor.
		assertEquals("DATE_INDEX", stored.getOverrideTemplateByParentID(genericID).getExtractors().get(0).getId());
		// Both the buyer's template and the third party's template are loaded with the override
		// applied, so both show the flipped flag.
		assertEquals(mandatory, service.loadIndexesByBuyer(stored, genericID).getExtractorByID("DATE_INDEX").getIsMandatory());
		ThirdPart storedThirdPart = thirdParties.getThirdPartById(thirdPart.getId());
		assertEquals(mandatory, service.loadIndexesByThirdPart(storedThirdPart, genericID).getExtractorByID("DATE_INDEX").getIsMandatory());
		assertNotNull(storedThirdPart.getOverrideTemplate(genericID));

		// A buyer template takes no new index; the refusal frees the template jobs.
		DocIndexExtractorImpl unknown = newIndex("NEW_INDEX", "New");
		// An id that is not in the buyer template is refused with OBIndexException, and the
		// progression indicator can still start afterwards.
		assertThrows(OBIndexException.class, () -> loader.addIndexToBuyerTemplate(unknown, USER, genericID, buyer.getId(), "_"));
		assertTrue(loader.getProgressionIndicator().canStart());

		// Reset drops the override, so the loaded flag returns to its value from before the flip.
		loader.resetBuyerTemplate(buyer.getId(), genericID);
		stored = buyers.getBuyerByID(buyer.getId());
		assertNull(stored.getOverrideTemplateByParentID(genericID));
		assertEquals(!mandatory, service.loadIndexesByBuyer(stored, genericID).getExtractorByID("DATE_INDEX").getIsMandatory());
	}

	@Test
	void fieldsOfABuyerTemplateAreEditedOnItAndOnItsThirdPartiesTemplates() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		ThirdPart thirdPart = thirdParties.addThirdPart(supplier(buyer.getId(), unique("Supplier"), unique("N")));

		// singletonMap is immutable, so the loader is given a HashMap copy that it can change.
		loader.editTemplateFieldOfBuyerTemplate(new HashMap<>(Collections.singletonMap("AutoSend", "true")), USER, genericID, buyer.getId());

		// The field is set on the buyer's template and on its third party's template, while the
		// generic template keeps AutoSend false.
		assertTrue(service.loadIndexesByBuyer(buyer.getId(), genericID).getAutoSend());
		assertTrue(service.loadIndexesByThirdPart(thirdPart.getId(), genericID).getAutoSend());
		assertFalse(loader.loadIndexesGenericTemplate().getAutoSend());
	}

	@Test
	void aThirdPartyWithoutTemplateGetsACopyOfItsBuyersOnFirstRead() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		ThirdPart bare = supplier(buyer.getId(), unique("Bare"), unique("N"));
		// Saved straight through the DAO rather than addThirdPart, so this third party starts with
		// no template id.
		TestApplication.instanceOf(ThirdPartDAO.class).saveThirdPart(bare);

		// The first read makes a copy of the buyer's template and records its id on the third
		// party; a second read returns that same copy.
		Template copy = service.loadIndexesByThirdPart(bare.getId(), genericID);

		String buyerTemplateID = buyer.getTemplateID(genericID);
		assertNotEquals(buyerTemplateID, copy.getId());
		assertEquals(copy.getId(), thirdParties.getThirdPartById(bare.getId()).getTemplateID(genericID));
		assertEquals(copy.getId(), service.loadIndexesByThirdPart(bare.getId(), genericID).getId());

		// A zone set before the first read goes into the copy the third party keeps.
		ThirdPart zoned = supplier(buyer.getId(), unique("Zoned"), unique("N"));
		TestApplication.instanceOf(ThirdPartDAO.class).saveThirdPart(zoned);
		// A zone set before any read also makes the copy. The third value of "10,20,30,40" comes
		// back as X2, which is 30.
		loader.SetIndexZoneParamsForIndex(zoned.getId(), genericID, "DATE_INDEX", "10,20,30,40", ExtractorZoneType.ZoneFixe, "Value", USER);
		Template zonedCopy = service.loadIndexesByThirdPart(zoned.getId(), genericID);
		assertNotEquals(buyerTemplateID, zonedCopy.getId());
		assertEquals(30d, ((DocIndexExtractorImpl) zonedCopy.getExtractorByID("DATE_INDEX")).getValueExtractor().getZoneInfo().zone.getX2());
	}

	@Test
	void aThirdPartyTemplateGetsAnIndexFieldsAndAZoneThenIsResetToItsBuyers() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		ThirdPart thirdPart = thirdParties.addThirdPart(supplier(buyer.getId(), unique("Supplier"), unique("N")));
		DocIndexExtractorImpl index = newIndex("DELIVERY_INDEX", "Delivery");

		// Adds an index that the generic template lacks, a duplicate-check list holding
		// DATE_INDEX, and a fixed zone, all on this third party's template only.
		loader.addIndexeToThirdPartTemplate(genericID, index, thirdPart.getId(), "_", USER);
		loader.editTemplateFieldThirdPartTemplate(genericID, new HashMap<>(Collections.singletonMap("ListControlDuplicate", "DATE_INDEX")),
				thirdPart.getId(), USER);
		loader.SetIndexZoneParamsForIndex(thirdPart.getId(), genericID, "DATE_INDEX", "10,20,30,40", ExtractorZoneType.ZoneFixe, "Value", USER);

		Template template = service.loadIndexesByThirdPart(thirdPart.getId(), genericID);
		assertNotNull(template.getExtractorByID("DELIVERY_INDEX"));
		assertEquals(Collections.singletonList("DATE_INDEX"), template.getIndexesToManageDuplicate());
		DocIndexExtractorImpl date = (DocIndexExtractorImpl) template.getExtractorByID("DATE_INDEX");
		// Setting the zone marks the date index CUSTOMIZED.
		assertEquals(DocIndexExtractor.STATE.CUSTOMIZED, date.getState());
		assertEquals(30d, date.getValueExtractor().getZoneInfo().zone.getX2());
		// The buyer's template does not get the index added to the third party.
		assertNull(service.loadIndexesByBuyer(buyer.getId(), genericID).getExtractorByID("DELIVERY_INDEX"));

		// Reset brings the third party back to the buyer's version, with no added index and no
		// zone on DATE_INDEX.
		loader.resetThirdPartTemplate(thirdPart.getId(), genericID);
		template = service.loadIndexesByThirdPart(thirdPart.getId(), genericID);
		assertNull(template.getExtractorByID("DELIVERY_INDEX"));
		assertNull(((DocIndexExtractorImpl) template.getExtractorByID("DATE_INDEX")).getValueExtractor().getZoneInfo());
	}

	@Test
	void aTemplateOfASimilarThirdPartyIsSuggestedSharedAndUnshared() throws Exception {
		// The two suppliers belong to different buyers, and their names share the prefix name + "
		// Martin".
		String name = unique("Garage");
		Buyer first = addBuyer(unique("First"), true, DocumentType.INVOICE);
		Buyer second = addBuyer(unique("Second"), true, DocumentType.INVOICE);
		ThirdPart mine = thirdParties.addThirdPart(supplier(first.getId(), name + " Martin", unique("N")));
		ThirdPart similar = thirdParties.addThirdPart(supplier(second.getId(), name + " Martin Lyon", unique("N")));
		String mineTemplate = mine.getTemplateID(genericID);
		String similarTemplate = similar.getTemplateID(genericID);

		// The user is built to forbid the first buyer. At most 5 suggestions are asked for, and
		// exactly one comes back: the second buyer's supplier template, with that buyer's name as
		// its context.
		List<SuggestedTemplate> suggested = service.getSuggestedTemplate(name + " Martin", mineTemplate, genericID,
				com.drarotro.easycapture.core.services.corporate.CorporateFixtures.userForbidding(first.getId()), 5);
		assertEquals(1, suggested.size());
		// The template id is read from the suggestion's JSON form.
		assertEquals(similarTemplate, Json.toJson(suggested.get(0)).get("templateID").asText());
		assertEquals(second.getName(), suggested.get(0).getSuggestedContext());

		// Sharing returns the shared template's id, points the first supplier at it, deletes that
		// supplier's old template and marks the shared one as shared.
		assertEquals(similarTemplate, service.shareTemplate(similarTemplate, mineTemplate));
		assertEquals(similarTemplate, thirdParties.getThirdPartById(mine.getId()).getTemplateID(genericID));
		assertNull(service.getTemplateByID(mineTemplate));
		assertTrue(service.isShared(similarTemplate));

		// Unsharing gives the first supplier a template of its own again, returns its id, and
		// leaves the other template no longer shared.
		String unshared = service.unshareTemplate(mine.getId(), similarTemplate);
		assertEquals(unshared, thirdParties.getThirdPartById(mine.getId()).getTemplateID(genericID));
		assertFalse(service.isShared(similarTemplate));
	}
}
