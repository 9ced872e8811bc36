/*
 * Checks how users log in and what their groups allow. A capture user is found only by login and
 * exact password, and the default admin and anonymous users get their page, action and state
 * rights from their groups. A group stored inside the user's own document denies the buyers, pages
 * and actions it lists. A user saved with a new group is found under that group's id. A DMS user
 * listed from a stub DMS server logs in through checkUserAuthentication only. Logins end in a
 * fresh ObjectId so that runs do not collide.
 */
package com.drarotro.easycapture.core.services.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.dao.user.mongoImpl.UserDAOmongoImpl;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.users.Group;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.testsupport.TestApplication;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import play.inject.BindingKey;
import stubs.dms.DmsServer;

/**
 * Users logging in, by their password or through the DMS, and what their rights let them do.
 */
class UserServiceTest {

	private final UserService users = TestApplication.instanceOf(UserService.class);
	private final UserDAO userDAO = TestApplication.instanceOf(UserDAO.class);

	@Test
	void aCaptureUserLogsInWithItsPasswordOnly() {
		String login = "capture-" + new ObjectId();
		userDAO.save(new User(login, "Secr3t"));

		// The password must match exactly: another case, null or an unknown login each give null,
		// in both lookups.
		assertEquals(login, users.getUserFromLoginPassword(login, "Secr3t").getLogin());
		assertNull(users.getUserFromLoginPassword(login, "secret"));
		assertNull(users.getUserFromLoginPassword(login, null));
		assertNull(users.getUserFromLoginPassword("nobody-" + login, "Secr3t"));

		assertEquals(login, users.checkUserAuthentication(login, "Secr3t").getLogin());
		assertNull(users.checkUserAuthentication(login, "secret"));
		assertNull(users.checkUserAuthentication("nobody-" + login, "Secr3t"));
	}

	@Test
	void theDefaultUsersAreSavedAtStartAndTheirGroupsDecideTheirRights() {
		// The default users exist from start-up and are found with their start-up credentials.
		User admin = users.getUserFromLoginPassword("admin", "admin");
		User anonymous = users.getUserFromLoginPassword("anonymous", "anonymous");
		assertNotNull(admin);
		assertNotNull(anonymous);

		// A group lists what its users may not reach.
		assertTrue(admin.canAccessPage(PageRight.PAGE_RIGHT.MANAGE_USER));
		assertFalse(anonymous.canAccessPage(PageRight.PAGE_RIGHT.MANAGE_USER));
		assertTrue(anonymous.canAccessPage(PageRight.PAGE_RIGHT.VIDEOCODAGE));
		assertFalse(anonymous.canMakeAction(ActionRight.ACTION_RIGHT.FORCE_UNLOCK));
		assertTrue(admin.canMakeAction(ActionRight.ACTION_RIGHT.FORCE_UNLOCK));
		// Documents past the video-coding need the accounts entry page.
		assertFalse(anonymous.canAccessState(DocumentState.ENTRY_DONE));
		assertFalse(anonymous.canAccessState(DocumentState.VIDEOCODAGE_DONE));
		assertTrue(anonymous.canAccessState(DocumentState.WORKFLOW_DONE));
		assertTrue(admin.canAccessState(DocumentState.ENTRY_DONE));
	}

