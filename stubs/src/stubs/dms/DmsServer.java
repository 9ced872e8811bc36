/*
 * Stand-in for the document management server (DMS) that DMSService talks to over HTTP.
 * Not part of the program: no DMS can be had here, so tests start this one in process
 * (DmsServer.start) and the README starts it by hand (main). It answers every endpoint DMSService
 * calls (REST API under /ws/v2/ with Basic authentication, and the XML /browse/authentication/),
 * keeps in memory the folders, documents (bytes and metadata values), document types with their
 * metadata, and users it is given, and answers from what it stored.
 */
package stubs.dms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small DMS over HTTP. Ids of folders, documents, types and metadata come from one counter, so
 * they are unique across kinds; the root folder is "1".
 */
public final class DmsServer {

    /** Id of the root folder, always present. */
    public static final String ROOT_ID = "1";

    /** A stored document, as the tests may inspect it. */
    public static final class Document {
        private final String id;
        private String folderId;
        private String name;
        private String typeId;
        private final byte[] content;
        private final String sha1;
        private final Map<String, String> metadata = new LinkedHashMap<>();

        private Document(String id, String folderId, String name, String typeId, byte[] content) {
            this.id = id;
            this.folderId = folderId;
            this.name = name;
            this.typeId = typeId;
            this.content = content;
            this.sha1 = sha1Hex(content);
        }

        private Document copy() {
            Document d = new Document(id, folderId, name, typeId, content.clone());
            d.metadata.putAll(metadata);
            return d;
        }

        public String getId() { return id; }
        public String getFolderId() { return folderId; }
        public String getName() { return name; }
        public String getTypeId() { return typeId; }
        public byte[] getContent() { return content.clone(); }
        public String getSha1() { return sha1; }
        /** Values by metadata id. */
        public Map<String, String> getMetadata() { return Collections.unmodifiableMap(metadata); }
    }

    private static final class Folder {
        final String id;
        String parentId;
        String name;
        final String description;

