package com.drarotro.easycapture.core.services.General;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.testsupport.TestApplication;

import org.junit.jupiter.api.Test;

class AppServiceTest {

	@Test
	void theApplicationModeComesFromTheConfiguration() {
		AppService appService = TestApplication.instanceOf(AppService.class);
		// tools.conf of the checkout sets the mode (the code's fallback would give the same word)
		assertEquals("VIDEOCODAGE", TestApplication.instanceOf(Configuration.class).getString("tools.application.mode"));
		assertEquals("VIDEOCODAGE", appService.getApplicationMode());

		// a configuration read with the mode set otherwise (a -D option over tools.conf)
		System.setProperty("tools.application.mode", "ACCOUNTING");
		try {
			Configuration accounting = ConfigurationFactory.getInstance().getConfiguration();
			assertEquals("ACCOUNTING", new AppService(accounting).getApplicationMode());
		} finally {
			System.clearProperty("tools.application.mode");
		}
	}
}
