/*
 * Stand-in for MongoDB's dump tool (mongodump.exe), run by stubs/bin/mongodump.exe for the
 * database export (common.db.MongoConnectionFactory.mongoDump). It takes the options that command
 * line uses: --host H (or H:P), --port P, -u/--username, -p/--password, --authenticationDatabase,
 * --archive=FILE, --gzip, -d/--db NAME (each as "--opt value" or "--opt=value"). It logs in like
 * the real tool (the driver's credential, mechanism negotiated: SCRAM-SHA-1 here) and writes every
 * collection of the database to the archive.
 * Archive format (its own, not mongodump's): one line per document, UTF-8,
 *   {"collection": "<name>", "document": <the document in MongoDB Extended JSON>}
 * gzip-compressed with --gzip. As the real tool is a Windows program, a "\" in the archive path is a
 * folder separator. Exit 0 on success; 1 on a failure (no login, no server, file not writable);
 * 2 on a bad option.
 * Run in source-file mode by the script (java -cp <driver jar> MongoDump.java ...), so it uses
 * nothing but the driver; the driver then logs through java.util.logging, warnings only.
 * Not part of the program.
 */
package stubs.mongo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;

public final class MongoDump {

	/** Kept so that the level set stays. */
	private static final Logger DRIVER_LOG = Logger.getLogger("org.mongodb.driver");

	private MongoDump() {
	}

	public static void main(String[] args) {
		DRIVER_LOG.setLevel(Level.WARNING);
		Map<String, String> options;
		try {
			options = parse(args);
		} catch (IllegalArgumentException e) {
			System.err.println("mongodump: " + e.getMessage());
			System.exit(2);
			return;
		}
		try {
			int count = dump(options);
			System.err.println("mongodump: " + count + " document(s) written to " + archive(options));
		} catch (Exception e) {
			System.err.println("mongodump: failed: " + e);
			System.exit(1);
		}
	}

	private static Map<String, String> parse(String[] args) {
		Map<String, String> names = new HashMap<>();
		names.put("--host", "host");
		names.put("-h", "host");
		names.put("--port", "port");
		names.put("-u", "username");
		names.put("--username", "username");
		names.put("-p", "password");
		names.put("--password", "password");
		names.put("--authenticationDatabase", "authenticationDatabase");
		names.put("--archive", "archive");
		names.put("-d", "db");
		names.put("--db", "db");
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if ("--gzip".equals(arg)) {
				options.put("gzip", "true");
				continue;
			}
			int equals = arg.indexOf('=');
			String name = names.get(equals > 0 ? arg.substring(0, equals) : arg);
			if (name == null) {
				throw new IllegalArgumentException("unknown option " + arg);
			}
			if (equals > 0) {
				options.put(name, arg.substring(equals + 1));
			} else if ("archive".equals(name)) {
				throw new IllegalArgumentException("--archive needs =FILE");
			} else if (i + 1 < args.length) {
				options.put(name, args[++i]);
			} else {
				throw new IllegalArgumentException(arg + " needs a value");
			}
		}
		if (!options.containsKey("archive") || !options.containsKey("db")) {
			throw new IllegalArgumentException("--archive=FILE and -d NAME are needed");
		}
		return options;
	}

	private static File archive(Map<String, String> options) {
		return new File(options.get("archive").replace('\\', File.separatorChar));
	}

	/** Writes the archive; returns the number of documents written. */
	private static int dump(Map<String, String> options) throws IOException {
		String host = options.getOrDefault("host", "127.0.0.1");
		int port = 27017;
		if (host.contains(":")) {
			port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
			host = host.substring(0, host.lastIndexOf(':'));
		}
		if (options.containsKey("port")) {
			port = Integer.parseInt(options.get("port"));
		}
		MongoCredential credential = null;
		if (options.containsKey("username")) {
			String source = options.getOrDefault("authenticationDatabase", options.get("db"));
			credential = MongoCredential.createCredential(options.get("username"), source,
					options.getOrDefault("password", "").toCharArray());
		}
		MongoClientOptions clientOptions = MongoClientOptions.builder().serverSelectionTimeout(10000).build();
		File archive = archive(options);
		int count = 0;
		ServerAddress address = new ServerAddress(host, port);
		try (MongoClient client = credential == null ? new MongoClient(address, clientOptions)
				: new MongoClient(address, credential, clientOptions)) {
			MongoDatabase database = client.getDatabase(options.get("db"));
			List<String> collections = database.listCollectionNames().into(new ArrayList<>());
			Collections.sort(collections);
			JsonWriterSettings json = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();
			OutputStream file = new FileOutputStream(archive);
			if (options.containsKey("gzip")) {
				file = new GZIPOutputStream(file);
			}
			try (Writer out = new BufferedWriter(new OutputStreamWriter(file, StandardCharsets.UTF_8))) {
				for (String collection : collections) {
					if (collection.startsWith("system.")) {
						continue;
					}
					for (Document document : database.getCollection(collection).find()) {
						out.write(new Document("collection", collection).append("document", document).toJson(json));
						out.write('\n');
						count++;
					}
				}
			} catch (RuntimeException | IOException e) {
				archive.delete();
				throw e;
			}
		}
		return count;
	}
}