	@Test
	void aStoredGroupHidesItsBuyersAndFindsItsUsers() {
		String login = "accountant-" + new ObjectId();
		ObjectId groupId = new ObjectId();
		String hiddenBuyer = new ObjectId().toHexString();
		// The raw insert fills Jongo's # placeholders in order: login, password, group id and the
		// buyer to hide.
		AppMongoDatabase db = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"));
		// A user as the user screens store it: its groups, with their rights, inside it.
		db.get(UserDAOmongoImpl.COLLECTION_NAME).insert("{login: #, password: #, userType: 'CAPTURE', defaultUser: false,"
				+ " groups: [{_id: #, name: 'Comptables', defaultGroup: false, pageRights: [{Identifier: 'MANAGE_DMS'}],"
				+ " actionRights: [{Identifier: 'ADD_LEDGER'}], buyerRights: [{Identifier: #}]}]}",
				login, "pw", groupId, hiddenBuyer);

		// The user is read back from the raw document, so the rights come from its stored groups.
		User user = users.checkUserAuthentication(login, "pw");
		// Each listed buyer, page and action is denied; a buyer or action not listed, such as
		// ADD_ACCOUNT, stays allowed.
		assertFalse(user.canAccessBuyer(hiddenBuyer));
		assertTrue(user.canAccessBuyer(new ObjectId().toHexString()));
		assertEquals(Collections.singletonList(hiddenBuyer), user.getForbiddenBuyerIDs());
		assertFalse(user.canAccessPage(PageRight.PAGE_RIGHT.MANAGE_DMS));
		assertFalse(user.canMakeAction(ActionRight.ACTION_RIGHT.ADD_LEDGER));
		assertTrue(user.canMakeAction(ActionRight.ACTION_RIGHT.ADD_ACCOUNT));

		// getUsersInGroup finds the user by the group's hex id.
		assertTrue(StreamSupport.stream(userDAO.getUsersInGroup(groupId.toHexString()).spliterator(), false)
				.anyMatch(u -> login.equals(u.getLogin())));
	}

	@Test
	void aUserSavedWithANewGroupIsFoundInThatGroup() {
		Group group = new Group("Saisie " + new ObjectId(), false);
		group.add(new PageRight(PageRight.PAGE_RIGHT.MANAGE_BUYER));
		User user = new User("clerk-" + new ObjectId(), "pw");
		user.addGroup(group);
		userDAO.save(user);

		// The page right given to the group denies that page to the reloaded user.
		assertFalse(userDAO.getUserByID(user.getId()).canAccessPage(PageRight.PAGE_RIGHT.MANAGE_BUYER));
		AppMongoDatabase db = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"));
		@SuppressWarnings("unchecked")
		Map<String, Object> stored = db.get(UserDAOmongoImpl.COLLECTION_NAME).findOne("{login: #}", user.getLogin()).as(Map.class);
		@SuppressWarnings("unchecked")
		Object groupId = ((List<Map<String, Object>>) stored.get("groups")).get(0).get("_id");
		assertTrue(StreamSupport.stream(userDAO.getUsersInGroup(groupId.toString()).spliterator(), false)
				.anyMatch(u -> user.getLogin().equals(u.getLogin())));
	}

	@Test
	void aDmsUserIsListedFromTheDmsAndLogsInWithTheDmsAnswer() throws Exception {
		IDMSService dms = TestApplication.instanceOf(IDMSService.class);
		// The stub DMS server is started with the service account that the configuration below
		// uses, and is stopped in finally.
		DmsServer server = DmsServer.start("capture-ws", "ws-Pa55");
		try {
			String email = "jane." + new ObjectId() + "@example.org";
			server.addUser(email, "jane", "Dms-Pa55");
			// An existing DMS configuration is reused, or a new one is made, and its address, port
			// and account are pointed at the stub.
			DMSConfig conf = dms.getDBDMSConfig();
			if (conf == null) {
				conf = new DMSConfig();
			}
			conf.setProtocol("http://");
			conf.setAddress("127.0.0.1");
			conf.setPort(String.valueOf(server.getPort()));
			conf.setLogin("capture-ws");
			conf.setPassword("ws-Pa55");
			dms.saveDMSConfig(conf, true);

			// The DMS user is picked from the listed users by login, and the test fails with
			// AssertionError if it is not listed.
			User dmsUser = StreamSupport.stream(dms.getDMSUsers().spliterator(), false)
					.filter(u -> email.equals(u.getLogin())).findFirst().orElseThrow(AssertionError::new);
			assertEquals(User.USER_TYPE.DMS, dmsUser.getUserType());
			// The DMS user is saved locally so that checkUserAuthentication can find it.
			userDAO.save(dmsUser);

			// The DMS server's answer decides the login: its password passes, and any other
			// password gives null.
			assertEquals(email, users.checkUserAuthentication(email, "Dms-Pa55").getLogin());
			assertNull(users.checkUserAuthentication(email, "wrong"));
			// A DMS user has no password of its own here.
			assertNull(users.getUserFromLoginPassword(email, "Dms-Pa55"));
		} finally {
			server.stop();
		}
	}
}
