package com.drarotro.easycapture.core.services.logs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.testsupport.TestApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;
import org.junit.jupiter.api.Test;

import play.inject.BindingKey;
import play.libs.Json;

/**
 * The audit log as the module builds it: LogService.sendAddLog through the LogActor to addLog, the
 * searches, and the checks of the checksum tree (app.logger.tree.nbMaxChildren = 10).
 */
class LogServiceTest {

	private final LogService service = TestApplication.instanceOf(LogService.class);

	private static MongoCollection logCollection() {
		return TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db")).get("Log");
	}

	/** Sends the logs one after the other and waits until the actor has stored them all. */
	static List<Log> sendAndWait(LogService service, String target, List<Log> logs) throws InterruptedException {
		logs.forEach(service::sendAddLog);
		long end = System.currentTimeMillis() + 10000;
		while (service.getNbLogs(target, null, null, null, null, null) < logs.size() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		List<Log> stored = list(service.getLogs(target, null, null, null, null, null, -1, 0));
		assertEquals(logs.size(), stored.size());
		return stored;
	}

	private static List<Log> list(Iterable<Log> logs) {
		return StreamSupport.stream(logs.spliterator(), false).collect(Collectors.toList());
	}

	private static List<String> ids(Iterable<Log> logs) {
		return list(logs).stream().map(Log::getId).collect(Collectors.toList());
	}

	private static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);
		return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
	}

	@Test
	void sentLogsAreNumberedChainedIntoTheTreeAndFound() throws Exception {
		String target = UUID.randomUUID().toString();
		List<Log> sent = new ArrayList<>();
		// 25 logs fill more than two nodes of 10, so the tree gains levels.
		for (int i = 0; i < 25; i++) {
			sent.add(new Log("log " + i, i % 5 == 0 ? Log.ACTION.DELETE : Log.ACTION.UPDATE,
					i % 2 == 0 ? Log.TOPIC.BUYERS : Log.TOPIC.TEMPLATES, target, i < 3 ? "alice" : "bob"));
		}
		List<Log> stored = sendAndWait(service, target, sent);

		// Newest first, each with its own identifier, and each checked up to the head of the tree.
		for (int i = 1; i < stored.size(); i++) {
			assertTrue(stored.get(i - 1).getIdentifier() > stored.get(i).getIdentifier());
		}
		for (Log log : stored) {
			assertTrue(service.checkLogNodeIntegrity(log.getId()), "log " + log.getIdentifier());
		}
		assertTrue(service.checkTreeLogIntegrity());

		// The JSON the program writes of a log holds what the log tells.
		JsonNode newest = Json.toJson(stored.get(0));
		assertEquals("log 24", newest.get("message").asText());
		assertEquals("UPDATE", newest.get("action").asText());
		assertEquals("BUYERS", newest.get("topic").asText());
		assertEquals(target, newest.get("targetID").asText());
		assertEquals("bob", newest.get("user").asText());
		assertTrue(newest.hasNonNull("date"));

		assertEquals(13, service.getNbLogs(target, "BUYERS", null, null, null, null));
		assertEquals(5, service.getNbLogs(target, null, "DELETE", null, null, null));
		assertEquals(3, service.getNbLogs(target, null, null, "alice", null, null));
		assertEquals(3, service.getNbLogs(target, "BUYERS", "DELETE", null, null, null));
		assertEquals(25, service.getNbLogs(target, null, null, null, day(0), day(0)));
		assertEquals(0, service.getNbLogs(target, null, null, null, day(1), null));
		assertEquals(0, service.getNbLogs(target, null, null, null, null, day(-1)));

		// Pages of 10 from 0, in the same order as the whole list.
		List<String> paged = new ArrayList<>();
		for (int page = 0; page < 3; page++) {
			paged.addAll(ids(service.getLogs(target, null, null, null, null, null, 10, page)));
		}
		assertEquals(ids(stored), paged);
		assertEquals(5, ids(service.getLogs(target, null, null, null, null, null, 10, 2)).size());
	}

	@Test
	void aLogAlteredInTheDatabaseIsReported() throws Exception {
		String target = UUID.randomUUID().toString();
		List<Log> sent = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			sent.add(new Log("amount " + i, Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, target, "carol"));
		}
		List<Log> stored = sendAndWait(service, target, sent);
		Log altered = stored.get(1);
		DBCollection raw = logCollection().getDBCollection();
		DBObject original = raw.findOne(new ObjectId(altered.getId()));
		try {
			// The message changed: the log no longer matches its own checksum.
			raw.update(new BasicDBObject("_id", new ObjectId(altered.getId())),
					new BasicDBObject("$set", new BasicDBObject("message", "amount 1000")));
			assertFalse(service.checkLogNodeIntegrity(altered.getId()));
			assertFalse(service.checkTreeLogIntegrity());
			assertTrue(service.checkLogNodeIntegrity(stored.get(0).getId()));

			// The checksum made again for the new message: the parent node still holds the old one.
			Log forged = logCollection().findOne(new ObjectId(altered.getId())).as(Log.class);
			forged.setId(forged.getId());
			logCollection().save(forged);
			assertTrue(forged.checkIsValid());
			assertFalse(service.checkLogNodeIntegrity(altered.getId()));
			assertFalse(service.checkTreeLogIntegrity());
		} finally {
			raw.save(original);
		}
		assertTrue(service.checkLogNodeIntegrity(altered.getId()));
		assertTrue(service.checkTreeLogIntegrity());
		assertFalse(service.checkLogNodeIntegrity("not a log id"));
	}
}
