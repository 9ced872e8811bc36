package com.drarotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.MongoDBStatus;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.testsupport.TestApplication;

import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

class ApplicationStartTest {

	@Test
	void theModuleConnectsTheDatabaseAndBuildsTheEagerSingletons() {
		TestApplication.get();
		assertEquals(MongoDBStatus.CONNECTED, SharedVariables.getInstance().getMongodbStatus());
		// One database facade for the injected DAOs and the static path of the licence checks.
		assertTrue(TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"))
				== com.drarotro.common.utils.MongoUtil.getAppMongoDatabase());
		assertTrue(TestApplication.instanceOf(TemplateLoader.class) == TestApplication.instanceOf(TemplateLoader.class));
		// The default users of a new installation are saved at start.
		assertTrue(TestApplication.instanceOf(UserDAO.class).getUsers().iterator().hasNext());
		// Amounts are formatted with the configured number of decimals.
		assertEquals("0.00", SharedVariables.getInstance().getDecimalFormat());
	}
}
