/*
 * Checks that a document bean's state history survives a save and a reload through the bean DAO,
 * and how a lookup by state chooses among entries. Entries are added out of date order, with and
 * without a user, and the checks run only on the copy read back by id, never on the in-memory
 * history.
 */
package com.drarotro.easycapture.core.model.bean;

import static com.drarotro.easycapture.core.services.document.DocumentFixtures.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.testsupport.TestApplication;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The state history of a document, kept with it in the database.
 */
class DocStatesManagerTest {

	@Test
	void theStateHistoryIsStoredWithTheDocumentAndGivesTheLatestEntryOfAState() {
		DocumentBeanDao dao = TestApplication.instanceOf(DocumentBeanDao.class);
		User user = user(null, null);
		DocumentBean bean = new DocumentBean();
		DocStatesManager history = bean.getDocStatesManager();
		// Three entries of one state, dated 1000, 3000 and 2000 ms and added out of order, so the
		// lookup must compare dates instead of taking the last one added; 3000 is the one expected
		// back.
		history.addDocState(new DocStateStatus(user.getId(), user.getLogin(), DocumentState.WORKFLOW_DONE, new Date(1000)));
		history.addDocState(new DocStateStatus(user.getId(), user.getLogin(), DocumentState.WORKFLOW_DONE, new Date(3000)));
		history.addDocState(new DocStateStatus(user.getId(), user.getLogin(), DocumentState.WORKFLOW_DONE, new Date(2000)));
		history.addDocState(user, DocumentState.ENTRY_DONE);
		// Five entries are added, but after the reload the assertions count four and find no entry
		// for this state, so this call with a null user is expected to leave nothing behind.
		history.addDocState(null, DocumentState.SEND_IN_PROGRESS);
		dao.save(bean);

		DocStatesManager read = dao.getByIdWithoutRPages(bean.getId()).getDocStatesManager();
		assertEquals(4, read.getDocStateStatus().size());
		assertEquals(new Date(3000), read.getByDocState(DocumentState.WORKFLOW_DONE).getStateDate());
		// The video-coding step falls back to the entry step when it was not recorded.
		assertEquals(DocumentState.ENTRY_DONE, read.getByDocState(DocumentState.VIDEOCODAGE_DONE).getState());
		assertNull(read.getByDocState(DocumentState.SEND_IN_PROGRESS));
	}
}
