/*
 * Exercises ThirdPartService on the application the test support builds: adding third parties with
 * template copies and keywords, add-or-update by corporate number, paging, autocomplete and
 * removal, and finding suppliers by detected values or by name similarity. Each test first adds a
 * buyer with a unique name through CorporateFixtures and attaches suppliers to it, so queries
 * scoped by buyer id see only that test's data. Whether that buyer shares its third parties
 * decides whether they come out sharable and whether the cross-buyer lookups find them. Results
 * are read back through the service, the associated template DAO or the raw Mongo collections.
 */
package com.drarotro.easycapture.core.services.corporate;

import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.USER;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.list;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.supplier;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.testsupport.TestApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

/**
 * Third parties managed and detected through ThirdPartService as the module builds it.
 */
class ThirdPartServiceTest {

	/**
	 * Resolved from the test application's injector so it runs with the module's real DAOs.
	 */
	private final ThirdPartService service = TestApplication.instanceOf(ThirdPartService.class);

	/**
	 * Names in iteration order, so list equality checks the order the service returns as well as
	 * the contents.
	 */
	private static List<String> names(Iterable<ThirdPart> thirdParts) {
		return list(thirdParts).stream().map(ThirdPart::getName).collect(Collectors.toList());
	}

	/**
	 * Used only for its id, the parent id under which buyers and third parties hold their template
	 * copies.
	 */
	private static Template genericInvoice() {
		return TestApplication.instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(DocumentType.INVOICE);
	}

	/**
	 * Adds a supplier to a sharing buyer and checks it becomes sharable, gets its own copy of the
	 * invoice template, and has its keyword value stored as separate keywords.
	 */
	@Test
	void addCopiesTheBuyersTemplateAndStoresTheKeywords() throws Exception {
		// Seeds the identification templates that name the keyword index.
		TestApplication.instanceOf(ThirdPartTemplateService.class);
		// Passing true as thirdPartSharable is what makes the supplier sharable, as asserted
		// below.
		Buyer buyer = addBuyer(unique("Buyer"), true, DocumentType.INVOICE);
		// The keyword value holds two words separated by a semicolon; the collection checked below
		// must hold them as two entries in that order.
		ThirdPart added = service.addThirdPart(supplier(buyer.getId(), unique("Steel"), unique("N"),
				new ValueInfo("KEYWORD_INDEX", "acier;boulons", null)));

		assertTrue(added.getSharable());
		String parentID = genericInvoice().getId();
		DetailTemplate detail = added.getDetailTemplateFromParentID(parentID);
		assertNotNull(detail);
		// Different from the buyer's template id, so the third party holds a copy of its own
		// rather than sharing the buyer's.
		assertNotEquals(buyer.getTemplateID(parentID), detail.getId());
		assertNotNull(TestApplication.instanceOf(com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO.class).getByID(detail.getId()));

		// The Mongo database bound under the mongo.db qualifier, read directly to inspect the
		// keywords document stored for the buyer.
		AppMongoDatabase db = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"));
		// The document found by buyerId holds a keywords list whose entries each carry a keyword
		// and a thirdPartID.
		Map<?, ?> keywords = db.get("KEYWORDS_COLLECTION").findOne("{buyerId: #}", buyer.getId()).as(Map.class);
		List<?> stored = (List<?>) keywords.get("keywords");
		// acier;boulons gives [acier, boulons]: the split drops the separator and keeps the order.
		assertEquals(Arrays.asList("acier", "boulons"), stored.stream().map(k -> ((Map<?, ?>) k).get("keyword")).collect(Collectors.toList()));
		assertEquals(added.getId(), ((Map<?, ?>) stored.get(0)).get("thirdPartID"));
	}

	/**
	 * Calls addUpdateThirdPart twice with one corporate number but a different name and phone, and
	 * checks the second call updates the first third party instead of creating another.
	 */
	@Test
	void addOrUpdateAfterValidationFindsTheThirdPartByCorporateNumber() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		String number = unique("SIREN");
		// The buyer id given to supplier is null; the buyer argument supplies it, as the next
		// assertion shows.
		ThirdPart created = service.addUpdateThirdPart(supplier(null, "First name", number, new ValueInfo("PHONE_INDEX", null, "01 02")),
				buyer, USER, null);
		assertEquals(buyer.getId(), created.getBuyerID());
		assertNotNull(created.getDetailTemplateFromParentID(genericInvoice().getId()));

