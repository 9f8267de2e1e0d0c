// Stand-in for the blog's server (no such server is reachable here): a small working replacement
// of the JSON API under /wp-json/bp4a-api/v2/ that the app calls, computing every answer from
// stubs/blog-data.json. It serves http on 127.0.0.1:80 and https on 127.0.0.1:443 with the
// self-signed certificate in stubs/blog.p12, the API only over https since its calls carry the
// credentials; stubs/hosts points the blog's host names here.
package blogapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BlogApiServer {
    private static final String PREFIX = "/wp-json/bp4a-api/v2/";
    private static final int PER_PAGE = 10;
    private static BlogApiServer instance;

    private final JSONObject data;
    private final List<JSONObject> posts = new ArrayList<>();
    /** Comments by post id, and contact messages, as they were posted. */
    public final Map<Integer, List<Map<String, String>>> comments = new HashMap<>();
    public final List<Map<String, String>> messages = new ArrayList<>();
    /** While set, as during an outage, every API call fails with 503. */
    public volatile boolean unavailable;

    private BlogApiServer(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            posts.add(all.getJSONObject(i));
        }
        posts.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
    }

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized BlogApiServer start() throws Exception {
        if (instance == null) {
            BlogApiServer server = new BlogApiServer(new JSONObject(new String(
                    Files.readAllBytes(Paths.get("stubs", "blog-data.json")), StandardCharsets.UTF_8)));
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                http.createContext("/", server::handle);
                http.start();
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", server::handle);
                https.start();
            } catch (BindException alreadyServing) {
                // Another class loader of this JVM started it already.
            }
            instance = server;
        }
        return instance;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "blogstub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get("stubs", "blog.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholderPng(path.hashCode()));
                return;
            }
            if (!(exchange instanceof HttpsExchange)) {
                sendError(exchange, 403, "https_required", "The API is served over https only.");
                return;
            }
            if (unavailable) {
                sendError(exchange, 503, "service_unavailable", "The blog is down for maintenance.");
                return;
            }
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (data.getString("api_user") + ":" + data.getString("api_password")).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                sendError(exchange, 401, "rest_forbidden", "Sorry, you are not allowed to do that.");
                return;
            }
            if (!path.startsWith(PREFIX)) {
                sendError(exchange, 404, "rest_no_route", "No route was found matching the URL.");
                return;
            }
            String[] parts = path.substring(PREFIX.length()).split("/");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            JSONObject answer = route(exchange, parts, query);
            if (answer == null) {
                sendError(exchange, 404, "rest_post_invalid_id", "Invalid ID.");
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            sendError(exchange, 500, "internal_error", String.valueOf(e));
        }
    }

    private JSONObject route(HttpExchange exchange, String[] parts, Map<String, String> query) throws Exception {
        String endpoint = parts[0];
        switch (endpoint) {
            case "featured":
                return featured();
            case "latest":
                return page(p -> true, number(parts, 1), null);
            case "category": {
                int id = number(parts, 1);
                if (category(id) == null) return null;
                return page(inCategory(id), number(parts, 2), id);
            }
            case "author": {
                int id = number(parts, 1);
                return page(p -> p.getInt("author") == id, number(parts, 2), null);
            }
            case "post_tag":
            case "taxonomy": {
                int id = number(parts, 1);
                String field = endpoint.equals("post_tag") ? "tags" : "taxonomy";
                return page(p -> contains(p.getJSONArray(field), id), number(parts, 2), null);
            }
            case "search": {
                String term = query.getOrDefault("search_term", "").toLowerCase(Locale.ROOT);
                return page(p -> !term.isEmpty() && (p.getString("title").toLowerCase(Locale.ROOT).contains(term)
                        || p.getString("content").toLowerCase(Locale.ROOT).contains(term)), number(parts, 1), null);
            }
            case "authors":
                return authors();
            case "post":
                return postDetail(number(parts, 1));
            case "post_comment":
                return postComment(number(parts, 1), readForm(exchange));
            case "send_message":
                return sendMessage(readForm(exchange));
            default:
                return null;
        }
    }

    private interface PostFilter {
        boolean test(JSONObject post) throws JSONException;
    }

    /** Posts of the category or of one of its subcategories. */
    private PostFilter inCategory(int id) {
        return p -> p.getInt("category") == id || category(p.getInt("category")).getInt("parent") == id;
    }

    private List<JSONObject> select(PostFilter filter) throws JSONException {
        List<JSONObject> selected = new ArrayList<>();
        for (JSONObject post : posts) {
            if (filter.test(post)) selected.add(post);
        }
        return selected;
    }

    private JSONObject page(PostFilter filter, int page, Integer parentCategory) throws JSONException {
        List<JSONObject> selected = select(filter);
        JSONObject answer = new JSONObject();
        answer.put("total_pages", Math.max(1, (selected.size() + PER_PAGE - 1) / PER_PAGE));
        JSONArray feed = new JSONArray();
        for (int i = (page - 1) * PER_PAGE; i >= 0 && i < Math.min(selected.size(), page * PER_PAGE); i++) {
            feed.put(listItem(selected.get(i)));
        }
        answer.put("feed", feed.length() == 0 ? JSONObject.NULL : feed);
        if (parentCategory != null) {
            JSONArray children = new JSONArray();
            JSONArray categories = data.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                if (category.getInt("parent") == parentCategory) {
                    children.put(new JSONObject().put("id", category.getInt("term_id")).put("name", category.getString("name")));
                }
            }
            if (children.length() > 0) answer.put("categories", children);
        }
        return answer;
    }

    private JSONObject featured() throws JSONException {
        JSONArray feed = new JSONArray();
        for (JSONObject post : select(p -> p.optBoolean("featured"))) {
            feed.put(listItem(post));
        }
        JSONArray rows = new JSONArray();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (!category.optBoolean("featured")) continue;
            int id = category.getInt("term_id");
            JSONArray row = page(inCategory(id), 1, null)
                    .optJSONArray("feed");
            rows.put(new JSONObject().put("name", category.getString("name")).put("term_id", id)
                    .put("feed", row == null ? JSONObject.NULL : row));
        }
        return new JSONObject().put("feed", feed.length() == 0 ? JSONObject.NULL : feed).put("featured_categories", rows);
    }

    private JSONObject authors() throws JSONException {
        JSONArray feed = new JSONArray();
        JSONArray authors = data.getJSONArray("authors");
        for (int i = 0; i < authors.length(); i++) {
            JSONObject author = authors.getJSONObject(i);
            int id = author.getInt("ID");
            feed.put(new JSONObject().put("ID", id).put("author", author.getString("author"))
                    .put("num_of_posts", select(p -> p.getInt("author") == id).size())
                    .put("description", author.getString("description"))
                    .put("register_since", author.getLong("register_since"))
                    .put("avatar", "http://blog.example/images/author-" + id + ".png"));
        }
        return new JSONObject().put("feed", feed.length() == 0 ? JSONObject.NULL : feed);
    }

    private JSONObject postDetail(int id) throws JSONException {
        JSONObject post = post(id);
        if (post == null) return null;
        JSONObject answer = listItem(post);
        answer.put("story_content", post.getString("content"));
        answer.put("thumbnail", answer.get("image"));
        answer.put("comments", comments.getOrDefault(id, new ArrayList<>()).size());
        answer.put("can_comment", post.optBoolean("comments_open", true));
        JSONArray related = new JSONArray();
        int category = post.getInt("category");
        for (JSONObject other : select(p -> p.getInt("category") == category && p.getInt("id") != id)) {
            related.put(listItem(other));
        }
        answer.put("related", related);
        return answer;
    }

    private JSONObject postComment(int id, Map<String, String> form) throws JSONException {
        JSONObject post = post(id);
        if (post == null) return null;
        if (!post.optBoolean("comments_open", true)) {
            return new JSONObject().put("error", "Comments are closed for this post.");
        }
        String missing = missing(form, "comment_name", "comment_email", "post_comment");
        if (missing != null) return new JSONObject().put("error", "Missing field: " + missing);
        synchronized (comments) {
            comments.computeIfAbsent(id, k -> new ArrayList<>()).add(form);
        }
        return new JSONObject().put("status", "ok").put("comments", comments.get(id).size());
    }

    private JSONObject sendMessage(Map<String, String> form) throws JSONException {
        String missing = missing(form, "contact_name", "contact_email", "contact_subject", "contact_message");
        if (missing != null) return new JSONObject().put("error", "Missing field: " + missing);
        synchronized (messages) {
            messages.add(form);
        }
        return new JSONObject().put("status", "ok");
    }

    private static String missing(Map<String, String> form, String... fields) {
        for (String field : fields) {
            if (form.getOrDefault(field, "").trim().isEmpty()) return field;
        }
        return null;
    }

    private JSONObject listItem(JSONObject post) throws JSONException {
        int id = post.getInt("id");
        JSONObject author = byId(data.getJSONArray("authors"), "ID", post.getInt("author"));
        String password = post.optString("password", "");
        String text = post.getString("content").replaceAll("<[^>]*>", "");
        return new JSONObject()
                .put("id", id)
                .put("name", post.getString("title"))
                .put("category", category(post.getInt("category")).getString("name"))
                .put("author", author.getString("author"))
                .put("image", "http://blog.example/images/post-" + id + "-small.png")
                .put("image_big", "http://blog.example/images/post-" + id + "-big.png")
                .put("profilePic", "http://blog.example/images/author-" + author.getInt("ID") + ".png")
                .put("timeStamp", String.valueOf(post.getLong("date")))
                .put("description", text.length() > 80 ? text.substring(0, 80) : text)
                .put("url", "https://blog.example/?p=" + id)
                .put("is_protected", !password.isEmpty())
                .put("post_password", password.isEmpty() ? "" : md5(password));
    }

    private JSONObject post(int id) throws JSONException {
        for (JSONObject post : posts) {
            if (post.getInt("id") == id) return post;
        }
        return null;
    }

    private JSONObject category(int id) throws JSONException {
        return byId(data.getJSONArray("categories"), "term_id", id);
    }

    private static JSONObject byId(JSONArray array, String key, int id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt(key) == id) return array.getJSONObject(i);
        }
        return null;
    }

    private static boolean contains(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) return true;
        }
        return false;
    }

    private static int number(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index]) : 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        return parseForm(body.toString(StandardCharsets.UTF_8.name()));
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        String body;
        try {
            body = new JSONObject().put("code", code).put("message", message).put("data", new JSONObject().put("status", status)).toString();
        } catch (JSONException e) {
            body = "{}";
        }
        send(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 32x32 PNG of one colour, taken from the image's path. */
    private static byte[] placeholderPng(int seed) throws IOException {
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (0x40 | (seed >> 16));
                raw[at + 1] = (byte) (0x40 | (seed >> 8));
                raw[at + 2] = (byte) (0x40 | seed);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (content.length >> 24), (byte) (content.length >> 16), (byte) (content.length >> 8), (byte) content.length});
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
