/*
 * Exercises BuyerService on the application the test support builds, one scenario per test: adding
 * buyers with template copies, spreading additional information and renames, listing with user
 * restrictions, soft removal, and lookup by scan folder. Each test creates its buyers with unique
 * names through CorporateFixtures, so tests that share one database do not match each other's
 * data. Several behaviours write into other stores, such as document beans, third parties and
 * associated templates, so the tests read those stores back directly instead of trusting the
 * returned buyer.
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
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Buyers managed through BuyerService as the module builds it.
 */
class BuyerServiceTest {

	/**
	 * Resolved through the test application's injector rather than constructed, so the service
	 * runs with the module's real DAOs and database.
	 */
	private final BuyerService service = TestApplication.instanceOf(BuyerService.class);

	/**
	 * Drains the iterable into a list of ids so assertions can use contains and containsAll.
	 */
	private static List<String> ids(Iterable<Buyer> buyers) {
		return list(buyers).stream().map(Buyer::getId).collect(Collectors.toList());
	}

	/**
	 * Checks that a new buyer holds a detail template whose parent is the generic invoice
	 * template, with an id of its own, stored as an associated template of type INVOICE.
	 */
	@Test
	void addGetsCopiesOfTheGenericTemplatesAndATakenNameIsRefused() throws Exception {
		String name = unique("O'Neil Supplies");
		Buyer buyer = addBuyer(name, false, DocumentType.INVOICE);

		assertEquals(name, buyer.getName());
		// Loaded only for its id, which the buyer's detail template records as its parent id.
		Template generic = TestApplication.instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(DocumentType.INVOICE);
		DetailTemplate detail = buyer.getDetailTemplateFromParentID(generic.getId());
		assertNotNull(detail);
		// A different id shows the buyer holds its own copy, not the generic template itself.
		assertNotEquals(generic.getId(), detail.getId());
		assertEquals(DocumentType.INVOICE, TestApplication.instanceOf(AssociatedTemplateDAO.class).getByID(detail.getId()).getDocumentType());

		// The same name, still held by the active buyer above, must be refused with
		// OBSimilarObjectException.
		assertThrows(OBSimilarObjectException.class, () -> addBuyer(name, false, DocumentType.INVOICE));
		// The buyer itself keeps its name when edited.
		assertEquals(buyer.getId(), service.addEditBuyer(buyer, USER));
	}

	/**
	 * Sets an additional information on one buyer and checks that another buyer receives it, then
	 * that clearing the list on the edited buyer removes it from the other buyer as well.
	 */
	@Test
	void anAdditionalInformationReachesEveryBuyerAndItsRemovalToo() throws Exception {
		// Created first so that a buyer other than the edited one exists to receive the
		// information.
		Buyer other = addBuyer(unique("Other"), false, DocumentType.INVOICE);
		// The first stored buyer is the one a lookup ignoring the edited buyer's id would find.
		Buyer edited = TestApplication.instanceOf(BuyerDAO.class).getOneBuyer();
		String info = unique("COST_CENTER");
		// Wrapped in a new ArrayList so the buyer holds a growable list rather than the fixed-size
		// view Arrays.asList returns.
		edited.setAdditionalInformations(new ArrayList<>(Arrays.asList(new AdditionalInformation(info, "A1"))));
		service.addEditBuyer(edited, USER);
		// The other buyer is reread through the service, so the assertion sees what was stored,
		// not an object held in memory.
		assertTrue(service.getBuyerByID(other.getId()).getAdditionalInformations().stream().anyMatch(i -> i.getId().equals(info)));

		edited.setAdditionalInformations(new ArrayList<>());
		service.addEditBuyer(edited, USER);
		assertTrue(service.getBuyerByID(other.getId()).getAdditionalInformations().stream().noneMatch(i -> i.getId().equals(info)));
	}

