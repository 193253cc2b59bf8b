// Stand-in for bizhi1's servers, which can't be had: the key hosts (keys-one/two/three.example,
// MobKey.php), the catalogue host that the config's IP map names (getCategory, getBook, getSource,
// getChapter, getHotKey, search, getTopic, getHelp, getJS) and server_bk (advise, adviseList,
// upgrade), with the covers, audio and pages they point to. The JVM's proxy setting sends every
// request here; routing is on the path alone. Data files: src/main/resources/standin/bizhi1/.
package standin.bizhi1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bizhi1Server {
    private static final String DATA = "/standin/bizhi1/";
    private static final int PAGE_SIZE = 10;
    private static final String ALL = "全部";
    private static final String SERVER_GROUP = "来源";
    private static final String CATEGORY_GROUP = "分类";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject mobKey = data("mobkey.json");
    private final JsonObject catalogue = data("catalogue.json");
    private final JsonObject upgradeData = data("upgrade.json");
    private final JsonArray supportReplies = data("support.json").getAsJsonArray("replies");
    private final List<JsonObject> books = new ArrayList<>();
    private final String host = catalogue.get("host").getAsString();
    /** advise messages by the sender's openID, oldest first; each carries its "stamp" */
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final List<byte[]> adviseImages = new ArrayList<>();
    private long lastStamp;

    private Bizhi1Server(int port) throws IOException {
        for (JsonElement book : catalogue.getAsJsonArray("books")) {
            books.add(book.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static Bizhi1Server start(int port) {
        try {
            return new Bizhi1Server(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** For tests: the config names no ad ids. */
    public void withoutAdIds() {
        for (String key : new ArrayList<>(mobKey.keySet())) {
            if (key.startsWith("admobID") || key.startsWith("inmobi5ID")) {
                mobKey.remove(key);
            }
        }
    }

    /** For tests: the latest version of the app that the upgrade data names. */
    public void latestVersion(String version) {
        upgradeData.addProperty("version", version);
    }

    /** Each chapter's audio URL, as getChapter names it, to its length in ms. */
    public Map<String, Integer> audioDurations() {
        Map<String, Integer> durations = new LinkedHashMap<>();
        for (JsonObject book : books) {
            for (int i = 1; i <= chapterCount(book); i++) {
                String path = audioPath(book, i);
                durations.put("http://" + host + path, mp3Millis(resource("www" + path)));
            }
        }
        return durations;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String requestHost = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            byte[] body;
            String type = "application/json; charset=utf-8";
            if ("POST".equals(exchange.getRequestMethod())) {
                String reply = reply(path, decodeRequest(exchange.getRequestBody()), requestHost);
                body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            } else {
                body = file(path);
                type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".png") ? "image/png"
                        : path.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8";
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        } finally {
            exchange.close();
        }
    }

    private String reply(String path, JsonObject request, String requestHost) {
        if (path.endsWith("/js/getJS.php")) {
            return getJS(request);
        }
        JsonObject reply;
        if (path.endsWith("/asdf/MobKey.php")) {
            reply = mobKey.deepCopy();
            reply.addProperty("new", upgradeData.get("app").getAsString() + "_" + upgradeData.get("version").getAsString());
        } else if (path.endsWith("/xiao/getTopic.php")) {
            reply = catalogue.getAsJsonObject("topic");
        } else if (path.endsWith("/bizhi/getHelp.php")) {
            reply = new JsonObject();
            reply.addProperty("url", "http://" + requestHost + "/bizhi/help.html");
        } else if (path.endsWith("/asdf/advise.php")) {
            reply = advise(request, requestHost);
        } else if (path.endsWith("/asdf/adviseList.php")) {
            reply = adviseList(request);
        } else if (path.endsWith("/asdf/upgrade.php")) {
            reply = upgrade(request);
        } else if (path.endsWith("/you/getCategory.php")) {
            reply = getCategory(request);
        } else if (path.endsWith("/you/getBook.php")) {
            reply = getBook(request);
        } else if (path.endsWith("/you/getSource.php")) {
            reply = getSource(request);
        } else if (path.endsWith("/you/getChapter.php")) {
            reply = getChapter(request);
        } else if (path.endsWith("/you/getHotKey.php")) {
            reply = new JsonObject();
            reply.add("hotKeyArr", catalogue.get("hotKeys"));
        } else if (path.endsWith("/you/search.php")) {
            reply = search(request);
        } else {
            return null;
        }
        return GSON.toJson(reply);
    }

    // ---- the catalogue

    private JsonObject getCategory(JsonObject request) {
        Map<String, Map<String, List<JsonObject>>> tree = new LinkedHashMap<>();
        for (JsonObject book : books) {
            Map<String, List<JsonObject>> categories = tree.get(str(book, "name"));
            if (categories == null) {
                categories = new LinkedHashMap<>();
                tree.put(str(book, "name"), categories);
            }
            if (!categories.containsKey(str(book, "category"))) {
                categories.put(str(book, "category"), new ArrayList<JsonObject>());
            }
            categories.get(str(book, "category")).add(book);
        }
        JsonObject serverDic = new JsonObject();
        for (Map.Entry<String, Map<String, List<JsonObject>>> entry : tree.entrySet()) {
            JsonObject categoryDic = new JsonObject();
            for (String category : entry.getValue().keySet()) {
                categoryDic.add(category, new JsonObject());
            }
            JsonObject one = new JsonObject();
            one.add("category", categoryDic);
            serverDic.add(entry.getKey(), one);
        }
        JsonObject orders = catalogue.getAsJsonObject("orders");
        JsonObject orderDic = new JsonObject();
        for (String order : orders.keySet()) {
            orderDic.add(order, new JsonObject());
        }
        JsonObject filterDic = new JsonObject();
        filterDic.add("server_category", serverDic);
        filterDic.add("order", orderDic);

        String serverName = orFirst(str(request, "server"), tree.keySet());
        Map<String, List<JsonObject>> categories = tree.containsKey(serverName)
                ? tree.get(serverName) : Collections.<String, List<JsonObject>>emptyMap();
        String category = orFirst(str(request, "category"), categories.keySet());
        List<JsonObject> found = categories.containsKey(category)
                ? new ArrayList<>(categories.get(category)) : new ArrayList<JsonObject>();
        String order = orFirst(str(request, "order"), orders.keySet());
        if (orders.has(order)) {
            final String sortKey = orders.get(order).getAsString().replace("-", "");
            final int direction = orders.get(order).getAsString().startsWith("-") ? -1 : 1;
            Collections.sort(found, (a, b) -> direction * str(a, sortKey).compareTo(str(b, sortKey)));
        }
        JsonObject reply = new JsonObject();
        reply.add("filterDic", filterDic);
        reply.add("bookArr", page(found, request));
        return reply;
    }

    private JsonObject getBook(JsonObject request) {
        JsonObject book = book(str(request, "ID"));
        JsonObject reply = new JsonObject();
        if (book == null || chapterCount(book) == 0) {
            return reply;
        }
        reply = listed(book);
        reply.addProperty("brief", str(book, "brief"));
        JsonArray chapterArr = new JsonArray();
        for (int i = 1; i <= chapterCount(book); i++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("chapterID", "c" + i);
            chapter.addProperty("chapterTitle", "第" + i + "集");
            chapter.addProperty("chapterHref", str(book, "ID") + "/c" + i);
            chapterArr.add(chapter);
        }
        JsonObject part = new JsonObject();
        part.add("chapterArr", chapterArr);
        JsonArray partArr = new JsonArray();
        partArr.add(part);
        reply.add("partArr", partArr);
        return reply;
    }

    /** The same title on every server: the book itself is among them, the app drops it. */
    private JsonObject getSource(JsonObject request) {
        JsonArray sourceArr = new JsonArray();
        for (JsonObject book : books) {
            if (chapterCount(book) > 0 && str(book, "title").equals(str(request, "title"))) {
                sourceArr.add(listed(book));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("sourceArr", sourceArr);
        return reply;
    }

    private JsonObject getChapter(JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonObject book = book(str(request, "ID"));
        Matcher matcher = Pattern.compile("^c(\\d+)$").matcher(str(request, "chapterID"));
        if (!matcher.find()) {
            matcher = Pattern.compile("^" + Pattern.quote(str(request, "ID")) + "/c(\\d+)$").matcher(str(request, "chapterHref"));
            if (!matcher.find()) {
                return reply;
            }
        }
        int chapter = Integer.parseInt(matcher.group(1));
        if (book != null && chapter >= 1 && chapter <= chapterCount(book)) {
            JsonArray chapterSrcArr = new JsonArray();
            chapterSrcArr.add("http://" + host + audioPath(book, chapter));
            reply.add("chapterSrcArr", chapterSrcArr);
        }
        return reply;
    }

    /** key in title, author or category; each filter group narrows to its chosen option. */
    private JsonObject search(JsonObject request) {
        String key = str(request, "key").toLowerCase();
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject book : books) {
            String text = (str(book, "title") + " " + str(book, "author") + " " + str(book, "category")).toLowerCase();
            if (key.length() > 0 && chapterCount(book) > 0 && text.contains(key)) {
                matched.add(book);
            }
        }
        JsonObject serverOptions = options(matched, "name");
        JsonObject categoryOptions = options(matched, "category");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : matched) {
            if (chosen(request, SERVER_GROUP, serverOptions, str(book, "name"))
                    && chosen(request, CATEGORY_GROUP, categoryOptions, str(book, "category"))) {
                found.add(book);
            }
        }
        JsonObject filterDic = new JsonObject();
        filterDic.add(SERVER_GROUP, serverOptions);
        filterDic.add(CATEGORY_GROUP, categoryOptions);
        JsonObject reply = new JsonObject();
        reply.addProperty("page", pageNumber(request));
        reply.add("filterDic", filterDic);
        reply.add("bookArr", page(found, request));
        return reply;
    }

    private static JsonObject options(List<JsonObject> found, String field) {
        JsonObject options = new JsonObject();
        options.add(ALL, rank(0));
        for (JsonObject book : found) {
            if (!options.has(str(book, field))) {
                options.add(str(book, field), rank(options.size()));
            }
        }
        return options;
    }

    private static JsonObject rank(int r) {
        JsonObject option = new JsonObject();
        option.addProperty("r", r);
        return option;
    }

    private static boolean chosen(JsonObject request, String group, JsonObject options, String value) {
        String choice = str(request, group);
        return !options.has(choice) || ALL.equals(choice) || choice.equals(value);
    }

    private static int pageNumber(JsonObject request) {
        try {
            return Math.max(1, (int) Double.parseDouble(str(request, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private JsonArray page(List<JsonObject> found, JsonObject request) {
        JsonArray bookArr = new JsonArray();
        int from = (pageNumber(request) - 1) * PAGE_SIZE;
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            bookArr.add(listed(found.get(i)));
        }
        return bookArr;
    }

    /** A book as lists show it: no brief or chapter count, URLs made absolute. */
    private JsonObject listed(JsonObject book) {
        JsonObject listed = book.deepCopy();
        listed.remove("brief");
        listed.remove("chapters");
        listed.addProperty("src", "http://" + host + str(book, "src"));
        if (book.has("chapterUrlArr")) {
            JsonArray urls = new JsonArray();
            for (JsonElement url : book.getAsJsonArray("chapterUrlArr")) {
                urls.add("http://" + host + url.getAsString());
            }
            listed.add("chapterUrlArr", urls);
        }
        return listed;
    }

    private JsonObject book(String id) {
        for (JsonObject book : books) {
            if (str(book, "ID").equals(id)) {
                return book;
            }
        }
        return null;
    }

    private static int chapterCount(JsonObject book) {
        return book.has("chapters") ? book.get("chapters").getAsInt() : 0;
    }

    private static String audioPath(JsonObject book, int chapter) {
        return "/you/audio/" + str(book, "ID") + "/c" + chapter + ".mp3";
    }

    // ---- the radio book's script, encoded as the protocol does

    private String getJS(JsonObject request) {
        String name = str(request, "js");
        byte[] script = name.matches("[\\w.-]+") ? resource("js/" + name) : null;
        return script == null ? null : base64En(new String(script, StandardCharsets.UTF_8));
    }

    // ---- feedback chat

    private synchronized JsonObject advise(JsonObject request, String requestHost) {
        String content = str(request, "content");
        String src = "";
        if (str(request, "imgBase64Str").length() > 0) {
            adviseImages.add(Base64.getMimeDecoder().decode(str(request, "imgBase64Str")));
            src = "http://" + requestHost + "/asdf/adviseImg/" + adviseImages.size() + ".jpg";
            content = "";
        } else if (content.length() == 0) {
            return new JsonObject();
        }
        String user = str(request, "openID");
        if (!messages.containsKey(user)) {
            messages.put(user, new ArrayList<JsonObject>());
        }
        messages.get(user).add(message(content, src, "0"));
        for (JsonElement reply : supportReplies) {
            if (Pattern.compile(str(reply.getAsJsonObject(), "match")).matcher(content).find()) {
                messages.get(user).add(message(str(reply.getAsJsonObject(), "reply"), "", "1"));
                break;
            }
        }
        return new JsonObject();
    }

    private JsonObject message(String content, String src, String isReply) {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        JsonObject message = new JsonObject();
        message.addProperty("content", content);
        message.addProperty("src", src);
        message.addProperty("isReply", isReply);
        message.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastStamp)));
        message.addProperty("stamp", lastStamp);
        return message;
    }

    /** The sender's messages and the replies newer than its timestamp, newest first. */
    private synchronized JsonObject adviseList(JsonObject request) {
        long since = 0;
        try {
            since = Long.parseLong(str(request, "timestamp"));
        } catch (NumberFormatException e) {
            // no timestamp yet: everything is new
        }
        long newest = since;
        JsonArray bookArr = new JsonArray();
        List<JsonObject> list = messages.containsKey(str(request, "openID"))
                ? messages.get(str(request, "openID")) : Collections.<JsonObject>emptyList();
        for (int i = list.size() - 1; i >= 0 && list.get(i).get("stamp").getAsLong() > since; i--) {
            JsonObject message = list.get(i).deepCopy();
            newest = Math.max(newest, message.remove("stamp").getAsLong());
            bookArr.add(message);
        }
        JsonObject reply = new JsonObject();
        reply.add("bookArr", bookArr);
        reply.addProperty("timestamp", String.valueOf(newest));
        reply.addProperty("icontimestamp", str(request, "icontimestamp"));
        return reply;
    }

    // ---- version check and share text

    private JsonObject upgrade(JsonObject request) {
        JsonObject reply = new JsonObject();
        String latest = upgradeData.get("version").getAsString();
        if ("1".equals(str(request, "isShare"))) {
            reply.addProperty("msg", str(upgradeData, "shareMsg"));
            return reply;
        }
        String current = str(request, "VID").replaceAll(".*_", "");
        reply.addProperty("version", latest);
        if (compareVersions(latest, current) > 0) {
            reply.addProperty("title", "升级提示");
            reply.addProperty("msg", String.format(str(upgradeData, "msg"), latest));
            reply.addProperty("downloadUrl", str(upgradeData, "downloadUrl"));
        } else {
            reply.addProperty("title", "检查版本更新");
            reply.addProperty("msg", String.format(str(upgradeData, "latestMsg"), current));
        }
        return reply;
    }

    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int difference = number(i < as.length ? as[i] : "0") - number(i < bs.length ? bs[i] : "0");
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int number(String digits) {
        try {
            return Integer.parseInt(digits.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- files

    private byte[] file(String path) {
        Matcher image = Pattern.compile("^/asdf/adviseImg/(\\d+)\\.jpg$").matcher(path);
        if (image.find()) {
            synchronized (this) {
                int index = Integer.parseInt(image.group(1)) - 1;
                return index < adviseImages.size() ? adviseImages.get(index) : null;
            }
        }
        return path.contains("..") ? null : resource("www" + path);
    }

    /** Length of a constant-bit-rate MPEG audio layer III file, from its frame headers. */
    static int mp3Millis(byte[] mp3) {
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int[] rates = {44100, 48000, 32000, 0};
        long millis1000 = 0;
        int i = 0;
        while (mp3 != null && i + 4 <= mp3.length && (mp3[i] & 0xff) == 0xff && (mp3[i + 1] & 0xe0) == 0xe0) {
            int version = (mp3[i + 1] >> 3) & 3;
            int bitrate = (version == 3 ? mpeg1 : mpeg2)[(mp3[i + 2] >> 4) & 15];
            int rate = rates[(mp3[i + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samples = version == 3 ? 1152 : 576;
            if (bitrate == 0 || rate == 0) {
                break;
            }
            millis1000 += samples * 1000000L / rate;
            i += samples / 8 * bitrate * 1000 / rate + ((mp3[i + 2] >> 1) & 1);
        }
        return (int) (millis1000 / 1000);
    }

    // ---- the protocol

    /** The form field en = HUAN_ABC.base64_en(JSON), read back. */
    private static JsonObject decodeRequest(InputStream in) throws IOException {
        String form = new String(readAll(in), StandardCharsets.UTF_8);
        for (String field : form.split("&")) {
            if (field.startsWith("en=")) {
                try {
                    String en = swapAlphabet(URLDecoder.decode(field.substring(3), "UTF-8"));
                    StringBuilder base64 = new StringBuilder(en.substring(0, en.length() - 1));
                    for (int n = Integer.parseInt(en.substring(en.length() - 1)); n > 0; n--) {
                        base64.append('=');
                    }
                    String json = new String(Base64.getDecoder().decode(base64.toString()), StandardCharsets.UTF_8);
                    return JsonParser.parseString(json).getAsJsonObject();
                } catch (RuntimeException e) {
                    return new JsonObject();
                }
            }
        }
        return new JsonObject();
    }

    /** HUAN_ABC.base64_en: base64 without its '=' padding, their count appended, the alphabet swapped. */
    static String base64En(String data) {
        String base64 = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        String bare = base64.replaceAll("=+$", "");
        return swapAlphabet(bare + (base64.length() - bare.length()));
    }

    /** A–Z, a–z and 0–9 each reversed, '/' ↔ '-', '+' ↔ '('; its own inverse. */
    private static String swapAlphabet(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                c = (char) ('Z' - (c - 'A'));
            } else if (c >= 'a' && c <= 'z') {
                c = (char) ('z' - (c - 'a'));
            } else if (c >= '0' && c <= '9') {
                c = (char) ('9' - (c - '0'));
            } else if (c == '/' || c == '-') {
                c = c == '/' ? '-' : '/';
            } else if (c == '+' || c == '(') {
                c = c == '+' ? '(' : '+';
            }
            out.append(c);
        }
        return out.toString();
    }

    // ---- helpers

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static String orFirst(String value, Iterable<String> choices) {
        if (value.length() > 0) {
            return value;
        }
        for (String choice : choices) {
            return choice;
        }
        return "";
    }

    private static JsonObject data(String name) {
        return JsonParser.parseString(new String(resource(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] resource(String name) {
        try (InputStream in = Bizhi1Server.class.getResourceAsStream(DATA + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
