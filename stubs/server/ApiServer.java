// Stand-in for the servers the app talks to, which cannot be had: the account, sync and image API
// (AppConstants.apiBaseUrl: /oauth/token, /api/accounts/*, /api/sync, /api/image, /api/gdpr/deletemydata),
// the reminder-help FAQ file (alarm_issue_faq.json), the More Apps list (more_apps.json), the PIN-recovery
// mailer (SubmitFeedback.php) and the push-token register (register.php).
// Plain JDK (com.sun.net.httpserver). Start: java stubs/server/ApiServer.java PORT [DATA_DIR]
// In tests: int port = stubserver.ApiServer.start(0); ... stubserver.ApiServer.stop();
// Users, tokens, rows with revisions, images, sent mails and push registrations are kept in memory and, with
// DATA_DIR, saved there (state.json, images/). Files from stubs/server/data (or -Dstubserver.files) are served
// at /<name>. Sent mails are listed at GET /outbox and by outbox(), push registrations at GET /registrations
// and by registrations().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ApiServer {
    static final String BAD_LOGIN = "Invalid username or password.";
    static final SecureRandom RANDOM = new SecureRandom();
    static HttpServer server;
    static Path dataDir;
    static Path filesDir;
    static Map<String, Object> state;
    static final Map<String, byte[]> images = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("ApiServer listening on http://127.0.0.1:" + port);
    }

    /** Starts on the loopback address with empty state; port 0 picks a free port. Returns the port. */
    public static int start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(port), keeping the state in dataDir (loaded from it when present). */
    public static synchronized int start(int port, Path dataDirectory) throws IOException {
        stop();
        dataDir = dataDirectory;
        filesDir = Paths.get(System.getProperty("stubserver.files", "stubs/server/data"));
        images.clear();
        Path saved = dataDir == null ? null : dataDir.resolve("state.json");
        state = saved != null && Files.exists(saved) ? obj(parse(new String(Files.readAllBytes(saved), StandardCharsets.UTF_8))) : new LinkedHashMap<String, Object>();
        for (String key : new String[]{"users", "tokens", "images"}) {
            if (!state.containsKey(key)) state.put(key, new LinkedHashMap<String, Object>());
        }
        for (String key : new String[]{"outbox", "registrations"}) {
            if (!state.containsKey(key)) state.put(key, new ArrayList<Object>());
        }
        for (String id : obj(state.get("images")).keySet()) {
            images.put(id, Files.readAllBytes(dataDir.resolve("images").resolve(id)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The mails the server was asked to send, oldest first: each {"to","from","subject","body"}. */
    public static synchronized List<Map<String, Object>> outbox() {
        return copyOf(state.get("outbox"));
    }

    /** The push tokens registered through register.php: each {"regId","name","email"}. */
    public static synchronized List<Map<String, Object>> registrations() {
        return copyOf(state.get("registrations"));
    }

    static List<Map<String, Object>> copyOf(Object items) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Object item : list(items)) copy.add(new LinkedHashMap<>(obj(item)));
        return copy;
    }

    static class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    static Reply json(int code, Object value) {
        return new Reply(code, write(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply text(int code, String value) {
        return new Reply(code, value.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static Reply message(int code, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Message", value);
        return json(code, m);
    }

    static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (ApiServer.class) {
                reply = route(exchange, body);
                if (dataDir != null) save();
            }
        } catch (RuntimeException e) {
            reply = message(400, "The request is invalid.");
        } catch (IOException e) {
            reply = message(500, "An error has occurred.");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    static Reply route(HttpExchange exchange, byte[] raw) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(raw, StandardCharsets.UTF_8);
        switch (path) {
            case "/oauth/token":
                return token(form(body));
            case "/api/accounts/register":
                return register(obj(parse(body)), exchange);
            case "/api/accounts/forgotpassword":
                return forgotPassword(obj(parse(body)));
            case "/SubmitFeedback.php":
                return sendMail(form(exchange.getRequestURI().getRawQuery()));
            case "/register.php":
                return registerPushToken(form(body));
            case "/outbox":
                return json(200, state.get("outbox"));
            case "/registrations":
                return json(200, state.get("registrations"));
            default:
        }
        if (!path.startsWith("/api/")) return file(path);
        Map<String, Object> user = authorizedUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) return message(401, "Authorization has been denied for this request.");
        if (path.equals("/api/accounts/me")) return json(200, profile(user, exchange));
        if (path.equals("/api/sync")) return sync(user, obj(parse(body)));
        if (path.equals("/api/image") && method.equals("POST")) {
            return uploadImage(user, exchange.getRequestHeaders().getFirst("Content-Type"), raw);
        }
        if (path.startsWith("/api/image/delete/")) return deleteImage(user, path.substring(18));
        if (path.startsWith("/api/image/")) return image(user, path.substring(11));
        if (path.equals("/api/gdpr/deletemydata")) {
            forgetData(user);
            return message(200, "Your data has been deleted.");
        }
        if (path.equals("/api/accounts/deleteme")) {
            forgetData(user);
            String email = str(user.get("Email"));
            obj(state.get("users")).remove(email.toLowerCase(Locale.ROOT));
            obj(state.get("tokens")).values().removeIf(owner -> owner.equals(email));
            return message(200, "Your account has been deleted.");
        }
        return message(404, "No HTTP resource was found that matches the request URI.");
    }

    // ---- accounts

    static Reply register(Map<String, Object> request, HttpExchange exchange) {
        String email = str(request.get("Email")).trim();
        String password = str(request.get("Password"));
        Map<String, Object> users = obj(state.get("users"));
        if (!email.contains("@")) return message(400, "The Email field is not a valid e-mail address.");
        if (password.length() < 6) return message(400, "The Password must be at least 6 characters long.");
        if (!password.equals(str(request.get("ConfirmPassword")))) {
            return message(400, "The password and confirmation password do not match.");
        }
        if (users.containsKey(email.toLowerCase(Locale.ROOT))) return message(400, "Email '" + email + "' is already taken.");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("Id", String.valueOf(next("nextUserId")));
        user.put("Email", email);
        user.put("FullName", str(request.get("Name")));
        user.put("Salt", Long.toHexString(RANDOM.nextLong()));
        user.put("Hash", hash(str(user.get("Salt")), password));
        user.put("JoinDate", utcNow());
        user.put("Revision", 0L);
        user.put("Rows", new LinkedHashMap<String, Object>());
        users.put(email.toLowerCase(Locale.ROOT), user);
        return json(201, profile(user, exchange));
    }

    static Map<String, Object> profile(Map<String, Object> user, HttpExchange exchange) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("Url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/accounts/me");
        p.put("Id", user.get("Id"));
        p.put("UserName", user.get("Email"));
        p.put("FullName", user.get("FullName"));
        p.put("Email", user.get("Email"));
        p.put("EmailConfirmed", false);
        p.put("JoinDate", user.get("JoinDate"));
        return p;
    }

    /** Password grant: {"access_token","token_type":"bearer",...} or {"error":...} with 400. */
    static Reply token(Map<String, String> form) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!"password".equals(form.get("grant_type"))) {
            reply.put("error", "unsupported_grant_type");
            return json(400, reply);
        }
        Map<String, Object> user = obj(obj(state.get("users")).get(String.valueOf(form.get("username")).trim().toLowerCase(Locale.ROOT)));
        if (user == null || !hash(str(user.get("Salt")), String.valueOf(form.get("password"))).equals(user.get("Hash"))) {
            reply.put("error", BAD_LOGIN);
            return json(400, reply);
        }
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        obj(state.get("tokens")).put(token, user.get("Email"));
        reply.put("access_token", token);
        reply.put("token_type", "bearer");
        // The lifetime reported in expires_in is never enforced here: authorizedUser accepts a
        // token for as long as it stays in the tokens map. That lasts until deleteme removes it,
        // or until the server restarts with no data folder and the state starts empty. An OAuth
        // server, by the meaning of expires_in, stops accepting the token once that many seconds
        // have passed.
        reply.put("expires_in", 1209599);
        reply.put("userName", user.get("Email"));
        return json(200, reply);
    }

    /** "bearer <token>" (type case-insensitive) to the user the token was issued to, else null. */
    static Map<String, Object> authorizedUser(String header) {
        if (header == null || !header.regionMatches(true, 0, "bearer ", 0, 7)) return null;
        Object email = obj(state.get("tokens")).get(header.substring(7).trim());
        return email == null ? null : obj(obj(state.get("users")).get(str(email).toLowerCase(Locale.ROOT)));
    }

    static Reply forgotPassword(Map<String, Object> request) {
        String email = str(request.get("RegisteredEmailAddress")).trim();
        Map<String, Object> user = obj(obj(state.get("users")).get(email.toLowerCase(Locale.ROOT)));
        if (user == null) return text(400, "No account is registered with this email address.");
        mail(str(user.get("Email")), "noreply@api.stand-in", "Password reset",
                "A password reset was requested for the account " + user.get("Email") + ".");
        return text(200, "Please check your email to reset your password.");
    }

    /** Drops the user's rows and images; the account and its revision counter stay. */
    static void forgetData(Map<String, Object> user) throws IOException {
        obj(user.get("Rows")).clear();
        Iterator<Map.Entry<String, Object>> it = obj(state.get("images")).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> image = it.next();
            if (obj(image.getValue()).get("Owner").equals(user.get("Email"))) {
                it.remove();
                removeImageBytes(image.getKey());
            }
        }
    }

    // ---- sync

    /**
     * One endpoint for add/update ("Changes"), delete ("Delete") and pull (neither). The reply is an
     * array, in revision order, of the rows just written (ClientRowId as sent) followed by every other
     * row of the user changed after CurrentRevisionId (ClientRowId "0").
     */
    static Reply sync(Map<String, Object> user, Map<String, Object> request) {
        long since = num(request.get("CurrentRevisionId"));
        long revision = num(user.get("Revision"));
        Map<String, Object> rows = obj(user.get("Rows"));
        List<Map<String, Object>> out = new ArrayList<>();
        Set<String> written = new HashSet<>();
        for (Object item : list(request.get("Changes"))) {
            Map<String, Object> change = obj(item);
            Map<String, Object> details = obj(list(change.get("Details")).get(0));
            String id = String.valueOf(num(change.get("ServerRowId")));
            Map<String, Object> row = obj(rows.get(id));
            if (id.equals("0")) {
                id = String.valueOf(next("nextRowId"));
                row = new LinkedHashMap<>();
                rows.put(id, row);
            } else if (row == null || Boolean.TRUE.equals(row.get("Deleted"))) {
                out.add(record(id, row, revision, change.get("ClientRowId")));
                written.add(id);
                continue;
            }
            row.put("Details", details);
            row.put("Deleted", false);
            row.put("RevisionId", ++revision);
            out.add(record(id, row, revision, change.get("ClientRowId")));
            written.add(id);
        }
        for (Object item : list(request.get("Delete"))) {
            String id = String.valueOf(num(obj(item).get("ServerRowId")));
            Map<String, Object> row = obj(rows.get(id));
            if (row != null && !Boolean.TRUE.equals(row.get("Deleted"))) {
                row.put("Deleted", true);
                row.put("RevisionId", ++revision);
            }
            out.add(record(id, row, revision, 0));
            written.add(id);
        }
        for (Map.Entry<String, Object> entry : rows.entrySet()) {
            if (!written.contains(entry.getKey()) && num(obj(entry.getValue()).get("RevisionId")) > since) {
                out.add(record(entry.getKey(), obj(entry.getValue()), revision, 0));
            }
        }
        out.sort((a, b) -> Long.compare(num(a.get("RevisionId")), num(b.get("RevisionId"))));
        user.put("Revision", revision);
        return json(200, out);
    }

    /** A reply record; a row the server does not hold comes back as deleted at the current revision. */
    static Map<String, Object> record(String id, Map<String, Object> row, long revision, Object clientRowId) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("RevisionId", String.valueOf(row == null ? revision : num(row.get("RevisionId"))));
        r.put("ServerRowId", id);
        r.put("ClientRowId", String.valueOf(num(clientRowId)));
        r.put("Deleted", String.valueOf(row == null || Boolean.TRUE.equals(row.get("Deleted"))));
        if (row == null) return r;
        Map<String, Object> sent = obj(row.get("Details"));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String key : new String[]{"Title", "Color", "Time", "Date", "NewPositionId", "DragableStatus", "Type",
                "Status", "ActionType", "ReminderEnable", "TaskDetail"}) {
            Object value = sent.get(key);
            boolean number = key.equals("Color") || key.equals("NewPositionId") || key.equals("ReminderEnable");
            d.put(key, number ? (Object) num(value) : value == null ? "" : value instanceof String ? value : write(value));
        }
        List<Object> details = new ArrayList<>();
        details.add(d);
        r.put("Details", details);
        return r;
    }

    // ---- images

    static Reply uploadImage(Map<String, Object> user, String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return message(415, "Expected multipart/form-data.");
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int head = start + mark.length;
            int dataStart = indexOf(body, headEnd, head);
            int end = dataStart < 0 ? -1 : indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (end < 0) break;
            String headers = new String(body, head, dataStart - head, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                String id = String.valueOf(next("nextImageId"));
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("Owner", user.get("Email"));
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.regionMatches(true, 0, "Content-Type:", 0, 13)) type = line.substring(13).trim();
                }
                image.put("Type", type);
                obj(state.get("images")).put(id, image);
                byte[] data = new byte[end - dataStart - 4];
                System.arraycopy(body, dataStart + 4, data, 0, data.length);
                images.put(id, data);
                if (dataDir != null) {
                    Files.createDirectories(dataDir.resolve("images"));
                    Files.write(dataDir.resolve("images").resolve(id), data);
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("ImageId", Long.parseLong(id));
                return json(200, reply);
            }
            start = end + 2;
        }
        return message(400, "No file was uploaded.");
    }

    static Reply image(Map<String, Object> user, String id) {
        Map<String, Object> image = obj(obj(state.get("images")).get(id));
        if (image == null || !image.get("Owner").equals(user.get("Email"))) return message(404, "Image not found.");
        return new Reply(200, images.get(id), str(image.get("Type")));
    }

    static Reply deleteImage(Map<String, Object> user, String id) throws IOException {
        Map<String, Object> image = obj(obj(state.get("images")).get(id));
        if (image == null || !image.get("Owner").equals(user.get("Email"))) return message(404, "Image not found.");
        obj(state.get("images")).remove(id);
        removeImageBytes(id);
        return message(200, "Image deleted.");
    }

    static void removeImageBytes(String id) throws IOException {
        images.remove(id);
        if (dataDir != null) Files.deleteIfExists(dataDir.resolve("images").resolve(id));
    }

    // ---- the other hosts

    /** GET /SubmitFeedback.php?email_to=&email_from=&feedback= records the mail it is asked to send. */
    static Reply sendMail(Map<String, String> query) {
        if (query.get("email_to") == null || query.get("email_to").isEmpty()) return text(400, "email_to is missing");
        mail(query.get("email_to"), query.get("email_from"), "Feedback", query.get("feedback"));
        return text(200, "Mail sent");
    }

    static void mail(String to, String from, String subject, String body) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("to", to);
        m.put("from", from);
        m.put("subject", subject);
        m.put("body", body);
        list(state.get("outbox")).add(m);
    }

    /** POST /register.php regId=&name=&email= keeps one registration per token. */
    static Reply registerPushToken(Map<String, String> form) {
        String regId = form.get("regId");
        if (regId == null || regId.isEmpty()) return text(400, "regId is missing");
        List<Object> registrations = list(state.get("registrations"));
        registrations.removeIf(r -> regId.equals(obj(r).get("regId")));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("regId", regId);
        r.put("name", form.get("name"));
        r.put("email", form.get("email"));
        registrations.add(r);
        return text(200, "OK");
    }

    /** GET /<name> serves a file of the data folder, e.g. /alarm_issue_faq.json or /more_apps.json. */
    static Reply file(String path) throws IOException {
        String name = path.substring(1);
        Path file = filesDir.resolve(name);
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
            return text(404, "Not found");
        }
        String type = name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        return new Reply(200, Files.readAllBytes(file), type);
    }

    // ---- helpers

    static long next(String counter) {
        long value = num(state.get(counter)) + 1;
        state.put(counter, value);
        return value;
    }

    static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static void save() throws IOException {
        Files.createDirectories(dataDir);
        Files.write(dataDir.resolve("state.json"), write(state).getBytes(StandardCharsets.UTF_8));
    }

    /** Form or query text; values are URL-decoded where they can be, else kept as sent. */
    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // kept as sent
            }
            values.put(pair.substring(0, eq), value);
        }
        return values;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value == null ? new ArrayList<Object>() : (List<Object>) value;
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Numbers arrive as numbers or as text ("12"); anything else counts as 0. */
    static long num(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : (long) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- JSON: a lenient reader (single or double quotes) and a writer

    static Object parse(String text) {
        JsonReader reader = new JsonReader(text);
        Object value = reader.value();
        reader.space();
        if (reader.at < text.length()) throw new IllegalArgumentException("Text after JSON value");
        return value;
    }

    static class JsonReader {
        final String s;
        int at;

        JsonReader(String s) {
            this.s = s;
        }

        void space() {
            while (at < s.length() && Character.isWhitespace(s.charAt(at))) at++;
        }

        boolean eat(char c) {
            space();
            if (at < s.length() && s.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("Expected " + c + " at " + at);
        }

        Object value() {
            space();
            if (at >= s.length()) throw new IllegalArgumentException("Unexpected end of JSON");
            char c = s.charAt(at);
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    String key = String.valueOf(value());
                    expect(':');
                    m.put(key, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do {
                    l.add(value());
                } while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"' || c == '\'') return string(c);
            int start = at;
            while (at < s.length() && ",:]} \t\r\n".indexOf(s.charAt(at)) < 0) at++;
            String word = s.substring(start, at);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            if (word.matches("-?\\d+")) return Long.valueOf(word);
            return Double.valueOf(word);
        }

        String string(char quote) {
            StringBuilder b = new StringBuilder();
            at++;
            while (true) {
                char c = s.charAt(at++);
                if (c == quote) return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(at++);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(at, at + 4), 16));
                    at += 4;
                } else {
                    int i = "bfnrt".indexOf(e);
                    b.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : e);
                }
            }
        }
    }

    static String write(Object value) {
        StringBuilder b = new StringBuilder();
        write(value, b);
        return b.toString();
    }

    static void write(Object value, StringBuilder b) {
        if (value instanceof Map) {
            b.append('{');
            String comma = "";
            for (Map.Entry<String, Object> e : obj(value).entrySet()) {
                b.append(comma);
                write(e.getKey(), b);
                b.append(':');
                write(e.getValue(), b);
                comma = ",";
            }
            b.append('}');
        } else if (value instanceof List) {
            b.append('[');
            String comma = "";
            for (Object item : list(value)) {
                b.append(comma);
                write(item, b);
                comma = ",";
            }
            b.append(']');
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            b.append(value);
        } else {
            b.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
