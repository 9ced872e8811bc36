/*
 * Stand-in for the authentication of a MongoDB server started with access control: the server side
 * of SCRAM-SHA-1 (RFC 5802) as MongoDB runs it through the saslStart and saslContinue commands, for
 * the two accounts the program logs in with (common.db.MongoConnectionFactory: the client account
 * and the dump account, both in the "admin" database, with the passwords written there).
 * Part of the MongoDB stand-in (MongoStandIn); not part of the program.
 */
package stubs.mongo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

final class ScramSha1Server {

	static final String MECHANISM = "SCRAM-SHA-1";
	private static final int ITERATIONS = 10000;
	private static final String AUTH_FAILED = "Authentication failed.";

	/** What the server keeps of an account: never the password, only SCRAM's derived keys. */
	private static final class Account {
		final byte[] salt;
		final byte[] storedKey;
		final byte[] serverKey;

		Account(String user, String password) {
			salt = new byte[16];
			RANDOM.nextBytes(salt);
			// MongoDB's SCRAM-SHA-1 password is the hex MD5 of "user:mongo:password"
			byte[] salted = pbkdf2(hexMd5(user + ":mongo:" + password), salt, ITERATIONS);
			byte[] clientKey = hmac(salted, "Client Key");
			storedKey = sha1(clientKey);
			serverKey = hmac(salted, "Server Key");
		}
	}

	/** One exchange in progress on a connection. */
	private static final class Conversation {
		final int id;
		final String key;
		final Account account;
		final String clientFirstBare;
		final String serverFirst;
		final String nonce;
		boolean proofChecked;