		// Same corporate number as above, so this call must resolve to the third party already
		// created.
		ThirdPart updated = service.addUpdateThirdPart(supplier(null, "Second name", number, new ValueInfo("PHONE_INDEX", null, "03 04")),
				buyer, USER, null);

		assertEquals(created.getId(), updated.getId());
		ThirdPart stored = service.getThirdPartById(created.getId());
		assertEquals("Second name", stored.getName());
		// The phone value is replaced by the new one, not kept from the first call.
		assertEquals("03 04", stored.getValueInfo("PHONE_INDEX").getValue());

		// A client of a buyer without sales templates gets the default template of its type.
		ThirdPart client = supplier(null, "Client", unique("SIREN"));
		// Switched to CLIENT after construction, since the supplier helper always builds a
		// SUPPLIER.
		client.setPartType(AThirdPart.THIRD_PART_TYPE.CLIENT);
		String salesID = TestApplication.instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(DocumentType.SALES_INVOICE).getId();
		// The buyer has only INVOICE, so the client's template must descend from the SALES_INVOICE
		// generic template.
		assertNotNull(service.addUpdateThirdPart(client, buyer, USER, null).getDetailTemplateFromParentID(salesID));
	}

	/**
	 * Adds three suppliers to one buyer and checks paging, autocomplete in both search modes,
	 * removal, and a status change that empties the active list.
	 */
	@Test
	void pagesAutocompletesAndRemovesTheThirdPartiesOfABuyer() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		ThirdPart alpha = service.addThirdPart(supplier(buyer.getId(), "Alpha steel", unique("N")));
		service.addThirdPart(supplier(buyer.getId(), "Beta tools", unique("N")));
		service.addThirdPart(supplier(buyer.getId(), "Gamma alphabet", unique("N")));

		AThirdPart.THIRD_PART_TYPE supplier = AThirdPart.THIRD_PART_TYPE.SUPPLIER;
		assertEquals(Arrays.asList("Alpha steel", "Beta tools"), names(service.getThirdPartByBuyer(buyer.getId(), 2, 0, supplier)));
		// With 3 suppliers, page 1 of size 2 holds only the third, so the second argument counts
		// pages, not skipped items; skipping one item would give two names.
		assertEquals(Collections.singletonList("Gamma alphabet"), names(service.getThirdPartByBuyer(buyer.getId(), 2, 1, supplier)));
		// START_WITH matches alp against the start of the name only, so Gamma alphabet is left
		// out; the limit is passed as the string 10.
		assertEquals(Collections.singletonList("Alpha steel"),
				names(service.getThirdPartsByAutocomplete(buyer.getId(), "alp", "10", Autocomplete.SearchMode.START_WITH, DocumentType.INVOICE)));
		// CONTAIN with ALP in capitals finds both names holding alp, so the match ignores case.
		assertEquals(Arrays.asList("Alpha steel", "Gamma alphabet"),
				names(service.getThirdPartsByAutocomplete(buyer.getId(), "ALP", "10", Autocomplete.SearchMode.CONTAIN, DocumentType.INVOICE)));
		// a.p would match alp as a regular expression; the empty result shows the text is searched
		// literally.
		assertTrue(names(service.getThirdPartsByAutocomplete(buyer.getId(), "a.p", "10", Autocomplete.SearchMode.CONTAIN, DocumentType.INVOICE)).isEmpty());

		assertTrue(service.removeThirdPart(alpha.getId()));
		assertNull(service.getThirdPartById(alpha.getId()));
		// -1 for both page size and page index returns the whole list, the two suppliers left.
		assertEquals(Arrays.asList("Beta tools", "Gamma alphabet"), names(service.getThirdPartByBuyer(buyer.getId(), -1, -1, supplier)));

		// The count is 3 although one supplier was removed above, so the removed one is still
		// stored and is updated too.
		assertEquals(3, service.updateThirdPartStatusByBuyer(buyer.getId(), AThirdPart.STATUS_CORPORATE.STANDBY));
		// Standby third parties are left out of getThirdPartByBuyer.
		assertTrue(names(service.getThirdPartByBuyer(buyer.getId(), -1, -1, supplier)).isEmpty());
	}

	/**
	 * Adds a supplier with its own VAT number to a private buyer and another to a sharing buyer,
	 * then checks which lookups by detected values find each one.
	 */
	@Test
	void theSupplierOfADocumentIsFoundByADetectedValue() throws Exception {
		Buyer buyer = addBuyer(unique("Private"), false, DocumentType.INVOICE);
		Buyer sharing = addBuyer(unique("Sharing"), true, DocumentType.INVOICE);
		String vat = unique("FR").replace(" ", "");
		String sharedVat = unique("FR").replace(" ", "");
		ThirdPart own = service.addThirdPart(supplier(buyer.getId(), unique("Own"), unique("N"), new ValueInfo("VAT_NUMBER_INDEX", vat, null)));
		ThirdPart shared = service.addThirdPart(supplier(sharing.getId(), unique("Shared"), unique("N"), new ValueInfo("VAT_NUMBER_INDEX", sharedVat, null)));
		AThirdPart.THIRD_PART_TYPE supplier = AThirdPart.THIRD_PART_TYPE.SUPPLIER;

		// The phone entry matches nothing while the VAT entry matches, so one matching value is
		// enough for the supplier to be found.
		List<DetectedValueInfo> detected = Arrays.asList(new DetectedValueInfo("PHONE_INDEX", null, "00"),
				new DetectedValueInfo("VAT_NUMBER_INDEX", vat, vat));
		assertEquals(Collections.singletonList(own.getId()),
				list(service.getThirdPartsByBuyerAndDifferentValue(buyer.getId(), detected, supplier)).stream().map(ThirdPart::getId).collect(Collectors.toList()));
		List<DetectedValueInfo> other = Collections.singletonList(new DetectedValueInfo("VAT_NUMBER_INDEX", sharedVat, sharedVat));
		// The sharing buyer's VAT searched under the private buyer finds nothing, so this lookup
		// stays within the given buyer.
		assertTrue(list(service.getThirdPartsByBuyerAndDifferentValue(buyer.getId(), other, supplier)).isEmpty());
		// Only the third parties of sharing buyers are found across buyers.
		assertEquals(Collections.singletonList(shared.getId()),
				list(service.getSharableThirdPartsByBuyerAndDifferentValue(other, supplier)).stream().map(ThirdPart::getId).collect(Collectors.toList()));
		// subList(1, 2) is the private buyer's VAT entry alone, which the cross-buyer lookup does
		// not find because its buyer does not share.
		assertTrue(list(service.getSharableThirdPartsByBuyerAndDifferentValue(detected.subList(1, 2), supplier)).isEmpty());
	}

	/**
	 * Checks the name similarity lookup over a sharing buyer's suppliers: a close name is found
	 * whatever its case, one common word or an unrelated name is not, and the best score wins.
	 */
	@Test
	void theBestSimilarSharableThirdPartIsFoundByName() throws Exception {
		Buyer sharing = addBuyer(unique("Sharing"), true, DocumentType.INVOICE);
		ThirdPart hardware = service.addThirdPart(supplier(sharing.getId(), "Quincaillerie Dupont Lyon", unique("N")));
		String parentID = genericInvoice().getId();

		// Two of the stored name's three words match once case is ignored, which scores above the
		// similarity rate.
		ThirdPart best = service.getBestSimilarThirdPart("quincaillerie DUPONT", parentID, sharing.getId());
		assertEquals(hardware.getId(), best.getId());
		assertEquals("Quincaillerie Dupont Lyon", best.getName());
		// One word in common scores under the similarity rate.
		assertNull(service.getBestSimilarThirdPart("Dupont", parentID, sharing.getId()));
		// No word in common gives null as well.
		assertNull(service.getBestSimilarThirdPart("Boulangerie Martin", parentID, sharing.getId()));

		// The highest score wins, not the first match stored.
		service.addThirdPart(supplier(sharing.getId(), "Paper Mill Company", unique("N")));
		// The exact name must score highest, although the shorter name stored earlier shares three
		// words with it.
		ThirdPart north = service.addThirdPart(supplier(sharing.getId(), "North Paper Mill Company", unique("N")));
		assertEquals(north.getId(), service.getBestSimilarThirdPart("North Paper Mill Company", parentID, sharing.getId()).getId());
	}
}
