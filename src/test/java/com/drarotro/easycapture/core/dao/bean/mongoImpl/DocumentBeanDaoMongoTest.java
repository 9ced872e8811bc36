/*
 * Checks getFiltredInvoices and countFiltredInvoices with the DAO from TestApplication. The tests
 * cover filtering by buyer, document type and state, ordering by document number, paging, and the
 * user's page and buyer rights. As the assertions use them, "_" means no filter and
 * DocumentType.EMPTY means any type. A last test checks that saveWithoutRpage leaves the detail
 * templates of the bean's third party in memory.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import static com.drarotro.easycapture.core.services.document.DocumentFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.list;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.unique;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.testsupport.TestApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Listing and counting of documents by DocumentBeanDaoMongo as the module builds it.
 */
class DocumentBeanDaoMongoTest {

	private final DocumentBeanDao dao = TestApplication.instanceOf(DocumentBeanDao.class);

	/**
	 * Saves a document with only the buyer, type, state and number that the filters read.
	 */
	private DocumentBean saved(Buyer buyer, DocumentType type, DocumentState state, long number) {
		DocumentBean bean = new DocumentBean();
		bean.setBuyer(buyer);
		bean.setDocumentType(type);
		bean.setState(state);
		bean.setDocumentNumber(number);
		dao.save(bean);
		return bean;
	}

	private static List<String> ids(Iterable<DocumentBean> beans) {
		return list(beans).stream().map(DocumentBean::getId).collect(Collectors.toList());
	}

	/** A user whose only group forbids the buyer, read as the database gives it. */
	private static User forbidding(String buyerID) throws Exception {
		// Field visibility lets Jackson fill private fields directly, without setters.
		ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		return mapper.readValue("{\"login\":\"restricted\",\"groups\":[{\"name\":\"g\",\"buyerRights\":[{\"Identifier\":\""
				+ buyerID + "\"}]}]}", User.class);
	}

	@Test
	void documentsAreListedAndCountedByBuyerTypeAndStateWithinTheUsersRights() throws Exception {
		Buyer buyer = addBuyer(unique("Listed buyer"));
		Buyer other = addBuyer(unique("Other buyer"));
		// Saved before first, so an order by number (1, 2, 3) differs from the order of saving.
		DocumentBean second = saved(buyer, DocumentType.INVOICE, DocumentState.WORKFLOW_DONE, 2);
		DocumentBean first = saved(buyer, DocumentType.INVOICE, DocumentState.SEND_IN_PROGRESS, 1);
		DocumentBean sales = saved(buyer, DocumentType.SALES_INVOICE, DocumentState.WORKFLOW_DONE, 3);
		DocumentBean coded = saved(buyer, DocumentType.INVOICE, DocumentState.VIDEOCODAGE_DONE, 4);
		saved(buyer, DocumentType.INVOICE, DocumentState.TODO, 5);
		DocumentBean ofOther = saved(other, DocumentType.INVOICE, DocumentState.WORKFLOW_DONE, 6);
		// A user with no page or buyer restriction, as the assertions show.
		User user = user(null, null);

		// Without a state, only the documents in the workflow's listed states, ordered by number.
		assertEquals(Arrays.asList(first.getId(), second.getId(), sales.getId()),
				ids(dao.getFiltredInvoices(user, -1, 0, buyer.getId(), DocumentType.EMPTY, "_")));
		assertEquals(3, dao.countFiltredInvoices(user, buyer.getId(), DocumentType.EMPTY, "_"));
		assertEquals(Arrays.asList(first.getId(), second.getId()),
				ids(dao.getFiltredInvoices(user, -1, 0, buyer.getId(), DocumentType.INVOICE, "_")));
		// With 2 and 1, the list of three yields only its third document, sales, while -1 and 0
		// give the whole list.
		assertEquals(Arrays.asList(sales.getId()), ids(dao.getFiltredInvoices(user, 2, 1, buyer.getId(), DocumentType.EMPTY, "_")));
		assertEquals(Arrays.asList(coded.getId()),
				ids(dao.getFiltredInvoices(user, -1, 0, buyer.getId(), DocumentType.EMPTY, "VIDEOCODAGE_DONE")));
		assertEquals(1, dao.countFiltredInvoices(user, buyer.getId(), DocumentType.EMPTY, "VIDEOCODAGE_DONE"));

		// A state of the accounts entry page needs that page.
		User noEntry = user(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY, null);
		// Both the listing and the count give nothing for this user.
		assertTrue(ids(dao.getFiltredInvoices(noEntry, -1, 0, buyer.getId(), DocumentType.EMPTY, "VIDEOCODAGE_DONE")).isEmpty());
		assertEquals(0, dao.countFiltredInvoices(noEntry, buyer.getId(), DocumentType.EMPTY, "VIDEOCODAGE_DONE"));

		// A forbidden buyer is refused when asked for, and left out of the list of all buyers.
		User restricted = forbidding(other.getId());
		assertTrue(ids(dao.getFiltredInvoices(restricted, -1, 0, other.getId(), DocumentType.EMPTY, "_")).isEmpty());
		assertEquals(0, dao.countFiltredInvoices(restricted, other.getId(), DocumentType.EMPTY, "_"));
		// "_" as buyer lists every buyer the user may see.
		List<String> all = ids(dao.getFiltredInvoices(restricted, -1, 0, "_", DocumentType.EMPTY, "_"));
		assertTrue(all.contains(first.getId()));
		assertFalse(all.contains(ofOther.getId()));
		// The unrestricted user does see that document, so its absence above comes from the
		// group's buyer right.
		assertTrue(ids(dao.getFiltredInvoices(user, -1, 0, "_", DocumentType.EMPTY, "_")).contains(ofOther.getId()));

		// A user without group sees nothing.
		assertTrue(ids(dao.getFiltredInvoices(new User("nobody", "x"), -1, 0, buyer.getId(), DocumentType.EMPTY, "_")).isEmpty());
	}

	@Test
	void savingADocumentKeepsTheDetailTemplatesOfItsThirdPartInMemory() {
		ThirdPart supplier = new ThirdPart();
		// The same list instance is compared after saving.
		List<DetailTemplate> templates = Collections.singletonList(new DetailTemplate("T1", null, null));
		supplier.setDetailsTemplates(templates);
		DocumentBean bean = new DocumentBean();
		bean.setThirdPart(supplier);

		// After this save, the third party held by the bean must still carry its detail templates.
		dao.saveWithoutRpage(bean);
		assertEquals(templates, bean.getThirdPart().getDetailsTemplates());
	}
}