		Conversation(int id, String key, Account account, String clientFirstBare, String serverFirst, String nonce) {
			this.id = id;
			this.key = key;
			this.account = account;
			this.clientFirstBare = clientFirstBare;
			this.serverFirst = serverFirst;
			this.nonce = nonce;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Accounts by "database.user". */
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<Channel, Conversation> conversations = new ConcurrentHashMap<>();
	private final Map<Channel, String> authenticated = new ConcurrentHashMap<>();
	private final AtomicInteger conversationIds = new AtomicInteger();

	/**
	 * Only these two accounts exist, and they are fixed here at construction; nothing in this
	 * class adds, changes or removes one, whereas MongoDB reads its users from admin.system.users.
	 */
	ScramSha1Server() {
		// The accounts of common.db.MongoConnectionFactory, passwords exactly as written there
		addAccount("admin", "CaptureAdmin", "<admin-password>");
		addAccount("admin", "capture", "<limited-password>");
	}

	private void addAccount(String database, String user, String password) {
		accounts.put(database + "." + user, new Account(user, password));
	}

	/** Whether "database.user" names a known account (isMaster's saslSupportedMechs). */
	boolean knows(String databaseDotUser) {
		return accounts.containsKey(databaseDotUser);
	}

	boolean isAuthenticated(Channel channel) {
		return authenticated.containsKey(channel);
	}

	void forget(Channel channel) {
		conversations.remove(channel);
		authenticated.remove(channel);
	}

	/** saslStart: reads client-first, answers server-first. */
	Document start(Channel channel, String database, Document command) {
		conversations.remove(channel);
		Object mechanism = command.get("mechanism");
		// Only SCRAM-SHA-1 is accepted, while a MongoDB server also takes SCRAM-SHA-256 for
		// accounts that hold its credentials.
		if (!MECHANISM.equals(mechanism)) {
			throw new MongoServerError(334, "MechanismUnavailable",
					"Received authentication for mechanism " + mechanism + " which is unknown or not enabled");
		}
		String clientFirst = payload(command);
		// gs2 header: no channel binding ("n,,"); client-first-bare: n=user,r=nonce
		if (!clientFirst.startsWith("n,,")) {
			throw failed();
		}
		String clientFirstBare = clientFirst.substring(3);
		Map<Character, String> attributes = attributes(clientFirstBare);
		String user = unescape(attributes.get('n'));
		String clientNonce = attributes.get('r');
		Account account = user == null ? null : accounts.get(database + "." + user);
		if (account == null || clientNonce == null || clientNonce.isEmpty()) {
			throw failed();
		}
		byte[] serverNonce = new byte[24];
		RANDOM.nextBytes(serverNonce);
		String nonce = clientNonce + Base64.getEncoder().encodeToString(serverNonce);
		String serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(account.salt) + ",i=" + ITERATIONS;
		Conversation conversation = new Conversation(conversationIds.incrementAndGet(), database + "." + user, account,
				clientFirstBare, serverFirst, nonce);
		conversations.put(channel, conversation);
		return reply(conversation.id, false, serverFirst);
	}

	/** saslContinue: checks the client proof and answers the server signature, then ends. */
	Document next(Channel channel, Document command) {
		Conversation conversation = conversations.get(channel);
		Object id = command.get("conversationId");
		if (conversation == null || !(id instanceof Number) || ((Number) id).intValue() != conversation.id) {
			conversations.remove(channel);
			throw new MongoServerError(17, "ProtocolError", "No SASL session state found");
		}
		// saslStart's options are never read, so every login needs this extra empty saslContinue
		// round; MongoDB ends the exchange at the signature step when the client sets
		// skipEmptyExchange.
		if (conversation.proofChecked) {
			// The client has checked the server signature: the exchange is over
			conversations.remove(channel);
			authenticated.put(channel, conversation.key);
			return reply(conversation.id, true, "");
		}
		String clientFinal = payload(command);
		int proofAt = clientFinal.lastIndexOf(",p=");
		if (proofAt < 0) {
			conversations.remove(channel);
			throw failed();
		}
		String withoutProof = clientFinal.substring(0, proofAt);
		Map<Character, String> attributes = attributes(withoutProof);
		String channelBinding = Base64.getEncoder().encodeToString("n,,".getBytes(StandardCharsets.UTF_8));
		if (!channelBinding.equals(attributes.get('c')) || !conversation.nonce.equals(attributes.get('r'))) {
			conversations.remove(channel);
			throw failed();
		}
		byte[] proof;
		try {
			proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
		} catch (IllegalArgumentException e) {
			conversations.remove(channel);
			throw failed();
		}
		String authMessage = conversation.clientFirstBare + "," + conversation.serverFirst + "," + withoutProof;
		byte[] clientSignature = hmac(conversation.account.storedKey, authMessage);
		if (proof.length != clientSignature.length) {
			conversations.remove(channel);
			throw failed();
		}
		byte[] clientKey = new byte[proof.length];
		for (int i = 0; i < proof.length; i++) {
			clientKey[i] = (byte) (proof[i] ^ clientSignature[i]);
		}
		if (!MessageDigest.isEqual(sha1(clientKey), conversation.account.storedKey)) {
			conversations.remove(channel);
			throw failed();
		}
		conversation.proofChecked = true;
		byte[] serverSignature = hmac(conversation.account.serverKey, authMessage);
		return reply(conversation.id, false, "v=" + Base64.getEncoder().encodeToString(serverSignature));
	}

	private static MongoServerError failed() {
		return new MongoServerError(18, "AuthenticationFailed", AUTH_FAILED);
	}

	private static Document reply(int conversationId, boolean done, String payload) {
		Document reply = new Document("conversationId", conversationId);
		reply.put("done", done);
		reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
		reply.put("ok", 1.0);
		return reply;
	}

	private static String payload(Document command) {
		Object payload = command.get("payload");
		if (payload instanceof BinData) {
			return new String(((BinData) payload).getData(), StandardCharsets.UTF_8);
		} else if (payload instanceof byte[]) {
			return new String((byte[]) payload, StandardCharsets.UTF_8);
		} else if (payload instanceof String) {
			return (String) payload;
		}
		throw failed();
	}

	/** "a=x,b=y" to {a: x, b: y}; values may hold "=" (Base64). */
	private static Map<Character, String> attributes(String message) {
		Map<Character, String> attributes = new HashMap<>();
		for (String part : message.split(",")) {
			if (part.length() >= 2 && part.charAt(1) == '=') {
				attributes.putIfAbsent(part.charAt(0), part.substring(2));
			}
		}
		return attributes;
	}

	/** SCRAM user names escape "," as "=2C" and "=" as "=3D". */
	private static String unescape(String user) {
		return user == null ? null : user.replace("=2C", ",").replace("=3D", "=");
	}

	private static String hexMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 160);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(byte[] key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
