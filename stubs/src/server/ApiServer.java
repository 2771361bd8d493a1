// Stand-in for the app's server (its maker's server can't be had here): a small HTTP server on
// 127.0.0.1 that answers every call of network.ApiService and the update check, from what it is
// sent and what it holds in memory. It holds one user, "player" with password "player" (nickname
// and password can be changed), and offers one app version.
// Run: java stubs/src/server/ApiServer.java [port [versionCode [versionName]]]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    public static final int DEFAULT_PORT = 8642;
    // The app sends SHA-1 of the password followed by its lower-cased name.
    private static final String PASSWORD_SALT = "ixlerio";

    private final HttpServer http;
    private final int offeredCode;
    private final String offeredName;

    // Crash reports as received: their form fields and "log", the text of the attached log.
    public final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> feedback = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> nodes = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> games = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<Integer, String> sessions = new ConcurrentHashMap<>();

    // Port 0 takes a free one.
    public ApiServer(int port, int offeredCode, String offeredName) throws IOException {
        this.offeredCode = offeredCode;
        this.offeredName = offeredName;
        Map<String, Object> player = new HashMap<>();
        player.put("uid", 1);
        player.put("password", digest("SHA-1", ("player" + PASSWORD_SALT).getBytes(StandardCharsets.UTF_8)));
        player.put("nickname", "player");
        player.put("avatarUrl", "");
        users.put("player", player);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int code = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        ApiServer server = new ApiServer(port, code, args.length > 2 ? args[2] : "1.0");
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** A request's form fields and uploaded files. */
    private static final class Form {
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String[]> fileNames = new ArrayList<>(); // {part name, file name}
        final List<byte[]> fileData = new ArrayList<>();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        Object answer;
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(exchange, 200, "application/octet-stream", files.get(path.substring(7)));
                return;
            }
            Form form = parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Map<String, String> f = form.fields;
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            switch (path) {
                case "/app/v2/update": {
                    Map<String, Object> update = new LinkedHashMap<>();
                    update.put("update", offeredCode > Integer.parseInt(f.get("co")));
                    update.put("versionCode", offeredCode);
                    update.put("versionName", offeredName);
                    answer = update;
                    break;
                }
                case "/app/v2/crash": {
                    Map<String, String> report = new LinkedHashMap<>(f);
                    int log = indexOfPart(form, "file[]");
                    report.put("log", log < 0 ? "" : new String(form.fileData.get(log), StandardCharsets.UTF_8));
                    crashReports.add(report);
                    answer = Map.of("id", crashReports.size());
                    break;
                }
                case "/app/v2/feedback":
                case "/app/v2/feedback/msg":
                case "/app/v2/feedback/list": { // a list request sends no text and no file: it adds nothing
                    int thread = Integer.parseInt(f.get("i"));
                    List<Map<String, Object>> messages = feedback.computeIfAbsent(thread, k -> Collections.synchronizedList(new ArrayList<>()));
                    // Only a message carries text in w; an upload's w is the WebView version.
                    if (path.endsWith("/msg") && !f.getOrDefault("w", "").isEmpty()) {
                        messages.add(0, message(messages, f, f.get("w"), 0));
                    }
                    for (int i = 0; i < form.fileNames.size(); i++) {
                        messages.add(0, message(messages, f, base + "files/" + store(form, i), 1));
                    }
                    answer = Map.of("list", messages);
                    break;
                }
                case "/app/v2/user/login": {
                    Map<String, Object> user = users.get(f.get("username"));
                    if (user == null || !user.get("password").equals(f.get("password"))) {
                        status = 401;
                        answer = Map.of("msg", "wrong username or password");
                        break;
                    }
                    int uid = (Integer) user.get("uid");
                    String sid = UUID.randomUUID().toString();
                    sessions.put(uid, sid);
                    answer = Map.of("uid", uid, "sid", sid, "userInfo", userInfo(user));
                    break;
                }
                case "/app/v2/user/logout": {
                    int uid = Integer.parseInt(f.get("uid"));
                    if (!sessions.remove(uid, f.get("sid"))) {
                        status = 401;
                        answer = Map.of("msg", "not signed in");
                        break;
                    }
                    answer = Map.of("uid", uid);
                    break;
                }
                case "/app/v2/user/nickname":
                case "/app/v2/user/password": {
                    Map<String, Object> user = signedIn(f.get("uid"), f.get("sid"));
                    if (user == null) {
                        status = 401;
                        answer = Map.of("msg", "not signed in");
                    } else if (path.endsWith("nickname")) {
                        user.put("nickname", f.get("nickname"));
                        answer = userInfo(user);
                    } else if (!user.get("password").equals(f.get("old"))) {
                        status = 403;
                        answer = Map.of("msg", "wrong password");
                    } else {
                        user.put("password", f.get("new"));
                        answer = Map.of("uid", user.get("uid"));
                    }
                    break;
                }
                case "/app/v2/node": {
                    Map<String, Object> node = new LinkedHashMap<>(f);
                    node.put("id", nodes.size() + 1);
                    node.put("pageSize", Integer.parseInt(f.get("pageSize")));
                    node.put("editInterval", Integer.parseInt(f.get("editInterval")));
                    nodes.add(node);
                    answer = node;
                    break;
                }
                case "/app/v2/game": {
                    games.add(f);
                    answer = Map.of("count", games.size());
                    break;
                }
                case "/app/v2/game/remove": {
                    games.removeIf(g -> g.get("gid").equals(f.get("gid")) && g.get("di").equals(f.get("di")));
                    answer = Map.of("count", games.size());
                    break;
                }
                default: {
                    boolean app = path.equals("/app/v2/user/avatar");
                    boolean node = path.startsWith("/api/") && path.endsWith("/avatar");
                    if (!app && !node) {
                        status = 404;
                        answer = Map.of("msg", "no such call");
                        break;
                    }
                    // The app sends u, s and a; a node's upload uid, sid, avatar and hash.
                    int image = indexOfPart(form, app ? "a" : "avatar");
                    Map<String, Object> user = signedIn(f.get(app ? "u" : "uid"), f.get(app ? "s" : "sid"));
                    if (user == null) {
                        status = 401;
                        answer = Map.of("msg", "not signed in");
                    } else if (image < 0 || node && !digest("SHA-256", form.fileData.get(image)).equals(f.get("hash"))) {
                        status = 400;
                        answer = Map.of("msg", "image missing or damaged");
                    } else {
                        user.put("avatarUrl", base + "files/" + store(form, image));
                        answer = userInfo(user);
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("msg", "bad request: " + e);
        }
        send(exchange, status, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> message(List<Map<String, Object>> thread, Map<String, String> f, String msg, int type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", thread.size() + 1);
        m.put("fid", Integer.parseInt(f.get("i")));
        m.put("uid", Integer.parseInt(f.getOrDefault("ti", "0")));
        m.put("deviceUUID", f.get("di"));
        m.put("msg", msg);
        m.put("time", Integer.parseInt(f.getOrDefault("st", "0")));
        m.put("type", type);
        m.put("status", 0);
        m.put("brand", f.get("b"));
        m.put("model", f.get("m"));
        m.put("osVersion", f.get("o"));
        m.put("appVersion", f.get("v"));
        return m;
    }

    // The user whose session this is, or null.
    private Map<String, Object> signedIn(String uid, String sid) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("uid").toString().equals(uid)) {
                return sid != null && sid.equals(sessions.get(user.get("uid"))) ? user : null;
            }
        }
        return null;
    }

    private static Map<String, Object> userInfo(Map<String, Object> user) {
        return Map.of("nickname", user.get("nickname"), "avatar", user.get("avatarUrl"), "avatarUrl", user.get("avatarUrl"));
    }

    // Keeps the i-th uploaded file under a new name and returns that name.
    private String store(Form form, int i) {
        String name = UUID.randomUUID() + "-" + form.fileNames.get(i)[1].replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, form.fileData.get(i));
        return name;
    }

    private static int indexOfPart(Form form, String name) {
        for (int i = 0; i < form.fileNames.size(); i++) {
            if (form.fileNames.get(i)[0].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static Form parse(String contentType, byte[] body) {
        Form form = new Form();
        if (contentType != null && contentType.startsWith("multipart/")) {
            byte[] delimiter = ("\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int at = indexOf(data, delimiter, 0);
            while (at >= 0 && at + delimiter.length + 1 < data.length && data[at + delimiter.length] != '-') {
                int start = at + delimiter.length + 2;
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(data, delimiter, headersEnd);
                String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName == null) {
                    form.fields.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    form.fileNames.add(new String[]{name, fileName});
                    form.fileData.add(content);
                }
                at = next;
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                form.fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            synchronized (value) {
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(json(item));
                }
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
