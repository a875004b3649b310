// Stand-in for the app's API server (config/ApiUrls, config/WebUrls), which can't be had: test-scope code.
package com.quaberio.yujian.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's API server (which can't be had): serves the ApiUrls/WebUrls endpoints
 * the app calls, on 127.0.0.1:18080, from the data set in stubdata.json, computing each answer
 * from the request. API answers are the envelope {code, msg, data}: code 200, or 500 with a
 * message on a bad request. Request params are the x-token header (decrypted with the app's
 * CryptoUtils scheme, key ""), the query string and the form body. A request without access_key
 * is the one user's device login. Requests are handled one at a time on one thread, so
 * purchases and orders change the in-memory data without locks.
 * <p>
 * It also serves the typeface packages of the fixed font host (fonts.example) on 127.0.0.1:80,
 * with the font file beside it, and the same answers over https on 127.0.0.1:443 for the fixed
 * host api.example (the version check, MallRepository.checkVersion), with the certificate in
 * stub-tls.p12 (CN and DNS name api.example). Both are skipped when their port can't be had. The
 * test JVM maps both hosts to 127.0.0.1 (src/test/hosts) and trusts the certificate
 * (src/test/truststore.p12).
 */
public class StubServer {
    public static final int PORT = 18080;
    static final int FONT_PORT = 80;
    public static final int TLS_PORT = 443;
    /**
     * One password opens both the PKCS12 store and the private key inside it; startTls passes it
     * to load and to the key manager.
     */
    private static final char[] TLS_PASSWORD = "stubpass".toCharArray();
    /**
     * Items per page of every paged answer (see page); e.g. page 2 of 12 items holds items 6 to
     * 10.
     */
    static final int PAGE_SIZE = 5;

    private static final Gson GSON = new Gson();
    /**
     * Non-null only after the main port was bound; while it is null, start re-reads the data and
     * tries to bind again.
     */
    private static HttpServer server;
    /**
     * The whole data set, parsed by start and changed in place by purchases, orders, registrations
     * and reports; /stub/ shows parts of it.
     */
    private static JsonObject data;
    /** "http://host:port" of the request being handled, for cover and content addresses. */
    private static String base;
    /**
     * Counter appended to order ids, so two orders made in the same millisecond still get
     * different ids.
     */
    private static int orderCount;

