package com.drarotro.testsupport;

import play.Application;
import play.Mode;
import play.inject.BindingKey;
import play.inject.guice.GuiceApplicationBuilder;
import play.test.Helpers;
import stubs.mongo.MongoStandIn;

/**
 * The program as the tests see it: one database stand-in and one Play application in test mode,
 * built by the program's own module, shared by every test of the JVM.
 */
public final class TestApplication {

	private static Application application;

	private TestApplication() {
	}

	public static synchronized Application get() {
		if (application == null) {
			MongoStandIn mongo = MongoStandIn.startInMemory();
			// The configuration layers JVM system properties over tools.conf.
			System.setProperty("tools.data.mongodb.url", "127.0.0.1");
			System.setProperty("tools.data.mongodb.port", String.valueOf(mongo.port()));
			application = new GuiceApplicationBuilder().in(Mode.TEST).build();
			Helpers.start(application);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				Helpers.stop(application);
				mongo.stop();
			}));
		}
		return application;
	}

	public static <T> T instanceOf(Class<T> type) {
		return get().injector().instanceOf(type);
	}

	public static <T> T instanceOf(BindingKey<T> key) {
		return get().injector().instanceOf(key.asScala());
	}
}
