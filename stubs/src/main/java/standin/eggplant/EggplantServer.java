// Stand-in for eggplant's own server, which can't be had: a small HTTP server over the data file
// data.json beside it (users, comics in categories, chapters with their page images, follows,
// comments; posts with pictures and topics, their comments and replies, likes, report reasons).
// The app reaches it through the JVM's proxy setting, so it routes on the path of the absolute
// request URI. Answers are {"code":0,"data":...} or {"code":N,"msg":...}, computed from the data and
// what users do (sign-in, follows, praise of comments, comments, replies, likes, reports,
// deletions): categories with filters, search and hot comics too. The billing part answers unpaid:
// no purchase is ever recorded, so paid chapters and posts stay locked.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class EggplantServer {
    static final int NOT_SIGNED_IN = 401;
    static final int NOT_BOUGHT = 402;
    static final int NOT_FOUND = 404;
    static final int BAD_REQUEST = 400;
    /** Rows a page of a list holds. */
    static final int PAGE_SIZE = 10;
    /** The kinds of my comments: on comic chapters, on posts. */
    static final int TYPE_COMIC = 11;
    static final int TYPE_ARTICLE = 12;
    /** Comics a page of search results holds. */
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
    /** Posts reported: who, which post, for which reason. */
    private final List<Map<String, Object>> reports = new ArrayList<>();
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
        routes.put("/article/detail", r -> article(article(r), r));
        routes.put("/article/comments", this::articleComments);
        routes.put("/article/list", this::articleList);
        routes.put("/article/comment", this::addComment);
        routes.put("/like/toggle", this::toggleLike);
        routes.put("/comment/replies", this::replies);
        routes.put("/comment/reply", this::addReply);
        routes.put("/comment/mine", this::myComments);
        routes.put("/comment/delete", this::deleteComment);
        routes.put("/report/reasons", r -> data.getAsJsonArray("reportReasons"));
        routes.put("/article/report", this::report);
        routes.put("/article/price", this::price);
        routes.put("/pay/buy", this::buy);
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
                    send(exchange, 206, "image/png", Arrays.copyOfRange(body, from, to + 1));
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
                .sorted(mostRead())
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

    // ---- posts

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    static {
        TIME.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    private static String time(JsonObject item, String key) {
        return TIME.format(new Date(item.get(key).getAsLong() * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** The rows of the page asked for (from 1), size a page. */
    private static <T> List<T> page(List<T> rows, Request r, int size) throws Refusal {
        int from = (r.integer("page") - 1) * size;
        return from < 0 || from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int nextId(JsonArray array) {
        int max = 0;
        for (JsonElement e : array) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private JsonObject article(Request r) throws Refusal {
        JsonObject article = find("articles", "id", r.integer("article_id"));
        if (article == null) {
            throw new Refusal(NOT_FOUND, "帖子不存在");
        }
        return article;
    }

    private JsonObject user(long uid) {
        return find("users", "uid", uid);
    }

    private static JsonArray likes(JsonObject item) {
        return item.getAsJsonArray("likes");
    }

    private static int likeStatus(JsonObject item, Request r) {
        return r.user != null && likes(item).contains(r.user.get("uid")) ? 1 : 0;
    }

    private List<JsonObject> repliesOf(int commentId) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject reply : list(data.getAsJsonArray("replies"))) {
            if (reply.get("commentId").getAsInt() == commentId) {
                replies.add(reply);
            }
        }
        return replies;
    }

    private List<JsonObject> commentsOf(int articleId) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : list(data.getAsJsonArray("articleComments"))) {
            if (comment.get("articleId").getAsInt() == articleId) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * A post (CircleMsgEntity). A paid post is to be bought (status 1) and, as no purchase is ever
     * recorded, keeps its pictures back; a free one has status 0.
     */
    private Map<String, Object> article(JsonObject article, Request r) {
        JsonObject author = user(article.get("uid").getAsLong());
        boolean paid = article.get("price").getAsInt() > 0;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("articleId", article.get("id").getAsInt());
        answer.put("uid", author.get("uid").getAsLong());
        answer.put("nickname", author.get("nickname").getAsString());
        answer.put("userface", r.image(author.get("thumb").getAsString()));
        answer.put("text", article.get("text").getAsString());
        if (!paid && article.has("img")) {
            List<String> img = new ArrayList<>();
            article.getAsJsonArray("img").forEach(p -> img.add(r.image(p.getAsString())));
            answer.put("img", img);
        }
        List<Object> topics = new ArrayList<>();
        for (JsonElement id : article.getAsJsonArray("topics")) {
            topics.add(find("topics", "id", id.getAsInt()));
        }
        answer.put("topics", topics);
        answer.put("commemtNum", commentsOf(article.get("id").getAsInt()).size());
        answer.put("likenum", likes(article).size());
        answer.put("likeStatus", likeStatus(article, r));
        answer.put("status", paid ? 1 : 0);
        answer.put("buySum", article.has("buySum") ? article.get("buySum").getAsInt() : 0);
        return answer;
    }

    /** A post's comment (CommentBean), with its replies. */
    private Map<String, Object> comment(JsonObject comment, Request r) {
        JsonObject author = user(comment.get("uid").getAsLong());
        List<JsonObject> replies = repliesOf(comment.get("id").getAsInt());
        List<Map<String, Object>> replyList = new ArrayList<>();
        for (JsonObject reply : replies) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("username", user(reply.get("fromUid").getAsLong()).get("nickname").getAsString());
            item.put("content", reply.get("content").getAsString());
            replyList.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("commetId", comment.get("id").getAsInt());
        answer.put("articleId", comment.get("articleId").getAsInt());
        answer.put("uid", author.get("uid").getAsString());
        answer.put("nickname", author.get("nickname").getAsString());
        answer.put("userface", r.image(author.get("thumb").getAsString()));
        answer.put("text", comment.get("text").getAsString());
        answer.put("creattime", time(comment, "createTime"));
        answer.put("likenum", likes(comment).size());
        answer.put("likeStatus", likeStatus(comment, r));
        answer.put("reply_num", replies.size());
        answer.put("reply_list", replyList);
        return answer;
    }

    /** article_id, page: the post's comments, the newest first. */
    private Object articleComments(Request r) throws Refusal {
        List<JsonObject> comments = commentsOf(article(r).get("id").getAsInt());
        comments.sort(Comparator.comparingLong((JsonObject c) -> c.get("createTime").getAsLong()).reversed());
        List<Map<String, Object>> answer = new ArrayList<>();
        for (JsonObject comment : page(comments, r, PAGE_SIZE)) {
            answer.add(comment(comment, r));
        }
        return answer;
    }

    /** uid, topic_id (0: any), page: posts, the newest first. */
    private Object articleList(Request r) throws Refusal {
        long uid = Long.parseLong(r.text("uid"));
        int topicId = r.integer("topic_id");
        List<JsonObject> articles = new ArrayList<>();
        for (JsonObject article : list(data.getAsJsonArray("articles"))) {
            if ((uid == 0 || article.get("uid").getAsLong() == uid)
                    && (topicId == 0 || article.getAsJsonArray("topics").contains(new JsonPrimitive(topicId)))) {
                articles.add(article);
            }
        }
        articles.sort(Comparator.comparingLong((JsonObject a) -> a.get("createTime").getAsLong()).reversed());
        List<Map<String, Object>> answer = new ArrayList<>();
        for (JsonObject article : page(articles, r, PAGE_SIZE)) {
            answer.add(article(article, r));
        }
        return answer;
    }

    /** article_id, text: the signed-in user comments on the post. */
    private Object addComment(Request r) throws Refusal {
        JsonObject user = r.signedIn();
        JsonObject article = article(r);
        String text = r.text("text").trim();
        if (text.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "评论内容不能为空");
        }
        JsonArray comments = data.getAsJsonArray("articleComments");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId(comments));
        comment.add("articleId", article.get("id"));
        comment.add("uid", user.get("uid"));
        comment.addProperty("text", text);
        comment.addProperty("createTime", now());
        comment.add("likes", new JsonArray());
        comments.add(comment);
        return null;
    }

    /** type (article, comment or reply), id: likes it for the signed-in user, or takes the like back. */
    private Object toggleLike(Request r) throws Refusal {
        JsonObject user = r.signedIn();
        String list = r.text("type").equals("article") ? "articles" : r.text("type").equals("comment") ? "articleComments" : "replies";
        JsonObject item = find(list, "id", r.integer("id"));
        if (item == null) {
            throw new Refusal(NOT_FOUND, "内容不存在");
        }
        if (!likes(item).remove(user.get("uid"))) {
            likes(item).add(user.get("uid"));
        }
        return null;
    }

    /** comment_id, page: the comment's replies, the oldest first (CommentDetailEntity). */
    private Object replies(Request r) throws Refusal {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (JsonObject reply : page(repliesOf(r.integer("comment_id")), r, PAGE_SIZE)) {
            JsonObject from = user(reply.get("fromUid").getAsLong());
            List<Map<String, Object>> to = new ArrayList<>();
            if (reply.get("replyTo").getAsInt() != 0) {
                JsonObject toUser = user(reply.get("toUid").getAsLong());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("uid", toUser.get("uid").getAsLong());
                item.put("username", toUser.get("nickname").getAsString());
                to.add(item);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", reply.get("id").getAsInt());
            item.put("fromUid", from.get("uid").getAsLong());
            item.put("username", from.get("nickname").getAsString());
            item.put("userface", r.image(from.get("thumb").getAsString()));
            item.put("content", reply.get("content").getAsString());
            item.put("createTime", time(reply, "createTime"));
            item.put("likenum", likes(reply).size());
            item.put("likeStatus", likeStatus(reply, r));
            item.put("toUserinfo", to);
            answer.add(item);
        }
        return answer;
    }

    /** comment_id, to_uid, content, and reply_id when it answers a reply: the signed-in user replies. */
    private Object addReply(Request r) throws Refusal {
        JsonObject user = r.signedIn();
        JsonObject comment = find("articleComments", "id", r.integer("comment_id"));
        JsonObject to = user(r.integer("to_uid"));
        int replyTo = r.params.containsKey("reply_id") ? r.integer("reply_id") : 0;
        if (comment == null || to == null || (replyTo != 0 && find("replies", "id", replyTo) == null)) {
            throw new Refusal(NOT_FOUND, "评论不存在");
        }
        String content = r.text("content").trim();
        if (content.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "回复内容不能为空");
        }
        JsonArray replies = data.getAsJsonArray("replies");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", nextId(replies));
        reply.add("commentId", comment.get("id"));
        reply.add("fromUid", user.get("uid"));
        reply.add("toUid", to.get("uid"));
        reply.addProperty("replyTo", replyTo);
        reply.addProperty("content", content);
        reply.addProperty("createTime", now());
        reply.add("likes", new JsonArray());
        replies.add(reply);
        return null;
    }

    /** The comments of the signed-in user on comic chapters (type 11) or on posts (type 12). */
    private List<JsonObject> mine(Request r) throws Refusal {
        long uid = r.signedIn().get("uid").getAsLong();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject comment : list(data.getAsJsonArray(r.integer("type") == TYPE_COMIC ? "comments" : "articleComments"))) {
            if (comment.get("uid").getAsLong() == uid) {
                mine.add(comment);
            }
        }
        return mine;
    }

    /** type, page: my comments, the newest first (CommentBean). */
    private Object myComments(Request r) throws Refusal {
        boolean comic = r.integer("type") == TYPE_COMIC;
        List<JsonObject> mine = mine(r);
        mine.sort(Comparator.comparingLong((JsonObject c) -> c.get(comic ? "createDate" : "createTime").getAsLong()).reversed());
        List<Map<String, Object>> answer = new ArrayList<>();
        for (JsonObject comment : page(mine, r, PAGE_SIZE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            if (comic) {
                item.put("id", comment.get("id").getAsInt());
                item.put("work_id", comment.get("workId").getAsInt());
                item.put("chapter_id", comment.get("chapterId").getAsInt());
                item.put("text", comment.get("content").getAsString());
                item.put("creattime", time(comment, "createDate"));
            } else {
                item.put("commetId", comment.get("id").getAsInt());
                item.put("articleId", comment.get("articleId").getAsInt());
                item.put("text", comment.get("text").getAsString());
                item.put("creattime", time(comment, "createTime"));
            }
            answer.add(item);
        }
        return answer;
    }

    /** type, id: deletes one of my comments; a post's comment takes its replies with it. */
    private Object deleteComment(Request r) throws Refusal {
        int id = r.integer("id");
        for (JsonObject comment : mine(r)) {
            if (comment.get("id").getAsInt() == id) {
                boolean comic = r.integer("type") == TYPE_COMIC;
                data.getAsJsonArray(comic ? "comments" : "articleComments").remove(comment);
                if (!comic) {
                    repliesOf(id).forEach(reply -> data.getAsJsonArray("replies").remove(reply));
                }
                return null;
            }
        }
        throw new Refusal(NOT_FOUND, "评论不存在");
    }

    /** article_id, report_id: the signed-in user reports the post for that reason. */
    private Object report(Request r) throws Refusal {
        JsonObject user = r.signedIn();
        JsonObject article = article(r);
        if (find("reportReasons", "id", r.integer("report_id")) == null) {
            throw new Refusal(NOT_FOUND, "举报原因不存在");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("uid", user.get("uid").getAsLong());
        report.put("articleId", article.get("id").getAsInt());
        report.put("reportId", r.integer("report_id"));
        reports.add(report);
        return null;
    }

    /** article_id: a paid post's price (PriceBean, its id the post's). */
    private Object price(Request r) throws Refusal {
        JsonObject article = article(r);
        if (article.get("price").getAsInt() == 0) {
            throw new Refusal(BAD_REQUEST, "免费帖子无需购买");
        }
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("id", article.get("id").getAsInt());
        price.put("price", article.get("price").getAsInt());
        price.put("vipPrice", article.get("vipPrice").getAsInt());
        return price;
    }

    /** price_id: the billing stand-in answers every purchase unpaid. */
    private Object buy(Request r) throws Refusal {
        r.signedIn();
        r.integer("price_id");
        throw new Refusal(NOT_BOUGHT, "支付未完成，购买失败");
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
        return new ArrayList<>(page(search(r), r, SEARCH_PAGE));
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
            JsonObject author = user(comment.get("uid").getAsLong());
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
