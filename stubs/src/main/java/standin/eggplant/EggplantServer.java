// Stand-in for eggplant's own server, which can't be had: a small HTTP server over the data file
// data.json beside it (users, comics in categories, chapters with their page images, follows,
// comments). The app reaches it through the JVM's proxy setting, so it routes on the path of the
// absolute request URI. Answers are {"code":0,"data":...} or {"code":N,"msg":...}, computed from
// the data and what users do (sign-in, follows, praise of comments): categories with filters,
// search, hot comics and chapter comments too. The billing part answers unpaid: no purchase is
// ever recorded, so paid chapters stay locked.
package standin.eggplant;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class EggplantServer {
    static final int NOT_SIGNED_IN = 401;
    static final int NOT_BOUGHT = 402;
    static final int NOT_FOUND = 404;
    static final int BAD_REQUEST = 400;
    static final int SEARCH_PAGE = 6;

    /** A refused request: its code and message go back to the app. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (query and form), the signed-in user or null, and its host. */
    static class Request {
        final Map<String, String> params;
        final JsonObject user;
        final String host;

        Request(Map<String, String> params, JsonObject user, String host) {
            this.params = params;
            this.user = user;
            this.host = host;
        }

        String text(String name) throws Refusal {
            String value = params.get(name);
            if (value == null) {
                throw new Refusal(BAD_REQUEST, "缺少参数 " + name);
            }
            return value;
        }

        int integer(String name) throws Refusal {
            try {
                return Integer.parseInt(text(name));
            } catch (NumberFormatException e) {
                throw new Refusal(BAD_REQUEST, "参数有误 " + name);
            }
        }

        JsonObject signedIn() throws Refusal {
            if (user == null) {
                throw new Refusal(NOT_SIGNED_IN, "请先登录");
            }
            return user;
        }

        /** The address of a data image, on the host the app asked. */
        String image(String file) {
            return "http://" + host + "/img/" + file;
        }
    }

    interface Route {
        Object answer(Request request) throws Refusal;
    }

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** Comic ids each user follows, in the order followed. */
    private final Map<Long, Set<Integer>> follows = new HashMap<>();
    /** The users who praised each comment (by comment id). */
    private final Map<Integer, Set<Long>> praises = new HashMap<>();
    /** Chapter ids each user has bought: the billing stand-in answers unpaid, so it stays empty. */
    private final Map<Long, Set<Integer>> purchases = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private EggplantServer(int port) throws IOException {
        try (InputStream in = EggplantServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("follows").entrySet()) {
            Set<Integer> ids = new LinkedHashSet<>();
            e.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
            follows.put(Long.parseLong(e.getKey()), ids);
        }
        routes.put("/user/login", this::login);
        routes.put("/comic/guess", this::guessYouLike);
        routes.put("/comic/theme", this::theme);
        routes.put("/comic/chapters", this::chapters);
        routes.put("/comic/bought", this::bought);
        routes.put("/comic/content", this::content);
        routes.put("/follow/list", this::followList);
        routes.put("/follow/add", r -> setFollowed(r, true));
        routes.put("/follow/cancel", r -> setFollowed(r, false));
        routes.put("/comic/categories", r -> data.getAsJsonArray("categories"));
        routes.put("/comic/category", this::categoryWorks);
        routes.put("/comic/hot", this::hot);
        routes.put("/search/all", this::searchAll);
        routes.put("/search/comic", this::searchComics);
        routes.put("/comment/list", this::comments);
        routes.put("/comment/praise", this::praise);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "eggplant-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on port (0: a free one). */
    public static EggplantServer start(int port) {
        try {
            return new EggplantServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/img/")) {
                serveImage(exchange, path.substring("/img/".length()));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            JsonObject reply = new JsonObject();
            synchronized (this) {
                JsonObject user = userOf(exchange.getRequestHeaders().getFirst("token"));
                try {
                    reply.addProperty("code", 0);
                    reply.add("data", gson.toJsonTree(route.answer(new Request(params, user, host))));
                } catch (Refusal refusal) {
                    reply = new JsonObject();
                    reply.addProperty("code", refusal.code);
                    reply.addProperty("msg", refusal.getMessage());
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveImage(HttpExchange exchange, String file) throws IOException {
        try (InputStream in = file.matches("[a-z0-9_]+\\.png") ? EggplantServer.class.getResourceAsStream("img/" + file) : null) {
            if (in == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                byte[] body = readAll(in);
                // a part, as a file server answers "Range: bytes=from-[to]" (FileDownloader asks so)
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.matches("bytes=\\d+-\\d*")) {
                    String[] ends = range.substring("bytes=".length()).split("-", -1);
                    int from = Integer.parseInt(ends[0]);
                    int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                    send(exchange, 206, "image/png", java.util.Arrays.copyOfRange(body, from, to + 1));
                } else {
                    send(exchange, 200, "image/png", body);
                }
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    // ---- data

    private JsonObject userOf(String token) {
        Long uid = token == null ? null : tokens.get(token);
        return uid == null ? null : find("users", "uid", uid);
    }

    private JsonObject find(String list, String key, long value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> comics() {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray("comics").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject comic(Request r) throws Refusal {
        JsonObject comic = find("comics", "id", r.integer("work_id"));
        if (comic == null) {
            throw new Refusal(NOT_FOUND, "漫画不存在");
        }
        return comic;
    }

    private JsonObject chapter(JsonObject comic, int chapterId) throws Refusal {
        for (JsonElement e : comic.getAsJsonArray("chapters")) {
            if (e.getAsJsonObject().get("chapterId").getAsInt() == chapterId) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal(NOT_FOUND, "章节不存在");
    }

    private List<String> categoryNames(JsonObject comic) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : comic.getAsJsonArray("categories")) {
            names.add(find("categories", "id", id.getAsInt()).get("name").getAsString());
        }
        return names;
    }

    private Set<Integer> followsOf(JsonObject user) {
        return user == null ? new LinkedHashSet<>()
                : follows.computeIfAbsent(user.get("uid").getAsLong(), k -> new LinkedHashSet<>());
    }

    private boolean isBought(JsonObject user, int chapterId) {
        return user != null && purchases.getOrDefault(user.get("uid").getAsLong(), new LinkedHashSet<>()).contains(chapterId);
    }

    private int followerCount(int comicId) {
        return (int) follows.values().stream().filter(ids -> ids.contains(comicId)).count();
    }

    private static JsonObject lastChapter(JsonObject comic) {
        JsonArray chapters = comic.getAsJsonArray("chapters");
        return chapters.get(chapters.size() - 1).getAsJsonObject();
    }

    /** A comic as a list row (WorkEntity). */
    private Map<String, Object> work(JsonObject comic, Request r) {
        int id = comic.get("id").getAsInt();
        List<String> categories = categoryNames(comic);
        Map<String, Object> work = new LinkedHashMap<>();
        work.put("id", id);
        work.put("title", comic.get("title").getAsString());
        work.put("thumb", r.image(comic.get("thumb").getAsString()));
        work.put("author", comic.get("author").getAsString());
        work.put("category", categories.get(0));
        work.put("categories", categories);
        work.put("sum", comic.get("sum").getAsInt());
        work.put("updateDate", comic.get("updateDate").getAsLong());
        work.put("nowChapter", lastChapter(comic).get("title").getAsString());
        work.put("isFollow", followsOf(r.user).contains(id) ? 1 : 0);
        return work;
    }

    // ---- routes

    /** username, password: the user with a new token, or a refusal. */
    private Object login(Request r) throws Refusal {
        String username = r.text("username");
        String password = r.text("password");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("username").getAsString().equals(username) && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.get("uid").getAsLong());
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("uid", user.get("uid").getAsLong());
                answer.put("nickname", user.get("nickname").getAsString());
                answer.put("thumb", r.image(user.get("thumb").getAsString()));
                answer.put("token", token);
                answer.put("vip", user.get("vip").getAsInt());
                return answer;
            }
        }
        throw new Refusal(BAD_REQUEST, "用户名或密码错误");
    }

    /** Up to six comics the user doesn't follow, the most read first (HomeMultipleItem). */
    private Object guessYouLike(Request r) {
        Set<Integer> followed = followsOf(r.user);
        return comics().stream()
                .filter(c -> !followed.contains(c.get("id").getAsInt()))
                .sorted(Comparator.comparingInt((JsonObject c) -> c.get("sum").getAsInt()).reversed())
                .limit(6)
                .map(c -> {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", c.get("id").getAsInt());
                    item.put("title", c.get("title").getAsString());
                    item.put("thumb", r.image(c.get("thumb").getAsString()));
                    item.put("desc", c.get("desc").getAsString());
                    item.put("collect", followerCount(c.get("id").getAsInt()));
                    item.put("categories", categoryNames(c));
                    return item;
                })
                .collect(Collectors.toList());
    }

    /** work_id: the comic's page (ComicThemeEntity). */
    private Object theme(Request r) throws Refusal {
        JsonObject comic = comic(r);
        int id = comic.get("id").getAsInt();
        Map<String, Object> theme = new LinkedHashMap<>();
        theme.put("id", id);
        theme.put("title", comic.get("title").getAsString());
        theme.put("thumb", r.image(comic.get("thumb").getAsString()));
        theme.put("author", comic.get("author").getAsString());
        theme.put("desc", comic.get("desc").getAsString());
        theme.put("sum", comic.get("sum").getAsInt());
        theme.put("follow_sum", followerCount(id));
        theme.put("isFollow", followsOf(r.user).contains(id) ? 1 : 0);
        return theme;
    }

    /** work_id: its chapters in reading order, newest last; status 1 marks a paid one. */
    private Object chapters(Request r) throws Refusal {
        JsonObject comic = comic(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : comic.getAsJsonArray("chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("chapterId", chapter.get("chapterId").getAsInt());
            item.put("workId", comic.get("id").getAsInt());
            item.put("title", chapter.get("title").getAsString());
            item.put("thumb", r.image(chapter.getAsJsonArray("pages").get(0).getAsString()));
            item.put("createDate", chapter.get("createDate").getAsLong());
            item.put("sum", chapter.get("sum").getAsInt());
            item.put("status", chapter.get("price").getAsInt() > 0 ? 1 : 0);
            list.add(item);
        }
        return list;
    }

    /** work_id: the chapters of it the user has bought, and the user's VIP level (BoughtEntity). */
    private Object bought(Request r) throws Refusal {
        JsonObject comic = comic(r);
        List<Integer> bought = new ArrayList<>();
        for (JsonElement e : comic.getAsJsonArray("chapters")) {
            int chapterId = e.getAsJsonObject().get("chapterId").getAsInt();
            if (isBought(r.user, chapterId)) {
                bought.add(chapterId);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("bought", bought);
        answer.put("isVip", r.user == null ? 0 : r.user.get("vip").getAsInt());
        return answer;
    }

    /** work_id, chapter_id: the chapter's pages (ComicContentEntity); a paid chapter not bought is refused. */
    private Object content(Request r) throws Refusal {
        JsonObject comic = comic(r);
        JsonObject chapter = chapter(comic, r.integer("chapter_id"));
        int chapterId = chapter.get("chapterId").getAsInt();
        if (chapter.get("price").getAsInt() > 0 && !isBought(r.user, chapterId)) {
            throw new Refusal(NOT_BOUGHT, "本话为付费章节，购买后才能阅读");
        }
        List<String> pages = new ArrayList<>();
        chapter.getAsJsonArray("pages").forEach(p -> pages.add(r.image(p.getAsString())));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("workId", comic.get("id").getAsInt());
        content.put("chapterId", chapterId);
        content.put("title", chapter.get("title").getAsString());
        content.put("workTitle", comic.get("title").getAsString());
        content.put("thumb", r.image(comic.get("thumb").getAsString()));
        content.put("category", categoryNames(comic).get(0));
        content.put("pages", pages);
        return content;
    }

    /** The comics the signed-in user follows, the last followed first. */
    private Object followList(Request r) throws Refusal {
        List<Integer> ids = new ArrayList<>(followsOf(r.signedIn()));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            list.add(work(find("comics", "id", ids.get(i)), r));
        }
        return list;
    }

    /** work_id: follows or unfollows the comic for the signed-in user. */
    private Object setFollowed(Request r, boolean followed) throws Refusal {
        Set<Integer> ids = followsOf(r.signedIn());
        int id = comic(r).get("id").getAsInt();
        if (followed) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        return null;
    }

    private static boolean isPaid(JsonObject comic) {
        for (JsonElement e : comic.getAsJsonArray("chapters")) {
            if (e.getAsJsonObject().get("price").getAsInt() > 0) {
                return true;
            }
        }
        return false;
    }

    private static Comparator<JsonObject> mostRead() {
        return Comparator.comparingInt((JsonObject c) -> c.get("sum").getAsInt()).reversed();
    }

    /**
     * category_id (0: all), buy (0 all, 2 free, 3 with paid chapters), over (0 all, 1 finished,
     * 2 ongoing), sort (1 last updated first, 2 most read first): the comics as list rows.
     */
    private Object categoryWorks(Request r) throws Refusal {
        int category = r.integer("category_id");
        int buy = r.integer("buy");
        int over = r.integer("over");
        Comparator<JsonObject> order = r.integer("sort") == 2 ? mostRead()
                : Comparator.comparingLong((JsonObject c) -> c.get("updateDate").getAsLong()).reversed();
        return comics().stream()
                .filter(c -> category == 0 || c.getAsJsonArray("categories").contains(new JsonPrimitive(category)))
                .filter(c -> buy == 0 || isPaid(c) == (buy == 3))
                .filter(c -> over == 0 || c.get("finished").getAsBoolean() == (over == 1))
                .sorted(order)
                .map(c -> work(c, r))
                .collect(Collectors.toList());
    }

    /** The six most read comics (the search screen's hot tags). */
    private Object hot(Request r) {
        return comics().stream().sorted(mostRead()).limit(6).map(c -> work(c, r)).collect(Collectors.toList());
    }

    /** keyword: the comics whose title or author holds it, most read first. */
    private List<Map<String, Object>> search(Request r) throws Refusal {
        String keyword = r.text("keyword");
        return comics().stream()
                .filter(c -> c.get("title").getAsString().contains(keyword) || c.get("author").getAsString().contains(keyword))
                .sorted(mostRead())
                .map(c -> work(c, r))
                .collect(Collectors.toList());
    }

    /** keyword: the first three comics found (SearchAllEntity); the rest are paged by searchComics. */
    private Object searchAll(Request r) throws Refusal {
        List<Map<String, Object>> found = search(r);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("comic", found.subList(0, Math.min(3, found.size())));
        return answer;
    }

    /** keyword, page (from 1): that page of the comics found, six a page. */
    private Object searchComics(Request r) throws Refusal {
        List<Map<String, Object>> found = search(r);
        int from = (r.integer("page") - 1) * SEARCH_PAGE;
        return from < 0 || from >= found.size() ? new ArrayList<>()
                : new ArrayList<>(found.subList(from, Math.min(from + SEARCH_PAGE, found.size())));
    }

    /** work_id, chapter_id: the chapter's comments, the newest first, with the praise of each. */
    private Object comments(Request r) throws Refusal {
        int workId = r.integer("work_id");
        int chapterId = r.integer("chapter_id");
        Long uid = r.user == null ? null : r.user.get("uid").getAsLong();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (comment.get("workId").getAsInt() != workId || comment.get("chapterId").getAsInt() != chapterId) {
                continue;
            }
            int id = comment.get("id").getAsInt();
            Set<Long> praisers = praises.getOrDefault(id, new LinkedHashSet<>());
            JsonObject author = find("users", "uid", comment.get("uid").getAsLong());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("nickname", author.get("nickname").getAsString());
            item.put("thumb", r.image(author.get("thumb").getAsString()));
            item.put("content", comment.get("content").getAsString());
            item.put("createDate", comment.get("createDate").getAsLong());
            item.put("num", comment.get("praise").getAsInt() + praisers.size());
            item.put("isPraise", praisers.contains(uid) ? 1 : 0);
            list.add(item);
        }
        list.sort(Comparator.comparingLong((Map<String, Object> c) -> (Long) c.get("createDate")).reversed());
        return list;
    }

    /** comment_id: the signed-in user praises it, once. */
    private Object praise(Request r) throws Refusal {
        long uid = r.signedIn().get("uid").getAsLong();
        int id = r.integer("comment_id");
        if (find("comments", "id", id) == null) {
            throw new Refusal(NOT_FOUND, "评论不存在");
        }
        if (!praises.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(uid)) {
            throw new Refusal(BAD_REQUEST, "您已点赞哦");
        }
        return null;
    }
}
