/*
 * Stand-in for the MongoDB server the program works on (tools.data.mongodb.url/port). The database
 * work is done by de.bwaldvogel's mongo-java-server (in memory for the tests, its H2 MVStore file
 * store for the start command); this class adds what the program needs and it lacks:
 * - access control: SCRAM-SHA-1 logins (ScramSha1Server) for the two accounts of
 *   common.db.MongoConnectionFactory; any other command on a connection not logged in is refused,
 *   and isMaster/hello answer saslSupportedMechs for a known account;
 * - $text search with textScore in an aggregate (TextSearch).
 * Tests: MongoStandIn.startInMemory(), port(), stop(). Start command:
 *   java -cp ... stubs.mongo.MongoStandIn --port N --file path/to/store.mv   (listens on 127.0.0.1)
 * Not part of the program.
 */
package stubs.mongo;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.h2.H2Backend;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.wire.message.MongoQuery;
import io.netty.channel.Channel;

public final class MongoStandIn {

	private static final String HOST = "127.0.0.1";

	private final MongoServer server;
	private final int port;

	private MongoStandIn(MongoBackend backend, int port) {
		this.server = new MongoServer(backend);
		server.bind(HOST, port);
		this.port = server.getLocalAddress().getPort();
		filterDuplicateFields();
	}

	/** Puts a DuplicateFieldFilter first in the pipeline of each connection the server accepts. */
	private void filterDuplicateFields() {
		try {
			java.lang.reflect.Field field = MongoServer.class.getDeclaredField("channel");
			field.setAccessible(true);
			((Channel) field.get(server)).pipeline().addFirst(new io.netty.channel.ChannelInboundHandlerAdapter() {
				@Override
				public void channelRead(io.netty.channel.ChannelHandlerContext ctx, Object child) {
					((Channel) child).pipeline().addFirst(new DuplicateFieldFilter());
					ctx.fireChannelRead(child);
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A server with an empty in-memory store, on a free port of 127.0.0.1. */
	public static MongoStandIn startInMemory() {
		return new MongoStandIn(new InMemory(), 0);
	}

	/** A server storing in the H2 MVStore file given, on 127.0.0.1:port (0: a free port). */
	public static MongoStandIn startFile(String file, int port) {
		File parent = new File(file).getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		return new MongoStandIn(new FileBacked(file), port);
	}

	public int port() {
		return port;
	}

	/** Stops listening, closes the connections and the store (the file store is committed). */
	public void stop() {
		server.shutdownNow();
	}

	/** Start command: --port N --file path. */
	public static void main(String[] args) throws InterruptedException {
		int port = 27017;
		String file = null;
		for (int i = 0; i < args.length; i++) {
			if ("--port".equals(args[i]) && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if ("--file".equals(args[i]) && i + 1 < args.length) {
				file = args[++i];
			} else {
				System.err.println("usage: MongoStandIn --port N --file path");
				System.exit(2);
			}
		}
		MongoStandIn standIn = file == null ? startInMemory() : startFile(file, port);
		CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			standIn.stop();
			stopped.countDown();
		}));
		System.out.println("MongoDB stand-in listening on " + HOST + ":" + standIn.port()
				+ (file == null ? " (in memory)" : " (store " + file + ")"));
		stopped.await();
	}

	/** The backend's own command handling (its super.handleCommand). */
	@FunctionalInterface
	interface CommandHandler {
		Document handle(Channel channel, String database, String command, Document query);
	}

	/** What both backends add in front of their own command handling. */
	static final class Guard {
		/** Commands a connection may run before it logs in. */
		private static final Set<String> OPEN = Set.of("ismaster", "hello", "buildinfo", "saslstart", "saslcontinue",
				"whatsmyuri", "ping", "getnonce", "getlasterror", "endsessions");

		private final MongoBackend backend;
		private final ScramSha1Server scram = new ScramSha1Server();

		Guard(MongoBackend backend) {
			this.backend = backend;
		}

		Document handleCommand(Channel channel, String database, String command, Document query, CommandHandler next) {
			String name = command.toLowerCase(Locale.ROOT);
			switch (name) {
			case "saslstart":
				return scram.start(channel, database, query);
			case "saslcontinue":
				return scram.next(channel, query);
			case "ismaster":
			case "hello":
				return hello(channel, database, name, query, next);
			default:
				break;
			}
			if (!OPEN.contains(name)) {
				checkAuthenticated(channel, command);
			}
			if ("aggregate".equals(name) && TextSearch.isTextAggregate(query)) {
				return next.handle(channel, database, command,
						TextSearch.rewrite(backend, database, query, textIndexes(channel, database, query, next)));
			}
			return next.handle(channel, database, command, query);
		}

		void checkQuery(MongoQuery query) {
			checkAuthenticated(query.getChannel(), "find");
		}

		void closed(Channel channel) {
			scram.forget(channel);
		}

		private void checkAuthenticated(Channel channel, String command) {
			if (!scram.isAuthenticated(channel)) {
				throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
			}
		}

		private Document hello(Channel channel, String database, String name, Document query, CommandHandler next) {
			Document reply = next.handle(channel, database, "ismaster", query);
			if ("hello".equals(name)) {
				reply.put("isWritablePrimary", Boolean.TRUE);
			}
			Object user = query.get("saslSupportedMechs");
			if (user instanceof String && scram.knows((String) user)) {
				reply.put("saslSupportedMechs", List.of(ScramSha1Server.MECHANISM));
			}
			return reply;
		}

		/** The index documents of the aggregated collection; null when it does not exist. */
		@SuppressWarnings("unchecked")
		private List<Document> textIndexes(Channel channel, String database, Document query, CommandHandler next) {
			Object collection = query.get("aggregate");
			if (!(collection instanceof String)
					|| backend.resolveDatabase(database).resolveCollection((String) collection, false) == null) {
				return null;
			}
			Document reply = next.handle(channel, database, "listIndexes", new Document("listIndexes", collection));
			return (List<Document>) ((Document) reply.get("cursor")).get("firstBatch");
		}
	}

	/** mongo-java-server's in-memory backend behind the guard. */
	static final class InMemory extends MemoryBackend {
		private final Guard guard = new Guard(this);

		@Override
		public Document handleCommand(Channel channel, String database, String command, Document query) {
			return guard.handleCommand(channel, database, command, query, super::handleCommand);
		}

		@Override
		public QueryResult handleQuery(MongoQuery query) {
			guard.checkQuery(query);
			return super.handleQuery(query);
		}

		@Override
		public void handleClose(Channel channel) {
			guard.closed(channel);
			super.handleClose(channel);
		}
	}

	/** mongo-java-server's H2 MVStore file backend behind the guard. */
	static final class FileBacked extends H2Backend {
		private final Guard guard = new Guard(this);

		FileBacked(String file) {
			super(file);
		}

		@Override
		public Document handleCommand(Channel channel, String database, String command, Document query) {
			return guard.handleCommand(channel, database, command, query, super::handleCommand);
		}

		@Override
		public QueryResult handleQuery(MongoQuery query) {
			guard.checkQuery(query);
			return super.handleQuery(query);
		}

		@Override
		public void handleClose(Channel channel) {
			guard.closed(channel);
			super.handleClose(channel);
		}
	}
}