    /**
     * Lets the server run on its own, outside the tests; it prints the main address even when
     * start returned early because the port was taken.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub API server on http://127.0.0.1:" + PORT);
    }

    /**
     * Starts the server once per JVM; later calls do nothing. Each Robolectric sandbox loads this
     * class anew, so a port already bound means another sandbox's server is serving.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // The data set is a classpath resource beside this class; it is parsed before binding, so
        // a sandbox that loses the bind still parses a copy it never serves.
        data = new JsonParser().parse(new InputStreamReader(
                StubServer.class.getResourceAsStream("stubdata.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            // Backlog 0 leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException e) {
            // The port belongs to another sandbox's server, so this one serves nothing at all, not
            // even the font or https hosts.
            return;
        }
        // One single-thread executor is shared by all three servers, so handle never runs twice at
        // once; the static base field and the unlocked edits of data rely on that.
        Executor one = Executors.newSingleThreadExecutor();
        server.createContext("/", StubServer::handle);
        server.setExecutor(one);
        server.start();
        try {
            // The fixed font host the reader names (fonts.example, mapped to this machine) on the
            // port its address implies; binding port 80 needs root.
            HttpServer fonts = HttpServer.create(new InetSocketAddress("127.0.0.1", FONT_PORT), 0);
            fonts.createContext("/", StubServer::handle);
            fonts.setExecutor(one);
            fonts.start();
        } catch (java.io.IOException e) {
            System.err.println("Stub font host not served on port " + FONT_PORT + ": " + e);
        }
        // Runs after the plain server has started and server is set, so any exception from
        // startTls other than a refused bind reaches the caller while the http servers keep
        // serving, and later start calls return early.
        startTls(one);
    }

    /**
     * The https twin of the server; skipped when port 443 is taken or not allowed. It uses the
     * JDK's TLS by name, as a Robolectric sandbox puts Conscrypt first among the providers.
     */
    private static void startTls(Executor executor) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("stub-tls.p12")) {
            keys.load(in, TLS_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, TLS_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        // Null trust managers and a null SecureRandom select the provider's defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https;
        try {
            // 443 is a privileged port like 80; a refused or taken port raises a SocketException
            // (BindException is one), so only the https twin is skipped.
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
        } catch (SocketException e) {
            System.err.println("Stub server: no https on port " + TLS_PORT + ": " + e.getMessage());
            return;
        }
        // The configurator must be set before start, or the server cannot set up TLS for a
        // connection.
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", StubServer::handle);
        https.setExecutor(executor);
        https.start();
    }

    /**
     * Routes every request of all three servers by path prefix; unknown /v1/ paths and unmatched
     * pages get 404 with the text "not found". Any exception not caught inside is printed and the
     * exchange closed without a response.
     */
    private static void handle(HttpExchange ex) {
        try {
            // base is rebuilt from the Host header for each request, so addresses in answers point
            // back at whichever host, port and scheme the app used.
            base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/v1/")) {
                JsonElement answer;
                try {
                    // A bad x-token raises IllegalArgumentException inside this try, so it becomes
                    // a code 500 envelope rather than a dropped connection.
                    Map<String, String> p = params(ex);
                    // legacy is asked first: /v1/user/buy with product_id gets the older encrypted
                    // envelope, and without product_id it falls through to api.
                    answer = legacy(path, p);
                    if (answer == null) {
                        JsonElement result = api(path, p);
                        // api gives null for an unknown path, which leaves answer null and yields
                        // 404.
                        answer = result == null ? null : obj("code", 200, "msg", "ok", "data", result);
                    }
                } catch (IllegalArgumentException e) {
                    // Only IllegalArgumentException from params, legacy or api becomes a code 500
                    // message, and that answer is still sent with HTTP status 200.
                    answer = obj("code", 500, "msg", e.getMessage());
                }
                send(ex, answer == null ? 404 : 200, "application/json", answer == null ? "not found" : answer.toString());
            } else if (path.startsWith("/content/")) {
                // Chapter text at the address the pay check gives: /content/<book_id>/<chapter_id>.txt
                String[] ids = path.substring("/content/".length()).replace(".txt", "").split("/");
                JsonObject book = book(ids[0]);
                // The chapter part must be all digits before parseInt, so /content/7/x.txt gives
                // 404 rather than an exception.
                JsonObject chapter = book == null || ids.length < 2 || !ids[1].matches("\\d+") ? null : chapter(book, Integer.parseInt(ids[1]));
                send(ex, chapter == null ? 404 : 200, "text/plain", chapter == null ? "not found" : str(chapter, "text"));
            } else if (path.matches("/app/ydzt\\d+\\.apk")) {
                // A typeface package of FontDownloader: the font file itself, stored under its font name.
                send(ex, 200, "application/octet-stream", StubServer.class.getResourceAsStream("font.ttf").readAllBytes());
            } else if (path.startsWith("/stub/")) {
                // What the server holds under a data key (reports, purchases, user), for tests to check.
                JsonElement held = data.get(path.substring("/stub/".length()));
                send(ex, held == null ? 404 : 200, "application/json", held == null ? "not found" : held.toString());
            } else if (path.startsWith("/cover/")) {
                // Any path under /cover/ gets an image, even for ids that don't exist; only the
                // path text picks its colour.
                send(ex, 200, "image/png", cover(path));
            } else if (path.equals("/version")) {
                // MallRepository.checkVersion: {status: 1, lastversion: bean.CheckVersion as JSON text},
                // the data set's latest release, whose APK this server holds (see /apk/).
                JsonObject release = data.getAsJsonObject("release").deepCopy();
                release.addProperty("downloadUrl", base + "/apk");
                // lastversion is a string holding JSON text ({"hd": release}), not a nested
                // object, so the app has to parse it a second time.
                send(ex, 200, "application/json", obj("status", 1, "lastversion", obj("hd", release).toString()).toString());
            } else if (path.matches("/apk/[^/]+/changreader\\.apk")) {
                // The update package at Version.getDownloadUrl(): downloadUrl/<channel>/changreader.apk.
                JsonObject release = data.getAsJsonObject("release");
                // Splitting "/apk/c1/changreader.apk" gives ["", "apk", "c1", "changreader.apk"],
                // so index 2 is the channel; the body is a short text naming version, build and
                // channel.
                send(ex, 200, "application/vnd.android.package-archive", ("update " + str(release, "version") + " build "
                        + num(release, "build") + " channel " + path.split("/")[2]).getBytes(StandardCharsets.UTF_8));
            } else {
                // Anything else is tried as a web page; params are read so a search keyword or the
                // bookId and chapterId of an order page reach page.
                String html = page(path, params(ex));
                send(ex, html == null ? 404 : 200, "text/html", html == null ? "not found" : html);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    // ---- API endpoints (ApiUrls) ----

    private static JsonElement api(String path, Map<String, String> p) throws Exception {
        // The user is looked up for every path, even ones that don't need it; null means an
        // access_key was given that matches no one.
        JsonObject user = user(p);
        switch (path) {
            case "/v1/book/catgory": {
                // With id: its sub-categories; otherwise the top categories of gender "type".
                String id = p.get("id");
                // Needs id or type, and a given id must name a category; && binds tighter than ||.
                // E.g. empty id with type 1 lists the top categories of gender 1, while id 5 lists
                // those whose parent_id is 5.
                if (empty(id) && empty(p.get("type")) || !empty(id) && cat(id) == null) {
                    throw new IllegalArgumentException(empty(id) ? "缺少参数type或id" : "分类不存在");
                }
                JsonArray out = new JsonArray();
                for (JsonObject c : list("categories")) {
                    // Top categories are the ones with parent_id "0".
                    if (empty(id) ? str(c, "parent_id").equals("0") && num(c, "gender") == intParam(p, "type")
                            : str(c, "parent_id").equals(id)) {
                        out.add(obj("id", str(c, "id"), "title", str(c, "title"), "sub_title", str(c, "sub_title"),
                                "num", "" + booksIn(str(c, "id")).size(), "cover_img", base + "/cover/cat" + str(c, "id") + ".png"));
                    }
                }
                return out;
            }
            case "/v1/book/catgory/list": {
                // type: 0 all, 1 finished, 2 ongoing; sort: 0 by readers, 1 by update time.
                int status = intParam(p, "type");
                List<JsonObject> books = new ArrayList<>();
                for (JsonObject b : booksIn(need(p, "catgory_id"))) {
                    // Status 1 keeps finished books; 2, or any other non-zero value, keeps ongoing
                    // ones, since the test only asks whether status is 1 exactly when is_over is
                    // 1.
                    if (status == 0 || (status == 1) == (num(b, "is_over") == 1)) {
                        books.add(b);
                    }
                }
                // Sorting before paging keeps the pages consistent with each other: page 2 holds
                // the 6th to 10th books of the sorted list.
                sort(books, intParam(p, "sort") == 1 ? "update_time" : "read_num");
                return books(page(books, intParam(p, "page")));
            }
            case "/v1/book/detail":
                // Detail uses the same bookJson shape as the lists.
                return bookJson(needBook(p));
            case "/v1/book/bookstores": {
                // type: -1 featured, 0 male, 1 female. A link banner's content is a page of this server.
                int channel = intParam(p, "type");
                JsonArray banners = new JsonArray();
                for (JsonObject b : list("banners")) {
                    if (num(b, "channel") == channel) {
                        banners.add(obj("type", str(b, "type"),
                                "content", (str(b, "type").equals("link") ? base : "") + str(b, "content"),
                                "image", base + "/cover/banner" + channel + "_" + banners.size() + ".png"));
                    }
                }
                JsonArray menu = new JsonArray();
                for (JsonObject m : list("menu")) {
                    // Menu entries are the same for every channel; the image index is their
                    // position in the list.
                    menu.add(obj("title", str(m, "title"), "image_link", base + "/cover/menu" + menu.size() + ".png"));
                }
                JsonArray sections = new JsonArray();
                for (JsonObject s : list("sections")) {
                    if (num(s, "channel") == channel) {
                        List<JsonObject> books = sectionList(s);
                        sections.add(obj("id", str(s, "id"), "title", str(s, "title"), "type", num(s, "type"),
                                "books", books(num(s, "type") == 4 ? page(books, 1) : books)));
                    }
                }
                return obj("banner", banners, "menu", menu, "sections", sections);
            }
            case "/v1/book/bookstores/list": {
                // The list section (type 4) shows its first page; load-more asks page 1, 2, ... for the rest.
                int page = intParam(p, "page");
                List<JsonObject> books = new ArrayList<>();
                for (JsonObject s : list("sections")) {
                    // If several sections of the channel have type 4, the last one wins.
                    if (num(s, "channel") == intParam(p, "type") && num(s, "type") == 4) {
                        books = sectionList(s);
                    }
                }
                // page + 1: the store page already showed the first slice, so load-more's page 1
                // is the second slice (items 6 to 10). A negative page reaches page as 0 and
                // fails.
                return obj("pagine", obj("page", page, "pageSize", PAGE_SIZE), "list", books(page(books, page + 1)));
            }
            case "/v1/book/bookstores/info": {
                // moduleID is a section id, compared as text with the sections' id.
                JsonObject section = find("sections", need(p, "moduleID"));
                if (section == null) {
                    throw new IllegalArgumentException("栏目不存在");
                }
                // Unlike bookstores/list, pages here start at 1 with the first slice.
                return books(page(sectionList(section), intParam(p, "page")));
            }
            case "/v1/book/chapter": {
                JsonObject book = needBook(p);
                JsonArray infos = new JsonArray();
                for (JsonObject c : chapters(book)) {
                    // Chapter ids are positions, so the id is the running count (1, 2, ...); words
                    // is the character count of the chapter text.
                    infos.add(obj("id", infos.size() + 1, "title", str(c, "title"), "words", str(c, "text").length(),
                            "price", num(c, "price"), "is_pay", num(c, "is_pay")));
                }
                return obj("book_id", str(book, "id"), "chapterinfo", infos);
            }
            case "/v1/book/chapter/info": {
                // Pay check: status 0 = readable, res its content address; 1 = no such chapter; 2 = must
                // be bought first. With auto_buy=1 a paid chapter is bought here when the gold suffices.
                JsonObject book = needBook(p);
                int chapId = intParam(p, "chapter_id");
                JsonObject chapter = chapter(book, chapId);
                if (chapter == null) {
                    return obj("status", 1, "msg", "章节不存在", "book_id", str(book, "id"), "chapter_id", chapId);
                }
                // Free chapters are readable by anyone; paid ones need a known user who is VIP or
                // has already bought this chapter id.
                boolean readable = num(chapter, "is_pay") == 0
                        || user != null && (num(user, "isOpenVip") == 1 || owned(str(book, "id")).contains(chapId));
                // Auto-buy pays the single chapter at full price, with no discount; e.g. gold 30
                // and price 10 leave 20.
                if (!readable && user != null && "1".equals(p.get("auto_buy")) && num(user, "gold_num") >= num(chapter, "price")) {
                    buy(user, book, List.of(chapId), num(chapter, "price"));
                    readable = true;
                }
                // The status 1 case returned above, so only 0 or 2 remain; msg asks an unknown
                // user to log in and a known one to buy.
                return obj("status", readable ? 0 : 2,
                        "res", readable ? base + "/content/" + str(book, "id") + "/" + chapId + ".txt" : "",
                        "msg", readable ? "" : user == null ? "请先登录" : "本章需购买后阅读",
                        "book_id", str(book, "id"), "chapter_id", chapId, "is_vip", num(chapter, "is_pay"),
                        "charge_type", "chapter", "charge_desc", "按章购买，每章" + num(chapter, "price") + "阅读币",
                        "price", num(chapter, "price"));
            }
            case "/v1/buy/computed":
            case "/v1/buy/content": {
                // Prices the paid, not yet owned chapters among chapter_ids; /content also buys them.
                JsonObject book = needBook(p);
                // A bad access_key leaves user null, so nothing counts as owned and every paid
                // chapter is priced; /content then fails at needUser.
                List<Integer> ids = toBuy(book, need(p, "chapter_ids"), user);
                int oriPrice = 0;
                for (int id : ids) {
                    oriPrice += num(chapter(book, id), "price");
                }
                // Discount in tenths by count: 100 or more chapters 7, 50 or more 8, 10 or more 9,
                // otherwise 10 (none). E.g. 12 chapters at 10 each: ori 120, discount 9, price
                // 120*9/10 = 108, with integer division rounding down.
                int discount = ids.size() >= 100 ? 7 : ids.size() >= 50 ? 8 : ids.size() >= 10 ? 9 : 10;
                int price = oriPrice * discount / 10;
                if (path.equals("/v1/buy/computed")) {
                    return obj("count", ids.size(), "ori_price", oriPrice, "discount", discount, "price", price);
                }
                // The user is checked only after pricing, so computed answers anyone.
                needUser(user);
                // Nothing left to buy, or gold below the discounted price, gives a 500 with the
                // message and buys nothing.
                if (ids.isEmpty() || num(user, "gold_num") < price) {
                    throw new IllegalArgumentException(ids.isEmpty() ? "所选章节无需购买" : "余额不足，请先充值");
                }
                buy(user, book, ids, price);
                // balance is read after buy has lowered gold_num.
                return obj("price", price, "balance", num(user, "gold_num"));
            }
            case "/v1/user/buy": {
                // business 1 = recharge product, 2 = VIP product; type "wechat" or an Alipay order string.
                JsonObject order = order(needUser(user), need(p, "productId"), intParam(p, "business"));
                if (need(p, "type").equals("wechat")) {
                    // prepayid reuses the order id, so both payment answers name the same recorded
                    // order.
                    JsonObject wx = obj("appid", "stub-appid", "partnerid", "stub-partner", "prepayid", str(order, "orderId"),
                            "package", "Sign=WXPay", "noncestr", Long.toHexString(System.nanoTime()), "timestamp", now());
                    // sign is the MD5 hex of the object's JSON text before sign is added; that
                    // text follows insertion order.
                    wx.addProperty("sign", md5(wx.toString()));
                    return wx;
                }
                // Any other type gets one JSON string of query-style pairs, e.g.
                // out_trade_no=SO...&subject=...&total_amount=6; the values are not URL-encoded.
                return GSON.toJsonTree("out_trade_no=" + str(order, "orderId") + "&subject=" + str(order, "name")
                        + "&total_amount=" + str(order, "amount"));
            }
            case "/v1/book/checkupdate": {
                // data "id:chapterCount,...": the books that now have more chapters.
                JsonArray out = new JsonArray();
                // E.g. "7:10,8:3" lists book 7 if it now has more than 10 chapters.
                for (String pair : need(p, "data").split(",")) {
                    String[] kv = pair.split(":");
                    JsonObject book = kv.length == 2 ? book(kv[0]) : null;
                    // A count that isn't all digits always lists the book; a pair without exactly
                    // one colon, or with an unknown id, is skipped.
                    if (book != null && (!kv[1].matches("\\d+") || chapters(book).size() > Integer.parseInt(kv[1]))) {
                        // mChaptNum is the current chapter count, sent as a string.
                        out.add(obj("mBookId", kv[0], "mChaptNum", "" + chapters(book).size()));
                    }
                }
                return out;
            }
            case "/v1/consume/record":
            case "/v1/recharge/record": {
                needUser(user);
                List<JsonObject> records = list(path.contains("consume") ? "consume_records" : "recharge_records");
                // Newest first, comparing time as text; that orders correctly for numbers of equal
                // length, such as the seconds strings now writes.
                records.sort(Comparator.comparing((JsonObject r) -> str(r, "time")).reversed());
                // Records go back raw through Gson, with whatever keys they were stored under.
                return obj("list", GSON.toJsonTree(page(records, intParam(p, "page"))));
            }
            case "/v1/contacts/init":
                return data.get("service");
            case "/v1/channel/register":
                return obj("channel", need(p, "channel"), "device_id", p.get("device_id"));
            case "/v1/finish/novel": {
                // Finished books of gender "type", grouped by top category.
                JsonArray out = new JsonArray();
                for (JsonObject c : list("categories")) {
                    // Only top categories of the gender; their finished books include those in
                    // sub-categories, and categories with none are left out.
                    if (str(c, "parent_id").equals("0") && num(c, "gender") == intParam(p, "type")) {
                        List<JsonObject> books = new ArrayList<>();
                        for (JsonObject b : booksIn(str(c, "id"))) {
                            if (num(b, "is_over") == 1) {
                                books.add(b);
                            }
                        }
                        if (!books.isEmpty()) {
                            out.add(obj("id", str(c, "id"), "title", str(c, "title"), "book", books(books)));
                        }
                    }
                }
                return out;
            }
            case "/v1/today/update": {
                // The latest two updates of gender "type", then the others.
                List<JsonObject> books = channelBooks(intParam(p, "type"));
                // Newest first by update_time; the first two books go under today and the rest
                // under recent, e.g. 5 books give 2 and 3, and with one book recent is empty.
                sort(books, "update_time");
                int split = Math.min(2, books.size());
                JsonArray out = new JsonArray();
                out.add(obj("id", "today", "title", "今日更新", "book", books(books.subList(0, split))));
                out.add(obj("id", "recent", "title", "最近更新", "book", books(books.subList(split, books.size()))));
                return out;
            }
            case "/v1/book/hot":
                return data.get("hotkeys");
            case "/v1/book/rank": {
                // Each rank in its own order; hot_num is the book's heat figure (its readers) on every rank.
                List<JsonObject> books = channelBooks(intParam(p, "type"));
                JsonArray out = new JsonArray();
                for (JsonObject r : list("ranks")) {
                    String key = str(r, "sort");
                    // The same list is re-sorted for each rank, so ranked and books line up by
                    // index when hot_num and rank are added below.
                    sort(books, key);
                    JsonArray ranked = books(books);
                    for (int i = 0; i < ranked.size(); i++) {
                        ranked.get(i).getAsJsonObject().addProperty("hot_num", str(books.get(i), "read_num"));
                        // rank is the 1-based position, as a string.
                        ranked.get(i).getAsJsonObject().addProperty("rank", "" + (i + 1));
                    }
                    // update_time is that of the rank's first book, or empty when the channel has
                    // no books.
                    out.add(obj("title", str(r, "title"), "info", str(r, "info"), "book", ranked,
                            "update_time", books.isEmpty() ? "" : str(books.get(0), "update_time")));
                }
                return out;
            }
            case "/v1/recharge/list":
                return data.get("recharge_products");
            case "/v1/vip/catgory":
                return data.get("vip_products");
            case "/v1/book/recommend": {
                JsonObject book = needBook(p);
                // Recommendations come from the book's gender, which gender takes from the
                // category or its top parent.
                List<JsonObject> books = channelBooks(gender(book));
                // remove finds the book by JsonObject equality, so the asked book is left out of
                // its own recommendations.
                books.remove(book);
                sort(books, "read_num");
                return books(books);
            }
            case "/v1/user/register": {
                // type "qq"/"weixin" with access_token, otherwise phone and verify.
                JsonObject u = data.getAsJsonObject("user");
                // type must be present; qq or weixin need only some access_token, whose value is
                // not compared with anything.
                if (need(p, "type").equals("qq") || p.get("type").equals("weixin")) {
                    need(p, "access_token");
                } else {
                    // Any other type is a phone login: verify must be present, though its value is
                    // not compared.
                    need(p, "verify");
                    // The phone is written into the held user, so later info answers carry it too.
                    u.addProperty("phone", need(p, "phone"));
                }
                // The login answer names the user's fields as the app's login parser reads them.
                JsonObject out = withAvatar(u);
                for (String[] k : new String[][]{{"nickname", "user_name"}, {"headimgurl", "header_url"}, {"phone", "bindPhone"}, {"gold_num", "balance"}}) {
                    // Renames keys in the copy, e.g. nickname becomes user_name and gold_num
                    // becomes balance; remove gives null for a missing key, which add stores as
                    // JSON null.
                    out.add(k[1], out.remove(k[0]));
                }
                return out;
            }
            case "/v1/user/info":
                return withAvatar(needUser(user));
            case "/v1/api/report": {
                // Reports are appended to the held data; missing params become JSON null, and
                // /stub/reports shows them.
                data.getAsJsonArray("reports").add(obj("bookid", p.get("bookid"), "type", p.get("type"),
                        "typeDesc", p.get("typeDesc"), "chapterId", p.get("chapterId"), "device_id", p.get("device_id")));
                return obj("count", data.getAsJsonArray("reports").size());
            }
            case "/v1/book/search":
            case "/v1/search/think": {
                // Books whose name, author, tags or category hold the keyword (think reads title and id).
                String keyword = need(p, "keyword");
                List<JsonObject> books = new ArrayList<>();
                for (JsonObject b : list("books")) {
                    // Case-sensitive substring match over name, author, tags and category title
                    // joined by spaces; an unknown category adds an empty title.
                    if ((str(b, "name") + " " + str(b, "author") + " " + str(b, "tags") + " "
                            + str(cat(str(b, "catgory_id")), "title")).contains(keyword)) {
                        books.add(b);
                    }
                }
                // Search and think get the same list.
                return books(books);
            }
            default:
                return null;
        }
    }

    /**
     * RechargeClient's older envelope {status: 0, msg, res: encrypted JSON}: the VIP goods list,
     * and a VIP order when /v1/user/buy is asked with product_id. Null for every other request.
     */
    private static JsonElement legacy(String path, Map<String, String> p) throws Exception {
        JsonElement res;
        if (path.equals("/v1/recharge/get_vip_product_list")) {
            JsonArray goods = new JsonArray();
            for (JsonObject v : list("vip_products")) {
                goods.add(obj("productId", str(v, "id"), "productName", vipName(v), "productDesc", vipName(v),
                        "amount", num(v, "original_money"), "yamount", num(v, "money"), "showLevel", "" + num(v, "is_recommend")));
            }
            res = goods;
        } else if (path.equals("/v1/user/buy") && p.containsKey("product_id")) {
            // business is fixed at 2, so product_id names a VIP product; an unknown key fails
            // before any order is made.
            JsonObject order = order(needUser(user(p)), p.get("product_id"), 2);
            // amount here is a number, unlike the string amount in api's order.
            res = obj("orderId", str(order, "orderId"), "productId", p.get("product_id"), "amount", num(order, "amount"));
        } else {
            return null;
        }
        // res is the JSON text encrypted with the CryptoUtils scheme, so the app decrypts it
        // before parsing.
        return obj("status", 0, "msg", "ok", "res", encrypt(res.toString(), ""));
    }

    // ---- web pages (WebUrls) ----

    private static String page(String path, Map<String, String> p) {
        // Pages always show the one held user; the x-token and access_key are not consulted here.
        JsonObject u = data.getAsJsonObject("user");
        List<String> lines = new ArrayList<>();
        String title;
        if (path.equals("/bookstore/index.html") || path.equals("/bookstore/search.html")) {
            // Index and search share one page; the keyword is matched against name, author and
            // tags joined without spaces.
            String keyword = p.getOrDefault("keyword", "");
            title = keyword.isEmpty() ? "书城" : "搜索：" + keyword;
            for (JsonObject b : list("books")) {
                if ((str(b, "name") + str(b, "author") + str(b, "tags")).contains(keyword)) {
                    lines.add(str(b, "name") + " · " + str(b, "author") + " · " + str(b, "description"));
                }
            }
        } else if (path.equals("/bookstore/user.html") || path.equals("/account/balance")) {
            title = "我的账户";
            lines.add("用户：" + str(u, "nickname"));
            lines.add("余额：" + num(u, "gold_num") + "阅读币");
            lines.add(num(u, "isOpenVip") == 1 ? "VIP会员，到期：" + str(u, "vipExpireTime") : "未开通VIP");
        } else if (path.equals("/account/book/order")) {
            JsonObject book = book(p.get("bookId"));
            // String.valueOf turns a missing chapterId into "null", which fails the digit test
            // instead of throwing.
            JsonObject chapter = book == null || !String.valueOf(p.get("chapterId")).matches("\\d+") ? null
                    : chapter(book, Integer.parseInt(p.get("chapterId")));
            title = "购买章节";
            lines.add(chapter == null ? "章节不存在" : str(book, "name") + " " + str(chapter, "title") + "：" + num(chapter, "price") + "阅读币");
            lines.add("余额：" + num(u, "gold_num") + "阅读币");
        } else if (path.equals("/account/recharge/history")) {
            title = "充值记录";
            for (JsonObject r : list("recharge_records")) {
                // Status 1 shows as paid; orders made by /v1/user/buy are stored with status 0.
                lines.add(str(r, "good_name") + " " + str(r, "money") + "元 " + (num(r, "status") == 1 ? "已支付" : "待支付"));
            }
        } else if (path.equals("/account/vip/order")) {
            title = "开通VIP";
            for (JsonObject v : list("vip_products")) {
                lines.add(vipName(v) + "：" + str(v, "money") + "元（原价" + str(v, "original_money") + "元）");
            }
        } else if (path.equals("/account/yuebing/order")) {
            title = "充值阅读币";
            for (JsonObject r : list("recharge_products")) {
                lines.add(str(r, "money") + "元 = " + str(r, "gold_num") + "阅读币，赠送" + str(r, "give_gold"));
            }
        } else if (path.equals("/welfare")) {
            title = "福利中心";
            lines.add(num(u, "isOpenVip") == 1 ? "VIP会员每日可领取阅读币" : "开通VIP，每日领取阅读币");
        } else {
            return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        for (String line : lines) {
            html.append("<p>").append(escape(line)).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- data helpers ----

    private static List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /**
     * Linear search with ids compared as text; the first match wins, and null means none.
     */
    private static JsonObject find(String key, String id) {
        for (JsonObject o : list(key)) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject book(String id) {
        return find("books", id);
    }

    private static JsonObject cat(String id) {
        return find("categories", id);
    }

    private static JsonObject needBook(Map<String, String> p) {
        JsonObject book = book(need(p, "book_id"));
        if (book == null) {
            throw new IllegalArgumentException("书籍不存在");
        }
        return book;
    }

    /**
     * Fresh list over the book's chapter objects, in stored order.
     */
    private static List<JsonObject> chapters(JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Chapter ids are 1-based positions in the book's chapter list. */
    private static JsonObject chapter(JsonObject book, int id) {
        List<JsonObject> chapters = chapters(book);
        return id >= 1 && id <= chapters.size() ? chapters.get(id - 1) : null;
    }

    /**
     * Looks up only one level: a sub-category's gender is its parent's, and a top category's is
     * its own.
     */
    private static int gender(JsonObject book) {
        JsonObject c = cat(str(book, "catgory_id"));
        return num(str(c, "parent_id").equals("0") ? c : cat(str(c, "parent_id")), "gender");
    }

    /** Books of a gender (0 male, 1 female); -1 gives all. */
    private static List<JsonObject> channelBooks(int channel) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : list("books")) {
            if (channel == -1 || gender(b) == channel) {
                out.add(b);
            }
        }
        return out;
    }

    /** Books in a category or in one of its sub-categories. */
    private static List<JsonObject> booksIn(String catId) {
        // Only one level of nesting is followed, so a book two levels below catId is not counted.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : list("books")) {
            String id = str(b, "catgory_id");
            if (id.equals(catId) || str(cat(id), "parent_id").equals(catId)) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * Keeps the section's stored order, so sections that are not sorted elsewhere show in that
     * order.
     */
    private static List<JsonObject> sectionList(JsonObject section) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : section.getAsJsonArray("books")) {
            out.add(book(id.getAsString()));
        }
        return out;
    }

    /** Highest first; update_time compares as text, the other keys as numbers. */
    private static void sort(List<JsonObject> books, String key) {
        if (key.equals("update_time")) {
            books.sort(Comparator.comparing((JsonObject b) -> str(b, key)).reversed());
        } else {
            // Other keys must be numeric on every book; equal values keep their order, since
            // List.sort is stable.
            books.sort(Comparator.comparingDouble((JsonObject b) -> b.get(key).getAsDouble()).reversed());
        }
    }

    /** 1-based page of PAGE_SIZE items; past the end it is empty. */
    private static <T> List<T> page(List<T> items, int page) {
        if (page < 1) {
            throw new IllegalArgumentException("参数错误：page");
        }
        // from is clamped to the size, so a page past the end is empty, e.g. page 4 of 12 items:
        // from = min(15, 12) = 12. A copy is returned, not a view.
        int from = Math.min((page - 1) * PAGE_SIZE, items.size());
        return new ArrayList<>(items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
    }

    private static JsonArray books(List<JsonObject> books) {
        JsonArray out = new JsonArray();
        for (JsonObject b : books) {
            out.add(bookJson(b));
        }
        return out;
    }

    /**
     * One book under every key its readers use: bean.MallSectionBook, OverBook, RankBook (plus
     * hot_num and rank), RecommendBook, HotKey (title, id) and QRBookStoreProtocol's detail keys.
     */
    private static JsonObject bookJson(JsonObject b) {
        int words = 0;
        int price = 0;
        for (JsonObject c : chapters(b)) {
            // word_num counts the characters of all chapter texts; word_gold is the highest
            // chapter price, e.g. prices 0, 5 and 8 give "8".
            words += str(c, "text").length();
            price = Math.max(price, num(c, "price"));
        }
        String cover = base + "/cover/" + str(b, "id") + ".png";
        String category = str(cat(str(b, "catgory_id")), "title");
        // Several keys repeat one value (name, book_name, title) so each reader finds its own;
        // counts are strings except lastChapterId, read_num, recommend_num and is_over, which are
        // numbers.
        return obj("id", str(b, "id"), "name", str(b, "name"), "book_name", str(b, "name"), "title", str(b, "name"),
                "author", str(b, "author"), "description", str(b, "description"), "tags", str(b, "tags"),
                "catgory", category, "catgory_name", category, "image_link", cover, "cover", cover,
                "word_num", "" + words, "chapter_num", "" + chapters(b).size(), "lastChapterId", chapters(b).size(),
                "word_gold", "" + price, "score_num", str(b, "score_num"), "read_num", num(b, "read_num"),
                "recommend_num", num(b, "recommend_num"), "is_over", num(b, "is_over"),
                "publish_time", str(b, "publish_time"), "update_time", str(b, "update_time"));
    }

    /** The user the x-token's access_key names; an empty key is the one user's device login. */
    private static JsonObject user(Map<String, String> p) {
        JsonObject u = data.getAsJsonObject("user");
        String key = p.get("access_key");
        // A key that matches no one gives null, which needUser turns into the login-expired error.
        return empty(key) || key.equals(str(u, "access_key")) ? u : null;
    }

    private static JsonObject needUser(JsonObject user) {
        if (user == null) {
            throw new IllegalArgumentException("登录已失效，请重新登录");
        }
        return user;
    }

    /** The user as answered: headimgurl is the avatar this server draws for the user id. */
    private static JsonObject withAvatar(JsonObject user) {
        // Copied so the avatar address, which depends on the request's base, isn't written into
        // the held user.
        JsonObject out = user.deepCopy();
        out.addProperty("headimgurl", base + "/cover/head" + str(user, "userId") + ".png");
        return out;
    }

    /**
     * Chapter ids bought for the book, from purchases keyed by book id; a book never bought gives
     * an empty set.
     */
    private static Set<Integer> owned(String bookId) {
        Set<Integer> out = new LinkedHashSet<>();
        JsonArray ids = data.getAsJsonObject("purchases").getAsJsonArray(bookId);
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            out.add(id.getAsInt());
        }
        return out;
    }

    /** The paid, not yet owned chapters among "3,4,5," (ids that don't exist are left out). */
    private static List<Integer> toBuy(JsonObject book, String chapterIds, JsonObject user) {
        // LinkedHashSet drops repeats and keeps the asked order, e.g. "3,3,5," gives [3, 5] when
        // both are paid and unowned; split drops the trailing empty piece.
        Set<Integer> ids = new LinkedHashSet<>();
        // Without a user nothing counts as owned.
        Set<Integer> owned = user == null ? new LinkedHashSet<>() : owned(str(book, "id"));
        for (String id : chapterIds.split(",")) {
            JsonObject c = id.trim().matches("\\d+") ? chapter(book, Integer.parseInt(id.trim())) : null;
            if (c != null && num(c, "is_pay") == 1 && !owned.contains(Integer.parseInt(id.trim()))) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return new ArrayList<>(ids);
    }

    /** Spends the user's gold on the chapters and records the purchase. */
    private static void buy(JsonObject user, JsonObject book, List<Integer> ids, int price) {
        // No balance check here; both callers check the gold first, so gold_num stays at zero or
        // above.
        user.addProperty("gold_num", num(user, "gold_num") - price);
        JsonObject purchases = data.getAsJsonObject("purchases");
        // The book's purchase list is made on its first buy; ids are appended without a repeat
        // check, and both callers pass only chapters not yet owned.
        if (!purchases.has(str(book, "id"))) {
            purchases.add(str(book, "id"), new JsonArray());
        }
        String titles = "";
        for (int id : ids) {
            purchases.getAsJsonArray(str(book, "id")).add(id);
            titles += (titles.isEmpty() ? "" : "、") + str(chapter(book, id), "title");
        }
        // One consume record per purchase: type "3", the total price as book_gold and the chapter
        // titles joined with "、".
        data.getAsJsonArray("consume_records").add(obj("time", now(), "type", "3", "book_gold", "" + price,
                "book_name", str(book, "name"), "chapter", titles));
    }

    /** Records an unpaid order (status 0) of a recharge (business 1) or VIP (business 2) product. */
    private static JsonObject order(JsonObject user, String productId, int business) {
        // Any business other than 1 is treated as VIP.
        JsonObject product = find(business == 1 ? "recharge_products" : "vip_products", productId);
        if (product == null) {
            throw new IllegalArgumentException("商品不存在");
        }
        String name = business == 1 ? str(product, "gold_num") + "阅读币" : vipName(product);
        data.getAsJsonArray("recharge_records").add(obj("good_name", name, "money", str(product, "money"), "time", now(),
                "info", business == 1 ? "赠送" + str(product, "give_gold") + "阅读币" : "", "status", 0, "type", business));
        // The order id is "SO", then the milliseconds, then the counter; amount is the product's
        // money as text.
        return obj("orderId", "SO" + System.currentTimeMillis() + (++orderCount), "name", name, "amount", str(product, "money"));
    }

    /** A VIP product's vip_name is its months, as OpenVipAdapter shows it ("3" + "个月"). */
    private static String vipName(JsonObject product) {
        return str(product, "vip_name") + "个月VIP";
    }

    /** An object from key, value pairs; values other than JsonElement go through Gson. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys sit at even positions, each followed by its value; Gson turns null into JSON
            // null and numbers and strings into primitives.
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        // A missing object, a missing key or JSON null all give ""; numbers come back as their
        // text.
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Same tolerance as str, giving 0; the value must be an int or a string holding one.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String now() {
        // Seconds since the epoch, as a decimal string.
        return "" + System.currentTimeMillis() / 1000;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String need(Map<String, String> p, String key) {
        // A missing or empty param gives a 500 whose message names the key.
        if (empty(p.get(key))) {
            throw new IllegalArgumentException("缺少参数" + key);
        }
        return p.get(key);
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            // Surrounding spaces are allowed; anything else that isn't an int, e.g. "2a", becomes
            // an error naming the key.
            return Integer.parseInt(need(p, key).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数错误：" + key);
        }
    }

    // ---- protocol ----

    /** x-token (decrypted), then the query string, then the form body; later ones win. */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        String token = ex.getRequestHeaders().getFirst("x-token");
        if (!empty(token)) {
            try {
                // The decrypted token is itself form text, e.g. access_key=...; any failure to
                // decode, decrypt or parse it becomes the same invalid-token error.
                parseForm(decrypt(token, ""), p);
            } catch (Exception e) {
                throw new IllegalArgumentException("x-token无效");
            }
        }
        // getRawQuery keeps the escapes, so parseForm decodes each name and value once, after
        // splitting on & and =.
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The body is read in full whatever its type; only form-encoded bodies are then parsed.
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws Exception {
        for (String pair : empty(form) ? new String[0] : form.split("&")) {
            // The split limit of 2 keeps any further '=' in the value; a pair with no '=' maps to
            // "", and an empty name is dropped. URLDecoder also turns '+' into a space.
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    /** The app's CryptoUtils scheme: AES/ECB/PKCS5Padding keyed by MD5(key), in Base64. */
    static String encrypt(String text, String key) throws Exception {
        // The MD5 digest is 16 bytes, so the cipher is AES-128.
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key) throws Exception {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped tokens still decode.
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // ECB takes no IV, so the key alone is enough to encrypt and decrypt.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Lower-case hex, two digits per byte; b & 0xff makes the value a non-negative int, so
            // a byte like -1 prints as ff and not as ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String escape(String s) {
        // & is replaced first, so the entities made for < and > are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain coloured cover, its colour taken from the file name. */
    private static byte[] cover(String path) throws Exception {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        // The hue is the low 8 bits of the path's hashCode divided by 255, so one path always gets
        // the same colour; saturation and brightness are fixed.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 160; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws Exception {
        // byte[] bodies go out as they are, anything else as its UTF-8 text.
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        // Every type except image types gets charset=utf-8 appended, octet-stream and the APK type
        // included.
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
        // The exact length is announced; a zero-length body would be sent chunked, since
        // HttpServer reads 0 that way.
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