	/**
	 * Saves a document bean that points at a buyer, renames the buyer and checks that the stored
	 * document's buyer name follows.
	 */
	@Test
	void aRenameReachesTheBuyersDocuments() throws Exception {
		Buyer buyer = addBuyer(unique("Old name"), false, DocumentType.INVOICE);
		DocumentBean bean = new DocumentBean();
		bean.setBuyer(buyer);
		DocumentBeanDao beanDao = TestApplication.instanceOf(DocumentBeanDao.class);
		beanDao.save(bean);

		String newName = unique("New name");
		// A new Buyer object with the stored id and the old doc types and detail templates; the
		// name read back under that id below shows addEditBuyer treats it as an edit.
		Buyer renamed = new Buyer(buyer.getId(), newName, null, false, buyer.getDocTypes(), buyer.getDetailsTemplates(),
				null, null, null, null, null);
		service.addEditBuyer(renamed, USER);

		assertEquals(newName, service.getBuyerByID(buyer.getId()).getName());
		// Reading the bean back shows the new name was written into the stored document, not only
		// into the buyer.
		assertEquals(newName, beanDao.getByIdWithoutRPages(bean.getId()).getBuyer().getName());
	}

	/**
	 * Checks that getAllBuyers without a user lists both new buyers, while the overload taking a
	 * user drops those the user's group forbids.
	 */
	@Test
	void listsActiveBuyersAndHidesTheForbiddenOnesFromAUser() throws Exception {
		Buyer seen = addBuyer(unique("Seen"), false, DocumentType.INVOICE);
		Buyer hidden = addBuyer(unique("Hidden"), false, DocumentType.INVOICE);

		assertTrue(ids(service.getAllBuyers()).containsAll(Arrays.asList(seen.getId(), hidden.getId())));
		// userForbidding builds a user whose only group lists the hidden buyer's id among its
		// buyer rights.
		List<String> visible = ids(service.getAllBuyers(CorporateFixtures.userForbidding(hidden.getId())));
		assertTrue(visible.contains(seen.getId()));
		assertTrue(!visible.contains(hidden.getId()));
	}

	/**
	 * Removes a buyer that has one supplier and checks the removal is soft: the buyer leaves the
	 * listing but is still found by id, and its third party goes to STANDBY.
	 */
	@Test
	void removeIsSoftAndPutsItsThirdPartiesOnStandby() throws Exception {
		String name = unique("Removed");
		Buyer buyer = addBuyer(name, false, DocumentType.INVOICE);
		// A supplier attached to the buyer, so the removal has a third party to put on standby.
		ThirdPart thirdPart = TestApplication.instanceOf(ThirdPartService.class)
				.addThirdPart(supplier(buyer.getId(), unique("Supplier"), unique("N")));

		service.removeBuyer(buyer);

		assertTrue(!ids(service.getAllBuyers()).contains(buyer.getId()));
		assertNotNull(service.getBuyerByID(buyer.getId()));
		// The service lookup returns null for the standby third party while the DAO still holds
		// it, as the next line reads its status there.
		assertNull(TestApplication.instanceOf(ThirdPartService.class).getThirdPartById(thirdPart.getId()));
		assertEquals(AThirdPart.STATUS_CORPORATE.STANDBY, TestApplication.instanceOf(ThirdPartDAO.class).getByID(thirdPart.getId()).getStatus());
		// Only active buyers hold their name.
		assertNotNull(addBuyer(name, false, DocumentType.INVOICE).getId());
	}

	@Test
	void buyersAreFoundByTheFolderTheirFilesAreScannedIn() throws Exception {
		// Spaces are replaced so the unique folder name holds none, and the random suffix keeps
		// other tests' buyers off this path.
		String folder = "C:\\scan\\" + unique("in").replace(' ', '_');
		// The stored paths hold the folder with a leading space and a trailing backslash, plus an
		// empty entry; the lookup below uses forward slashes and no trailing separator and must
		// still find this buyer alone.
		Buyer buyer = new Buyer(null, unique("Scanned"), null, false, Arrays.asList(DocumentType.INVOICE), null, null,
				Arrays.asList(" " + folder + "\\", ""), null, null, null);
		// The id starts null, so this call adds the buyer and the next assertion reads the id from
		// this same object.
		service.addEditBuyer(buyer, USER);

		assertEquals(Arrays.asList(buyer.getId()), ids(service.getBuyerByPath(folder.replace('\\', '/'))));
		// The parent folder of the stored path finds nothing, so a path is not matched by prefix.
		assertTrue(service.getBuyerByPath("C:\\scan").isEmpty());
	}
}
