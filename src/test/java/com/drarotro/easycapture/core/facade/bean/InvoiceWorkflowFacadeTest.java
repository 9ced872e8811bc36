/*
 * Checks document locks through the invoice workflow facade. A lock records the client id and the
 * user, and only the same user on the same client may take it again. Unlocking needs either the
 * owner's client or a forced unlock by a user who is allowed to force. Documents queued for
 * reinterpretation are locked by SYSTEM_CAPTURE_SERVER. That lock survives session-wide and
 * server-wide unlocks, and a user can take it over only by forcing.
 */
package com.drarotro.easycapture.core.facade.bean;

import static com.drarotro.easycapture.core.services.document.DocumentFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.list;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.unique;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.testsupport.TestApplication;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Locking of a document for a user through InvoiceWorkflowFacade as the module builds it.
 */
class InvoiceWorkflowFacadeTest {

	private final InvoiceWorkflowFacade facade = TestApplication.instanceOf(InvoiceWorkflowFacade.class);
	private final DocumentBeanDao beanDao = TestApplication.instanceOf(DocumentBeanDao.class);

	/**
	 * Saves a bean with just a buyer and a state, enough for the lock and reinterpretation
	 * queries.
	 */
	private DocumentBean saved(Buyer buyer, DocumentState state) {
		DocumentBean bean = new DocumentBean();
		bean.setBuyer(buyer);
		bean.setState(state);
		beanDao.save(bean);
		return bean;
	}

	/**
	 * Reads the lock flag from the store, not from the local object, which the facade does not
	 * update.
	 */
	private boolean locked(DocumentBean bean) {
		return beanDao.getByIdWithoutRPages(bean.getId()).isLocked();
	}

	@Test
	void aDocumentLockedByAUserIsRefusedToOthersAndForcedOpenOnlyWithTheRight() throws Exception {
		DocumentBean bean = saved(null, DocumentState.WORKFLOW_DONE);
		User alice = user(null, null);
		User bob = user(null, null);
		// The fixture receives FORCE_UNLOCK here, and this user's forced unlock further down has
		// no effect.
		User withoutForce = user(null, ActionRight.ACTION_RIGHT.FORCE_UNLOCK);

		// Locking records the client id, the user's id and the user's login on the stored bean.
		facade.lockForUser(bean.getId(), alice, "alice-client", false);
		DocumentBean read = beanDao.getByIdWithoutRPages(bean.getId());
		assertTrue(read.isLocked());
		assertEquals("alice-client", read.getUserEditingID());
		assertEquals(alice.getId(), read.getUserEditingIDUser());
		assertEquals(alice.getLogin(), read.getUserEditingName());

		// The owner may lock it again from the same client; anybody else is refused.
		facade.lockForUser(bean.getId(), alice, "alice-client", false);
		assertThrows(FacadeRuntimeException.class, () -> facade.lockForUser(bean.getId(), bob, "bob-client", false));
		assertThrows(FacadeRuntimeException.class, () -> facade.lockForUser(bean.getId(), alice, "other-client", false));
		// Taking over with forceReinterpret is only for a lock held by the server.
		assertThrows(FacadeRuntimeException.class, () -> facade.lockForUser(bean.getId(), bob, "bob-client", true));
		// isLocked reports true for bob, whom alice's lock blocks. It reports false for the lock
		// holder on her own client.
		assertTrue(facade.isLocked(bean.getId(), "bob-client", bob, false));
		assertFalse(facade.isLocked(bean.getId(), "alice-client", alice, false));

		// A plain unlock from a client that does not hold the lock leaves the lock in place.
		facade.unlockForUser(bean.getId(), "bob-client", false, bob);
		assertTrue(locked(bean));
		facade.unlockForUser(bean.getId(), "x-client", true, withoutForce);
		assertTrue(locked(bean));
		// A forced unlock by bob releases alice's lock, which the forced unlock by withoutForce
		// just before did not.
		facade.unlockForUser(bean.getId(), "bob-client", true, bob);
		assertFalse(locked(bean));

		facade.lockForUser(bean.getId(), bob, "bob-client", false);
		facade.unlockForUser(bean.getId(), "bob-client", false, bob);
		assertFalse(locked(bean));
		// An unknown document counts as locked.
		assertTrue(facade.isLocked("5f0000000000000000000000", "bob-client", bob, false));
	}

	@Test
	void documentsQueuedForReinterpretationAreLockedByTheServerWhichAUserMayTakeOver() throws Exception {
		Buyer buyer = addBuyer(unique("Reinterpretation buyer"));
		DocumentBean done = saved(buyer, DocumentState.WORKFLOW_DONE);
		DocumentBean todo = saved(buyer, DocumentState.TODO);
		DocumentBean saved = saved(buyer, DocumentState.WORKFLOW_DONE);
		saved.setSaved(true);
		beanDao.save(saved);
		User alice = user(null, null);
		DocumentBean lockedByUser = saved(buyer, DocumentState.WORKFLOW_DONE);
		facade.lockForUser(lockedByUser.getId(), alice, "alice-client", false);

		assertEquals(Collections.singletonList(done.getId()),
				list(beanDao.getDocumentsToReinterpret(Collections.singletonList(buyer), null, true, true)));
		// The queued bean changes to REINTERPRETATION and is locked with SYSTEM_CAPTURE_SERVER as
		// its client id.
		DocumentBean queued = beanDao.getByIdWithoutRPages(done.getId());
		assertEquals(DocumentState.REINTERPRETATION, queued.getState());
		assertEquals("SYSTEM_CAPTURE_SERVER", queued.getUserEditingID());
		assertTrue(queued.isLocked());
		assertTrue(list(beanDao.getDocumentOnReinterpretation()).stream().anyMatch(b -> b.getId().equals(done.getId())));
		assertEquals(DocumentState.TODO, beanDao.getByIdWithoutRPages(todo.getId()).getState());

		// Unlocking a session or the whole server leaves the server's lock.
		beanDao.unlockDocumentsFromUserAndClientID(alice.getLogin(), "alice-client");
		assertFalse(locked(lockedByUser));
		beanDao.unlockDocuments();
		assertTrue(locked(done));

		assertThrows(FacadeRuntimeException.class, () -> facade.lockForUser(done.getId(), alice, "alice-client", false));
		// The refused plain lock just before shows that taking over the server's lock needs
		// forceReinterpret. With it, the lock passes to alice.
		facade.lockForUser(done.getId(), alice, "alice-client", true);
		assertEquals(alice.getId(), beanDao.getByIdWithoutRPages(done.getId()).getUserEditingIDUser());
	}
}