        Folder(String id, String parentId, String name, String description) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.description = description;
        }
    }

    private static final class Metadata {
        final String id;
        final String name;
        String type;
        boolean mandatory;

        Metadata(String id, String name, String type, boolean mandatory) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.mandatory = mandatory;
        }
    }

    private static final class Type {
        final String id;
        final String name;
        final List<Metadata> metadatas = new ArrayList<>();

        Type(String id, String name) {
            this.id = id;
            this.name = name;
        }

        Metadata metadata(String metadataId) {
            for (Metadata m : metadatas) {
                if (m.id.equals(metadataId)) {
                    return m;
                }
            }
            return null;
        }
    }

    private static final class Account {
        final String email;
        final String login;
        final String password;

        Account(String email, String login, String password) {
            this.email = email;
            this.login = login;
            this.password = password;
        }
    }

    /** An answer to send: status, content type, body and extra headers. */
    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Ends a request with an error status and message. */
    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Account admin;
    private long lastId = 1;
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private final Map<String, Document> documents = new LinkedHashMap<>();
    private final Map<String, Type> types = new LinkedHashMap<>();
    private final List<Account> users = new ArrayList<>();

    private DmsServer(HttpServer http, String adminLogin, String adminPassword) {
        this.http = http;
        this.admin = new Account(null, adminLogin, adminPassword);
        folders.put(ROOT_ID, new Folder(ROOT_ID, null, "root", ""));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dms-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /**
     * Starts a DMS on a free port of 127.0.0.1 whose API answers the given credentials.
     */
    public static DmsServer start(String login, String password) throws IOException {
        return start(0, login, password);
    }

    /**
     * Starts a DMS on the given port of 127.0.0.1 (0: a free one).
     */
    public static DmsServer start(int port, String login, String password) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DmsServer server = new DmsServer(http, login, password);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds a DMS user, who may log in by email or login. */
    public synchronized void addUser(String email, String login, String password) {
        users.add(new Account(email, login, password));
    }

    /** @return a copy of the stored document, or null if there is none with that id */
    public synchronized Document getDocument(String id) {
        Document d = documents.get(id);
        return d == null ? null : d.copy();
    }

    /**
     * Usage: DmsServer &lt;port&gt; &lt;login&gt; &lt;password&gt; [&lt;email&gt;:&lt;login&gt;:&lt;password&gt; ...]
     * Listens on 127.0.0.1; port 0 takes a free one. Each further argument adds a DMS user.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: stubs.dms.DmsServer <port> <login> <password> [<email>:<login>:<password> ...]");
            System.exit(2);
        }
        DmsServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        for (String user : Arrays.asList(args).subList(3, args.length)) {
            String[] fields = user.split(":", 3);
            if (fields.length != 3) {
                System.err.println("user must be <email>:<login>:<password>: " + user);
                System.exit(2);
            }
            server.addUser(fields[0], fields[1], fields[2]);
        }
        System.out.println("DMS stand-in listening on http://127.0.0.1:" + server.getPort());
        // The HTTP threads are daemons: keep the process alive until it is killed.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                answer = route(exchange, body);
            }
        } catch (Refused r) {
            answer = error(r.status, r.getMessage());
        } catch (RuntimeException e) {
            answer = error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (answer.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(HttpExchange exchange, byte[] body) throws Refused {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Account account = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));

        if (path.equals("/browse/authentication/") || path.equals("/browse/authentication")) {
            requireMethod(method, "GET");
            return authentication(account);
        }
        if (!path.startsWith("/ws/v2/")) {
            throw new Refused(404, "no such endpoint: " + path);
        }
        if (account == null) {
            return error(401, "authentication required").header("WWW-Authenticate", "Basic realm=\"DMS\"");
        }
        String[] s = path.substring("/ws/v2/".length()).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

        switch (s[0]) {
            case "version":
                requireMethod(method, "GET");
                ObjectNode version = JSON.createObjectNode();
                version.put("version", "2");
                return json(200, version);
            case "users":
                requireMethod(method, "GET");
                return listUsers();
            case "file":
                requireMethod(method, "GET");
                return file(segment(s, 1));
            case "move":
                requireMethod(method, "POST");
                return move(form(contentType, body));
            case "folder":
                if (s.length == 1) {
                    requireMethod(method, "POST");
                    return createFolder(form(contentType, body));
                }
                if (method.equals("GET")) {
                    return listFolder(segment(s, 1));
                }
                requireMethod(method, "POST");
                return renameFolder(segment(s, 1), form(contentType, body));
            case "document":
                if (s.length == 1) {
                    requireMethod(method, "POST");
                    return createDocument(form(contentType, body), exchange.getRequestHeaders().getFirst("OB-CHECKSUM"),
                            exchange.getRequestHeaders().getFirst("OB-CHECKSUM-ALGO"));
                }
                if (s[1].equals("types") && s.length == 2) {
                    if (method.equals("GET")) {
                        return listTypes();
                    }
                    requireMethod(method, "POST");
                    return createType(query.get("name"));
                }
                if (s[1].equals("type") && s.length == 4 && s[3].equals("metadata")) {
                    requireMethod(method, "POST");
                    return addMetadata(s[2], query.get("name"), query.get("type"), query.get("mandatory"));
                }
                if (s.length == 2) {
                    if (method.equals("DELETE")) {
                        return deleteDocument(s[1]);
                    }
                    requireMethod(method, "POST");
                    return updateDocument(s[1], form(contentType, body));
                }
                break;
            default:
                break;
        }
        throw new Refused(404, "no such endpoint: " + path);
    }

    // ------------------------------------------------------------------ authentication and users

    private Account authenticate(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String login = decoded.substring(0, colon);
        String password = decoded.substring(colon + 1);
        synchronized (this) {
            if (admin.login.equals(login) && admin.password.equals(password)) {
                return admin;
            }
            for (Account user : users) {
                if ((login.equals(user.login) || login.equals(user.email)) && password.equals(user.password)) {
                    return user;
                }
            }
        }
        return null;
    }

    private Answer authentication(Account account) {
        if (account == null) {
            return new Answer(401, "application/xml; charset=utf-8",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error>authentication failed</error>".getBytes(StandardCharsets.UTF_8))
                    .header("WWW-Authenticate", "Basic realm=\"DMS\"");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><users><user>");
        xml.append("<login>").append(xmlText(account.login)).append("</login>");
        if (account.email != null) {
            xml.append("<email>").append(xmlText(account.email)).append("</email>");
        }
        xml.append("</user></users>");
        return new Answer(200, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Answer listUsers() {
        ObjectNode root = JSON.createObjectNode();
        ArrayNode list = root.putArray("users");
        for (Account user : users) {
            ObjectNode u = list.addObject().putObject("user");
            u.put("email", user.email);
            u.put("login", user.login);
        }
        return json(200, root);
    }

    // ------------------------------------------------------------------ types and metadata

    private Answer listTypes() {
        ObjectNode root = JSON.createObjectNode();
        ArrayNode list = root.putArray("types");
        for (Type type : types.values()) {
            list.addObject().set("type", typeJson(type));
        }
        return json(200, root);
    }

    private Answer createType(String name) throws Refused {
        if (name == null || name.trim().isEmpty()) {
            throw new Refused(400, "name is required");
        }
        for (Type type : types.values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return json(200, wrap("type", typeJson(type)));
            }
        }
        Type type = new Type(nextId(), name);
        types.put(type.id, type);
        return json(201, wrap("type", typeJson(type))).header("Content-Location", "/ws/v2/document/type/" + type.id);
    }

    private Answer addMetadata(String typeId, String name, String metadataType, String mandatory) throws Refused {
        Type type = types.get(typeId);
        if (type == null) {
            throw new Refused(404, "no type " + typeId);
        }
        if (name == null || name.trim().isEmpty() || metadataType == null || metadataType.trim().isEmpty()) {
            throw new Refused(400, "name and type are required");
        }
        boolean isMandatory = Boolean.parseBoolean(mandatory);
        for (Metadata m : type.metadatas) {
            if (m.name.equalsIgnoreCase(name)) {
                m.type = metadataType;
                m.mandatory = isMandatory;
                return json(200, wrap("metadata", metadataJson(m)));
            }
        }
        Metadata m = new Metadata(nextId(), name, metadataType, isMandatory);
        type.metadatas.add(m);
        return json(201, wrap("metadata", metadataJson(m)));
    }

    // ------------------------------------------------------------------ documents

    private Answer createDocument(MultipartForm form, String checksum, String checksumAlgo) throws Refused {
        MultipartForm.Part file = form.part("file");
        if (file == null) {
            throw new Refused(400, "file is required");
        }
        String folderId = valueOr(form.value("idParentFolder"), ROOT_ID);
        if (!folders.containsKey(folderId)) {
            throw new Refused(404, "no folder " + folderId);
        }
        String name = valueOr(form.value("name"), file.filename);
        if (name == null || name.isEmpty()) {
            throw new Refused(400, "name is required");
        }
        if (checksum != null) {
            if (checksumAlgo != null && !checksumAlgo.equalsIgnoreCase("sha1")) {
                throw new Refused(400, "unsupported checksum algorithm " + checksumAlgo);
            }
            if (!checksum.equalsIgnoreCase(sha1Hex(file.content))) {
                throw new Refused(400, "checksum mismatch");
            }
        }
        Type type = typeOf(form.value("type"));
        Map<String, String> values = metadataValues(form, type);
        if (type != null) {
            for (Metadata m : type.metadatas) {
                if (m.mandatory && isBlank(values.get(m.id))) {
                    throw new Refused(400, "mandatory metadata missing: " + m.name);
                }
            }
        }
        checkFreeName(folderId, name, null);
        Document doc = new Document(nextId(), folderId, name, type == null ? null : type.id, file.content);
        doc.metadata.putAll(values);
        documents.put(doc.id, doc);
        return json(201, wrap("document", documentJson(doc))).header("Content-Location", "/ws/v2/document/" + doc.id);
    }

    private Answer updateDocument(String id, MultipartForm form) throws Refused {
        Document doc = documents.get(id);
        if (doc == null) {
            throw new Refused(404, "no document " + id);
        }
        String name = form.value("name");
        if (name != null) {
            if (name.isEmpty()) {
                throw new Refused(400, "name must not be empty");
            }
            checkFreeName(doc.folderId, name, doc.id);
        }
        String typeId = form.value("type");
        Type type = typeId != null ? typeOf(typeId) : (doc.typeId == null ? null : types.get(doc.typeId));
        Map<String, String> values = metadataValues(form, type);
        if (type != null) {
            for (Map.Entry<String, String> v : values.entrySet()) {
                if (type.metadata(v.getKey()).mandatory && isBlank(v.getValue())) {
                    throw new Refused(400, "mandatory metadata empty: " + type.metadata(v.getKey()).name);
                }
            }
        }
        if (name != null) {
            doc.name = name;
        }
        String newTypeId = type == null ? null : type.id;
        if (typeId != null && !Objects.equals(newTypeId, doc.typeId)) {
            doc.typeId = newTypeId;
            doc.metadata.keySet().removeIf(k -> type == null || type.metadata(k) == null);
        }
        doc.metadata.putAll(values);
        return json(200, wrap("document", documentJson(doc)));
    }

    private Answer deleteDocument(String id) throws Refused {
        if (documents.remove(id) == null) {
            throw new Refused(404, "no document " + id);
        }
        ObjectNode root = JSON.createObjectNode();
        root.put("deleted", id);
        return json(200, root);
    }

    private Answer file(String id) throws Refused {
        Document doc = documents.get(id);
        if (doc == null) {
            throw new Refused(404, "no document " + id);
        }
        boolean pdf = doc.content.length >= 4 && new String(doc.content, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF");
        return new Answer(200, pdf ? "application/pdf" : "application/octet-stream", doc.content);
    }

    /**
     * Values sent for metadata of the type, keyed "id" or "metadatas[id]". A value for a metadata
     * of another type is refused; fields that name no metadata are not metadata.
     */
    private Map<String, String> metadataValues(MultipartForm form, Type type) throws Refused {
        Map<String, String> values = new LinkedHashMap<>();
        for (MultipartForm.Part p : form.parts) {
            String key = p.name.startsWith("metadatas[") && p.name.endsWith("]")
                    ? p.name.substring("metadatas[".length(), p.name.length() - 1) : p.name;
            if (type != null && type.metadata(key) != null) {
                values.put(key, p.text());
            } else if (types.values().stream().anyMatch(t -> t.metadata(key) != null)) {
                throw new Refused(400, "metadata " + key + " is not a metadata of type " + (type == null ? "(none)" : type.id));
            }
        }
        return values;
    }

    private Type typeOf(String typeId) throws Refused {
        if (typeId == null || typeId.isEmpty()) {
            return null;
        }
        Type type = types.get(typeId);
        if (type == null) {
            throw new Refused(400, "no type " + typeId);
        }
        return type;
    }

    // ------------------------------------------------------------------ folders and moves

    private Answer listFolder(String id) throws Refused {
        Folder folder = folders.get(id);
        if (folder == null) {
            throw new Refused(404, "no folder " + id);
        }
        ObjectNode root = wrap("folder", folderJson(folder));
        ArrayNode docs = root.putArray("documents");
        for (Document d : documents.values()) {
            if (d.folderId.equals(id)) {
                docs.addObject().set("document", documentJson(d));
            }
        }
        ArrayNode subFolders = root.putArray("folders");
        for (Folder f : folders.values()) {
            if (id.equals(f.parentId)) {
                subFolders.addObject().set("folder", folderJson(f));
            }
        }
        return json(200, root);
    }

    private Answer createFolder(MultipartForm form) throws Refused {
        String parentId = form.value("idParentFolder");
        if (parentId == null || !folders.containsKey(parentId)) {
            throw new Refused(404, "no folder " + parentId);
        }
        String name = form.value("name");
        if (name == null || name.trim().isEmpty()) {
            throw new Refused(400, "name is required");
        }
        checkFreeFolderName(parentId, name, null);
        Folder folder = new Folder(nextId(), parentId, name, valueOr(form.value("description"), ""));
        folders.put(folder.id, folder);
        return json(201, wrap("folder", folderJson(folder))).header("Content-Location", "/ws/v2/folder/" + folder.id);
    }

    private Answer renameFolder(String id, MultipartForm form) throws Refused {
        Folder folder = folders.get(id);
        if (folder == null) {
            throw new Refused(404, "no folder " + id);
        }
        if (ROOT_ID.equals(id)) {
            throw new Refused(400, "the root folder cannot be renamed");
        }
        String name = form.value("name");
        if (name == null || name.trim().isEmpty()) {
            throw new Refused(400, "name is required");
        }
        checkFreeFolderName(folder.parentId, name, id);
        folder.name = name;
        return json(200, wrap("folder", folderJson(folder)));
    }

    /** Moves all the items or none. */
    private Answer move(MultipartForm form) throws Refused {
        String destinationId = form.value("destinationFolder");
        if (destinationId == null || !folders.containsKey(destinationId)) {
            throw new Refused(404, "no folder " + destinationId);
        }
        List<Document> movedDocuments = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (String id : form.values("documents[]")) {
            Document d = documents.get(id);
            if (d == null) {
                throw new Refused(404, "no document " + id);
            }
            if (!names.add(d.name)) {
                throw new Refused(409, "two documents named " + d.name);
            }
            checkFreeName(destinationId, d.name, d.id);
            movedDocuments.add(d);
        }
        List<Folder> movedFolders = new ArrayList<>();
        names.clear();
        for (String id : form.values("folders[]")) {
            Folder f = folders.get(id);
            if (f == null) {
                throw new Refused(404, "no folder " + id);
            }
            for (String up = destinationId; up != null; up = folders.get(up).parentId) {
                if (up.equals(id)) {
                    throw new Refused(400, "a folder cannot move into itself");
                }
            }
            if (!names.add(f.name)) {
                throw new Refused(409, "two folders named " + f.name);
            }
            checkFreeFolderName(destinationId, f.name, f.id);
            movedFolders.add(f);
        }
        movedDocuments.forEach(d -> d.folderId = destinationId);
        movedFolders.forEach(f -> f.parentId = destinationId);
        ObjectNode root = JSON.createObjectNode();
        root.put("moved", movedDocuments.size() + movedFolders.size());
        return json(200, root);
    }

    private void checkFreeName(String folderId, String name, String exceptId) throws Refused {
        for (Document d : documents.values()) {
            if (d.folderId.equals(folderId) && d.name.equals(name) && !d.id.equals(exceptId)) {
                throw new Refused(409, "a document named " + name + " already exists in folder " + folderId);
            }
        }
    }

    private void checkFreeFolderName(String parentId, String name, String exceptId) throws Refused {
        for (Folder f : folders.values()) {
            if (parentId.equals(f.parentId) && f.name.equals(name) && !f.id.equals(exceptId)) {
                throw new Refused(409, "a folder named " + name + " already exists in folder " + parentId);
            }
        }
    }

    // ------------------------------------------------------------------ JSON forms

    private static ObjectNode typeJson(Type type) {
        ObjectNode t = JSON.createObjectNode();
        t.put("id", type.id);
        t.put("name", type.name);
        ArrayNode list = t.putArray("metadatas");
        for (Metadata m : type.metadatas) {
            list.addObject().set("metadata", metadataJson(m));
        }
        return t;
    }

    private static ObjectNode metadataJson(Metadata m) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", m.id);
        o.put("name", m.name);
        o.put("type", m.type);
        o.put("mandatory", m.mandatory);
        return o;
    }

    private static ObjectNode documentJson(Document d) {
        ObjectNode o = JSON.createObjectNode();
        o.put("idDocument", d.id);
        o.put("name", d.name);
        o.put("idFolder", d.folderId);
        o.put("idType", d.typeId);
        o.put("size", d.content.length);
        o.put("checksum", d.sha1);
        ObjectNode values = o.putObject("metadatas");
        d.metadata.forEach(values::put);
        return o;
    }

    private static ObjectNode folderJson(Folder f) {
        ObjectNode o = JSON.createObjectNode();
        o.put("idFolder", f.id);
        o.put("name", f.name);
        o.put("idParentFolder", f.parentId);
        o.put("description", f.description);
        return o;
    }

    private static ObjectNode wrap(String key, ObjectNode value) {
        ObjectNode root = JSON.createObjectNode();
        root.set(key, value);
        return root;
    }

    private static Answer json(int status, ObjectNode node) {
        return new Answer(status, "application/json; charset=utf-8", node.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer error(int status, String message) {
        ObjectNode root = JSON.createObjectNode();
        root.put("error", message);
        return json(status, root);
    }

    // ------------------------------------------------------------------ small helpers

    private String nextId() {
        return Long.toString(++lastId);
    }

    private static MultipartForm form(String contentType, byte[] body) throws Refused {
        try {
            return MultipartForm.parse(contentType, body);
        } catch (IllegalArgumentException e) {
            throw new Refused(400, e.getMessage());
        }
    }

    private static void requireMethod(String method, String expected) throws Refused {
        if (!expected.equals(method)) {
            throw new Refused(405, method + " not allowed here");
        }
    }

    private static String segment(String[] segments, int index) throws Refused {
        if (segments.length != index + 1 || segments[index].isEmpty()) {
            throw new Refused(404, "no such endpoint");
        }
        return segments[index];
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String valueOr(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static String sha1Hex(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
