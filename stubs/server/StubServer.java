// Stand-in for the firm's back end, which cannot be had here: the web services of
// ws.service.example and ws.files-portal.example, the uploads of upload.service.example (HTTPS,
// port 443) and the directions service of maps.googleapis.com (HTTP, port 80). One program on the
// JDK's HTTP server; its state is seeded from seed.json beside it and kept in memory while it runs.
// Alone: mvn -Dbuild.dir=... test-compile exec:java (the pom passes stub.seed, stub.keystore, stub.storepass).

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String WS = "ws.service.example", PORTAL = "ws.files-portal.example",
            UPLOAD = "upload.service.example", MAPS = "maps.googleapis.com";
    static final String WRONG_LOGIN = "Adresse e-mail ou mot de passe incorrect.";

    private final JsonObject state;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<Integer, byte[]> contents = new HashMap<>();
    private final Map<String, JsonObject> push = new HashMap<>();
    private int nextFileId = 1000;
    private HttpsServer https;
    private HttpServer http;

    StubServer(String seed) throws Exception {
        try (Reader in = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement f : state.getAsJsonArray("files")) {
            JsonObject file = f.getAsJsonObject();
            contents.put(file.get("id").getAsInt(), file.remove("content").getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        fromProperties().start();
    }

    static StubServer fromProperties() throws Exception {
        return new StubServer(System.getProperty("stub.seed", "stubs/server/seed.json"));
    }

    /** Listens on 443 (TLS, the build's keystore) and 80; a port in use throws BindException. */
    void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server/server.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        } catch (Exception e) {
            https.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        System.out.println("stub server: listening on 443 and 80");
    }

    void stop() {
        https.stop(0);
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Reply {
        final int code;
        final String type;
        final byte[] data;

        Reply(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    static Reply json(int code, Object value) {
        JsonElement tree = value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value);
        return new Reply(code, "application/json; charset=utf-8", tree.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(Object value) {
        return json(HttpURLConnection.HTTP_OK, value);
    }

    private void handle(HttpExchange ex) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = answer(host, ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        query(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Refused e) {
            reply = json(HttpURLConnection.HTTP_UNAUTHORIZED, message(e.getMessage()));
        } catch (Exception e) {
            reply = json(HttpURLConnection.HTTP_BAD_REQUEST, message(String.valueOf(e)));
        }
        System.out.println("stub server: " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + reply.code);
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
            out.write(reply.data);
        } catch (Exception e) {
            System.out.println("stub server: reply failed " + e);
        }
    }

    /** Query parameters with lower-case names: the services read them regardless of case. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq).toLowerCase(Locale.ROOT),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    // ---------------------------------------------------------------- routes

    Reply answer(String host, String method, String path, Map<String, String> q, byte[] body, String type) throws Exception {
        boolean post = method.equals("POST");
        String service = path.startsWith("/ProviderService.svc/") ? "PROVIDER"
                : path.startsWith("/CustomerService.svc/") ? "CUSTOMER" : null;
        String op = service == null ? path : path.substring(path.indexOf(".svc/") + 5);
        if (host.equals(PORTAL)) {
            if (service != null && post && op.equals("connexion")) {
                return login(service, jsonBody(body), false);
            }
            if (service != null && op.equals("filesBis")) {
                return folders(user(q.get("userkey"), service), q, false);
            }
            if (path.startsWith("/files/")) {
                byte[] data = contents.get(Integer.parseInt(path.substring(7)));
                return data == null ? json(HttpURLConnection.HTTP_NOT_FOUND, message("Fichier inconnu")) : new Reply(HttpURLConnection.HTTP_OK, "application/octet-stream", data);
            }
        } else if (host.equals(WS)) {
            if (path.startsWith("/images/") && state.getAsJsonObject("images").has(path.substring(8))) {
                return image(state.getAsJsonObject("images").get(path.substring(8)).getAsString());
            }
            if (service != null) {
                return service(service, op, post, q, body);
            }
        } else if (host.equals(UPLOAD) && post) {
            Map<String, Object> form = multipart(body, type);
            switch (path) {
                case "/api/uploadmobile/UploadFile":
                    return upload(form, "userkey", "file", folderOf(form, "folder"), null);
                case "/api/NdfAndRkm/CustomerSendNdf/1":
                case "/api/NdfAndRkm/CustomerSendRkm/1":
                    return upload(form, "userKey", "file", storageOf(form), null);
                case "/api/alertrh":
                    return upload(form, "userKey", "za", storageOf(form), "Alerte RH : " + form.get("typeAlert"));
                default:
                    break;
            }
        } else if (host.equals(MAPS) && path.equals("/maps/api/directions/json")) {
            // Only origin and destination are read. The Directions API also takes a key, a travel
            // mode and more, which this stub ignores.
            return directions(q.get("origin"), q.get("destination"));
        }
        return json(HttpURLConnection.HTTP_NOT_FOUND, message("Aucun service ici : " + host + path));
    }

    private Reply service(String service, String op, boolean post, Map<String, String> q, byte[] body) throws Exception {
        boolean provider = service.equals("PROVIDER");
        switch (op) {
            case "connexionHashed":
                if (post) {
                    return login(service, jsonBody(body), true);
                }
                break;
            case "connexionGuid":
                if (provider) {
                    return guidLogin(q.get("guid"), q.get("token"));
                }
                break;
            case "news":
            case "activities":
            case "contacts": {
                JsonObject user = user(q.get("userkey"), service);
                List<JsonObject> items = mine(op, user, providerOf(user, q));
                JsonArray out = new JsonArray();
                int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : items.size();
                // newest first
                for (int i = items.size() - 1; i >= 0 && out.size() < count; i--) {
                    JsonObject item = items.get(i).deepCopy();
                    item.remove("owner");
                    item.remove("providerId");
                    out.add(item);
                }
                return json(out);
            }
            case "folderBisOnlyWriteMode":
                return folders(user(q.get("userkey"), service), q, true);
            case "customersbyprovider":
                if (!provider) {
                    JsonObject user = user(q.get("userkey"), service);
                    JsonArray out = new JsonArray();
                    for (JsonObject s : mine("storages", user, providerOf(user, q))) {
                        JsonObject storage = new JsonObject();
                        storage.add("id", s.get("id"));
                        storage.add("name", s.get("name"));
                        out.add(storage);
                    }
                    return json(out);
                }
                break;
            case "providerInfo":
            case "infoSmartPhone":
                if (provider) {
                    return providerInfo(op, Integer.parseInt(q.get("providerid")));
                }
                break;
            case "getpushusersettings": {
                JsonObject user = user(q.get("userkey"), service);
                return pushReply(pushSettings(user, providerOf(user, q)), q.get("userkey"));
            }
            case "setpushusersettings":
                if (post) {
                    JsonObject in = jsonBody(body);
                    JsonObject user = user(in.get("userkey").getAsString(), service);
                    JsonObject settings = pushSettings(user, provider ? providerOf(user, q) : in.get("providerId").getAsInt());
                    for (String key : new String[] {"download", "upload", "news"}) {
                        settings.addProperty(key, in.has(key) && !in.get(key).isJsonNull() && in.get(key).getAsBoolean());
                    }
                    return pushReply(settings, in.get("userkey").getAsString());
                }
                break;
            case "createonesignalplayer":
                if (post) {
                    JsonObject in = jsonBody(body);
                    JsonObject user = user(in.get("userKey").getAsString(), service);
                    if (!user.has("players")) {
                        user.add("players", new JsonArray());
                    }
                    JsonObject player = new JsonObject();
                    player.add("appId", in.get("appId"));
                    player.add("playerId", in.get("playerId"));
                    player.addProperty("providerId", provider ? user.get("id").getAsInt() : in.get("providerId").getAsInt());
                    if (!user.getAsJsonArray("players").contains(player)) {
                        user.getAsJsonArray("players").add(player);
                    }
                    return json(true);
                }
                break;
            default:
                break;
        }
        return json(HttpURLConnection.HTTP_NOT_FOUND, message("Aucun service ici : " + service + " " + op));
    }

    // ---------------------------------------------------------------- accounts

    static class Refused extends Exception {
        Refused(String text) {
            super(text);
        }
    }

    static JsonObject jsonBody(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private JsonArray accounts(String service) {
        return state.getAsJsonArray(service.equals("PROVIDER") ? "providers" : "customers");
    }

    private Reply login(String service, JsonObject in, boolean hashed) throws Exception {
        String email = in.has("email") ? in.get("email").getAsString() : "";
        String password = in.has("password") ? in.get("password").getAsString() : "";
        for (JsonElement a : accounts(service)) {
            JsonObject account = a.getAsJsonObject();
            String stored = account.get("password").getAsString();
            if (account.get("email").getAsString().equalsIgnoreCase(email)
                    && (hashed ? sha256(stored).equals(password) : stored.equals(password))) {
                return session(account, service);
            }
        }
        JsonObject refused = message(WRONG_LOGIN);
        refused.addProperty("userKey", "");
        refused.addProperty("hashedPassword", "");
        return json(refused);
    }

    private Reply guidLogin(String guid, String token) throws Exception {
        for (String service : new String[] {"PROVIDER", "CUSTOMER"}) {
            for (JsonElement a : accounts(service)) {
                if (a.getAsJsonObject().get("guid").getAsString().equals(guid)) {
                    a.getAsJsonObject().addProperty("token", token);
                    return session(a.getAsJsonObject(), service);
                }
            }
        }
        JsonObject refused = message("Appareil inconnu : reconnectez-vous.");
        refused.addProperty("userKey", "");
        refused.addProperty("hashedPassword", "");
        return json(refused);
    }

    private Reply session(JsonObject account, String service) throws Exception {
        String key = UUID.randomUUID().toString();
        account.addProperty("type", service);
        sessions.put(key, account);
        JsonObject ok = message("");
        ok.addProperty("userKey", key);
        ok.addProperty("hashedPassword", sha256(account.get("password").getAsString()));
        return json(ok);
    }

    /** The account signed in with this key on this service. */
    private JsonObject user(String key, String service) throws Refused {
        JsonObject user = sessions.get(key);
        if (user == null || !user.get("type").getAsString().equals(service)) {
            throw new Refused("Clé utilisateur inconnue");
        }
        return user;
    }

    /** A provider works in its own space; a customer names the provider it works with. */
    private static int providerOf(JsonObject user, Map<String, String> q) {
        return user.get("type").getAsString().equals("PROVIDER") ? user.get("id").getAsInt()
                : Integer.parseInt(q.getOrDefault("providerid", "0"));
    }

    /** The caller's own entries of a list, for the provider it works with. */
    private List<JsonObject> mine(String list, JsonObject user, int providerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("owner").getAsString().equals(user.get("email").getAsString())
                    && item.get("providerId").getAsInt() == providerId) {
                out.add(item);
            }
        }
        return out;
    }

    private JsonObject pushSettings(JsonObject user, int providerId) {
        return push.computeIfAbsent(user.get("email").getAsString() + "|" + providerId, k -> {
            JsonObject settings = new JsonObject();
            settings.addProperty("download", true);
            settings.addProperty("upload", true);
            settings.addProperty("news", true);
            return settings;
        });
    }

    private static Reply pushReply(JsonObject settings, String key) {
        JsonObject out = settings.deepCopy();
        out.addProperty("userkey", key);
        return json(out);
    }

    private Reply providerInfo(String op, int providerId) {
        for (JsonElement p : state.getAsJsonArray("providers")) {
            JsonObject provider = p.getAsJsonObject();
            if (provider.get("id").getAsInt() == providerId) {
                JsonObject out = new JsonObject();
                String[] keys = op.equals("providerInfo") ? new String[] {"description", "phoneNumber", "webSite"}
                        : new String[] {"id", "cabinetName", "mailContact", "phoneNumber", "address", "webSite", "linkAndroid", "linkApple"};
                for (String key : keys) {
                    out.add(op.equals("providerInfo") && key.equals("phoneNumber") ? "phone" : key, provider.get(key));
                }
                return json(out);
            }
        }
        return json(HttpURLConnection.HTTP_NOT_FOUND, JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- folders and files

    private JsonObject folder(int id) {
        for (JsonElement f : state.getAsJsonArray("folders")) {
            if (f.getAsJsonObject().get("id").getAsInt() == id) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject idName(JsonObject item) {
        JsonObject out = new JsonObject();
        out.add("id", item.get("id"));
        out.add("name", item.get("name"));
        return out;
    }

    private Reply folders(JsonObject user, Map<String, String> q, boolean writeOnly) {
        int providerId = providerOf(user, q);
        int id = Integer.parseInt(q.getOrDefault("folderid", "0"));
        JsonObject root = new JsonObject();
        root.addProperty("id", 0);
        root.addProperty("name", "Racine");
        JsonObject folder = id == 0 ? root : folder(id);
        List<JsonObject> visible = mine("folders", user, providerId);
        if (folder == null || (id != 0 && !visible.contains(folder))) {
            return json(HttpURLConnection.HTTP_NOT_FOUND, message("Dossier inconnu"));
        }
        JsonArray subfolders = new JsonArray();
        for (JsonObject f : visible) {
            if (f.get("parent").getAsInt() == id && (!writeOnly || f.get("writeable").getAsBoolean())) {
                subfolders.add(idName(f));
            }
        }
        JsonArray files = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("files")) {
            JsonObject file = e.getAsJsonObject();
            if (!writeOnly && file.get("folder").getAsInt() == id) {
                JsonObject out = new JsonObject();
                out.add("name", file.get("name"));
                out.addProperty("url", "https://" + PORTAL + "/files/" + file.get("id").getAsInt());
                files.add(out);
            }
        }
        JsonObject out = new JsonObject();
        out.add("folder", idName(folder));
        out.add("subfolders", subfolders);
        out.add("files", files);
        return json(out);
    }

    // ---------------------------------------------------------------- uploads

    /** Form fields as strings; file parts as {name, bytes} arrays. */
    static Map<String, Object> multipart(byte[] body, String type) {
        Map<String, Object> form = new HashMap<>();
        if (type == null || !type.contains("boundary=")) {
            return form;
        }
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0])
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            int headersEnd = next < 0 ? -1 : indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            form.put(name, fileName == null ? new String(content, StandardCharsets.UTF_8) : new Object[] {fileName, content});
            at = next;
        }
        return form;
    }

    static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private JsonObject folderOf(Map<String, Object> form, String field) {
        return form.get(field) instanceof String ? folder(Integer.parseInt(((String) form.get(field)).trim())) : null;
    }

    /** The storage named by storageId, as {storage, folder}. */
    private JsonObject storageOf(Map<String, Object> form) {
        for (JsonElement s : state.getAsJsonArray("storages")) {
            if (String.valueOf(form.get("storageId")).trim().equals(s.getAsJsonObject().get("id").getAsString())) {
                JsonObject out = folder(s.getAsJsonObject().get("folder").getAsInt()).deepCopy();
                out.add("storage", s);
                return out;
            }
        }
        return null;
    }

    private static Reply result(int code, String text, boolean limit) {
        JsonObject out = new JsonObject();
        out.addProperty("CodeError", code);
        out.addProperty("Message", text);
        out.addProperty("Success", code == 0);
        out.addProperty("StorageLimitReached", limit);
        return json(out);
    }

    /** Stores the file in the folder (or the storage's folder) the caller owns, and logs it in the activity feed. */
    private Reply upload(Map<String, Object> form, String keyField, String fileField, JsonObject target, String note) {
        JsonObject user = sessions.get(String.valueOf(form.get(keyField)).trim());
        if (user == null) {
            return result(1, "Clé utilisateur inconnue", false);
        }
        if (target == null || !target.get("owner").getAsString().equals(user.get("email").getAsString())
                || !target.get("writeable").getAsBoolean()) {
            return result(2, "Dépôt impossible dans ce dossier", false);
        }
        if (!(form.get(fileField) instanceof Object[])) {
            return result(3, "Aucun fichier reçu", false);
        }
        Object[] file = (Object[]) form.get(fileField);
        byte[] data = (byte[]) file[1];
        int folderId = target.get("id").getAsInt();
        if (target.has("storage")) {
            long used = data.length;
            for (JsonElement e : state.getAsJsonArray("files")) {
                if (e.getAsJsonObject().get("folder").getAsInt() == folderId) {
                    used += contents.get(e.getAsJsonObject().get("id").getAsInt()).length;
                }
            }
            if (used > target.getAsJsonObject("storage").get("quota").getAsLong()) {
                return result(4, "Espace de stockage plein", true);
            }
        }
        int id = nextFileId++;
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        stored.addProperty("folder", folderId);
        stored.addProperty("name", (String) file[0]);
        state.getAsJsonArray("files").add(stored);
        contents.put(id, data);
        boolean provider = user.get("type").getAsString().equals("PROVIDER");
        JsonObject event = new JsonObject();
        event.add("owner", user.get("email"));
        event.add("providerId", target.get("providerId"));
        event.addProperty("date", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(new Date()));
        event.addProperty("action", "FileUploaded");
        event.addProperty("elementTitle", (String) file[0]);
        event.addProperty("elementURL", "https://" + PORTAL + "/files/" + id);
        event.add("customerFolder", target.get("name"));
        event.add("author", user.get("name"));
        event.addProperty("authorType", provider ? 1 : 2);
        event.addProperty("message", note == null ? "" : note);
        state.getAsJsonArray("activities").add(event);
        return result(0, "", false);
    }

    // ---------------------------------------------------------------- images and directions

    static Reply image(String rgb) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(HttpURLConnection.HTTP_OK, "image/png", out.toByteArray());
    }

    /** Great-circle (haversine) distance between two "lat,lng" points, as the first leg of the only route. */
    static Reply directions(String origin, String destination) {
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        try {
            // Only "lat,lng" pairs are understood. An address or place name, which the Directions
            // API would geocode, or a missing parameter, ends in NOT_FOUND here.
            String[] a = origin.split(","), b = destination.split(",");
            double lat1 = Math.toRadians(Double.parseDouble(a[0].trim())), lat2 = Math.toRadians(Double.parseDouble(b[0].trim()));
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(Double.parseDouble(b[1].trim()) - Double.parseDouble(a[1].trim()));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            // This is a straight line on a sphere of radius 6371 km. The Directions API measures
            // along the road route, so these distances come out shorter than most real ones.
            // Example: 0,0 to 0,1 gives about 111195 m, shown as "111.2 km".
            double meters = 2 * 6371000 * Math.asin(Math.sqrt(h));
            JsonObject distance = new JsonObject();
            distance.addProperty("text", String.format(Locale.US, "%.1f km", meters / 1000));
            distance.addProperty("value", Math.round(meters));
            JsonObject leg = new JsonObject();
            leg.add("distance", distance);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            // There is one route with one leg holding only a distance; Directions API legs also
            // carry duration, steps and addresses.
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            routes.add(route);
            out.addProperty("status", "OK");
        } catch (RuntimeException e) {
            out.addProperty("status", "NOT_FOUND");
        }
        out.add("routes", routes);
        return json(out);
    }
}
