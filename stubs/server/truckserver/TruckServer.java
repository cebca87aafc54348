// A stand-in for the app's backend server (truckserver.example), which can't be had. It is used by the
// tests and the start class: it runs in-process on 127.0.0.1 and the app reaches it through the JVM's
// http.proxyHost/http.proxyPort, so requests arrive in proxy form ("POST http://truckserver.example/...").
// All state is in memory, seeded from /truckserver/seed.json; every answer is computed from that state.
package truckserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TruckServer {
    /** Host the app's URLs name; picture URLs handed out point here too. */
    public static final String HOST = "http://truckserver.example";
    private static final int PAGE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static class User { public String userId, nickName, phone, password, head, sign; }
    public static class Product { public String id, title, info, price, reservation, pic; public int term; }
    public static class Banner { public String proId, title, pic; }
    public static class Event { public String name, expire; }
    public static class Order { public String userId, productId, time; }
    public static class Post { public String id, userId, content, time; public List<String> pics = new ArrayList<>(); }
    public static class Reply { public String id, postId, userId, content, time; }
    public static class Feedback { public String userId, linkType, content, time; }
    public static class Notice { public String event = "1", repay = "1"; }

    /** Users keyed by userId. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final List<Product> products = new CopyOnWriteArrayList<>();
    public final List<Banner> banner = new CopyOnWriteArrayList<>();
    public final List<Event> events = new CopyOnWriteArrayList<>();
    /** Orders in the order they were placed (oldest first). */
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    /** Posts in the order they were stored (oldest first). */
    public final List<Post> posts = new CopyOnWriteArrayList<>();
    /** Replies to all posts, in the order they were stored (oldest first). */
    public final List<Reply> replies = new CopyOnWriteArrayList<>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    /** Notice settings keyed by userId; a user without an entry has both on. */
    public final Map<String, Notice> notices = new ConcurrentHashMap<>();
    /** The last verification code handed out, keyed by phone. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** ProIds each user (by userId) has opened. */
    public final Map<String, Set<String>> opened = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    private static class Seed {
        List<Product> products; List<Banner> banner; List<Event> events;
        List<User> users; List<Post> posts; List<Reply> replies;
    }

    private TruckServer() {}

    public static TruckServer start() {
        TruckServer s = new TruckServer();
        s.loadSeed();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the stand-in server", e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private void loadSeed() {
        try (InputStream in = TruckServer.class.getResourceAsStream("/truckserver/seed.json")) {
            if (in == null) throw new IllegalStateException("/truckserver/seed.json not on the classpath");
            Seed seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            products.addAll(seed.products);
            banner.addAll(seed.banner);
            events.addAll(seed.events);
            for (User u : seed.users) users.put(u.userId, u);
            for (Post p : seed.posts) { if (p.pics == null) p.pics = new ArrayList<>(); posts.add(p); }
            replies.addAll(seed.replies);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(); // also for proxy-form "http://host/..." request lines
            if (path != null && path.startsWith("/img/")) { image(ex, path.substring(5)); return; }
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            Map<String, Object> answer;
            synchronized (this) {
                try {
                    answer = answer(q.getOrDefault("type", ""), q);
                } catch (RuntimeException e) {
                    answer = fail("服务器错误: " + e);
                }
            }
            byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        InputStream in = name.matches("[A-Za-z0-9_-]+\\.png")
                ? TruckServer.class.getResourceAsStream("/truckserver/img/" + name) : null;
        if (in == null) { ex.sendResponseHeaders(404, -1); return; }
        byte[] data;
        try (in) { data = in.readAllBytes(); }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        if ("HEAD".equals(ex.getRequestMethod())) { ex.sendResponseHeaders(200, -1); return; }
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    /** Adds the fields of a urlencoded string; a repeated field's last value wins. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- the protocol ----

    private Map<String, Object> answer(String type, Map<String, String> q) {
        switch (type) {
            case "userAdd": return userAdd(q);
            case "getCode": return getCode(q);
            case "Login": return login(q);
            case "userInfo": return userInfo(q);
            case "userEdit": return userEdit(q);
            case "productList": return productList(q);
            case "ProductInfo": return productInfo(q);
            case "Order": return order(q);
            case "OrderList": return orderList(q);
            case "Post": return post(q);
            case "PostList": return postList(q);
            case "SelectPost": return selectPost(q);
            case "Reply": return reply(q);
            case "ReplyList": return replyList(q);
            case "MyPost": return myPost(q);
            case "MyReply": return myReply(q);
            case "Repayment": return repayment(q);
            case "EventList": return eventList();
            case "View": return view(q);
            case "states": return states(q);
            case "update": return update(q);
            default: return fail("未知的请求类型: " + type);
        }
    }

    private Map<String, Object> userAdd(Map<String, String> q) {
        String nick = q.get("nickName"), tel = q.get("userTel"), psw = q.get("userPsw");
        if (blank(nick) || blank(tel) || blank(psw)) return fail("请填写完整的注册信息");
        if (byPhone(tel) != null) return fail("该手机号已注册");
        User u = new User();
        u.userId = nextId(users.keySet());
        u.nickName = nick.trim(); u.phone = tel.trim(); u.password = psw; u.sign = q.get("sign"); u.head = "orange";
        users.put(u.userId, u);
        return ok("注册成功", "userId", u.userId);
    }

    private Map<String, Object> getCode(Map<String, String> q) {
        String tel = q.get("userTel");
        if (blank(tel)) return fail("请输入手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(tel.trim(), code);
        return ok("验证码已发送", "getCode", code);
    }

    private Map<String, Object> login(Map<String, String> q) {
        String tel = q.get("userTel");
        User u = blank(tel) ? null : byPhone(tel);
        if (u == null) return fail("该手机号未注册");
        if (!u.password.equals(q.get("userPsw"))) return fail("密码错误");
        if (!blank(q.get("sign"))) u.sign = q.get("sign");
        return ok("登录成功", "userInfo", userRow(u));
    }

    private Map<String, Object> userInfo(Map<String, String> q) {
        User u = user(q);
        if (u == null) return fail("用户不存在");
        return ok(null, "userInfo", userRow(u));
    }

    private Map<String, Object> userEdit(Map<String, String> q) {
        User u = user(q);
        String tel = q.get("userTel");
        if (u == null) return fail("用户不存在");
        if (blank(tel)) return fail("请输入手机号");
        User other = byPhone(tel);
        if (other != null && other != u) return fail("该手机号已注册");
        u.phone = tel.trim();
        return ok("修改成功");
    }

    private Map<String, Object> productList(Map<String, String> q) {
        List<Product> rows = page(products, q);
        if (rows == null) return fail("没有更多产品");
        List<Object> list = new ArrayList<>(), pics = new ArrayList<>();
        for (Product p : rows) list.add(productRow(p));
        for (Banner b : banner) pics.add(row("ProId", b.proId, "ProTitle", b.title, "PicurlShow", img(b.pic)));
        List<String> unseen = new ArrayList<>();
        User u = user(q);
        Set<String> seen = u == null ? Set.of() : opened.getOrDefault(u.userId, Set.of());
        if (u != null) for (Product p : products) if (!seen.contains(p.id)) unseen.add(p.id);
        // userCount is a string holding a JSON array, not an array; a guest is sent none.
        Map<String, Object> answer = ok(null, "productList", list, "PictureList", pics);
        if (u != null) answer.put("userCount", GSON.toJson(unseen));
        return answer;
    }

    private Map<String, Object> productInfo(Map<String, String> q) {
        Product p = product(q.get("ProId"));
        if (p == null) return fail("产品不存在");
        User u = user(q);
        if (u != null) opened.computeIfAbsent(u.userId, k -> ConcurrentHashMap.newKeySet()).add(p.id);
        return ok(null, "ProductInfo", productRow(p));
    }

    private Map<String, Object> order(Map<String, String> q) {
        User u = user(q);
        if (u == null) return fail("请先登录");
        Product p = product(q.get("ProductId"));
        if (p == null) return fail("产品不存在");
        Order o = new Order();
        o.userId = u.userId; o.productId = p.id; o.time = now();
        orders.add(o);
        return ok("预约成功");
    }

    private Map<String, Object> orderList(Map<String, String> q) {
        List<Order> mine = ordersOf(q.get("userId"));
        if (mine.isEmpty()) return fail("暂无预约");
        List<Object> list = new ArrayList<>();
        for (Order o : mine) {
            Map<String, Object> r = productRow(product(o.productId));
            r.put("OrderTime", o.time);
            list.add(r);
        }
        return ok(null, "OrderList", list);
    }

    private Map<String, Object> post(Map<String, String> q) {
        User u = user(q);
        String content = q.get("PostContent");
        if (blank(content)) return fail("帖子内容不能为空");
        if (u == null) return fail("请先登录");
        Post p = new Post();
        p.id = nextId(posts.stream().map(x -> x.id).toList()); p.userId = u.userId; p.content = content; p.time = now();
        posts.add(p);
        return ok("发帖成功", "PostId", p.id);
    }

    private Map<String, Object> postList(Map<String, String> q) {
        return postPage("PostList", newestPosts(null), q, "没有更多帖子");
    }

    private Map<String, Object> selectPost(Map<String, String> q) {
        String text = q.get("PostContent");
        List<Post> found = new ArrayList<>();
        if (!blank(text)) for (Post p : newestPosts(null)) if (p.content.contains(text.trim())) found.add(p);
        if (found.isEmpty()) return fail("没有找到相关帖子");
        return ok(null, "PostList", postRows(found));
    }

    private Map<String, Object> reply(Map<String, String> q) {
        User u = user(q);
        Post p = postById(q.get("PostId"));
        String content = q.get("ReplyContent");
        if (blank(content)) return fail("回复内容不能为空");
        if (u == null) return fail("请先登录");
        if (p == null) return fail("帖子不存在");
        Reply r = new Reply();
        r.id = nextId(replies.stream().map(x -> x.id).toList()); r.postId = p.id; r.userId = u.userId; r.content = content; r.time = now();
        replies.add(r);
        return ok("回复成功");
    }

    private Map<String, Object> replyList(Map<String, String> q) {
        Post p = postById(q.get("PostId"));
        if (p == null) return fail("帖子不存在");
        List<Object> list = new ArrayList<>();
        for (Reply r : replies) {
            if (!r.postId.equals(p.id)) continue;
            User a = users.get(r.userId);
            list.add(row("nickName", nick(a), "headPicture", head(a), "ReplyContent", r.content, "ReplyTime", r.time));
        }
        return ok(null, "PostInfo", postRow(p), "UserPost", list);
    }

    private Map<String, Object> myPost(Map<String, String> q) {
        User u = user(q);
        if (u == null) return fail("用户不存在");
        return postPage("MyPost", newestPosts(u.userId), q, "没有更多帖子");
    }

    private Map<String, Object> myReply(Map<String, String> q) {
        User u = user(q);
        if (u == null) return fail("用户不存在");
        List<Reply> mine = new ArrayList<>();
        for (Reply r : replies) if (r.userId.equals(u.userId)) mine.add(0, r);
        List<Reply> rows = page(mine, q);
        if (rows == null) return fail("没有更多回复");
        List<Object> list = new ArrayList<>();
        for (Reply r : rows) {
            Post p = postById(r.postId);
            Map<String, Object> row = row("nickName", u.nickName, "headPicture", img(u.head), "ReplyTime", r.time,
                    "ReplyContent", r.content, "PostContent", p == null ? "" : p.content,
                    "PostName", p == null ? "" : nick(users.get(p.userId)));
            if (p != null && !p.pics.isEmpty()) row.put("PictureUrl", img(p.pics.get(0)));
            list.add(row);
        }
        return ok(null, "MyReply", list);
    }

    private Map<String, Object> repayment(Map<String, String> q) {
        List<Order> mine = ordersOf(q.get("userId"));
        if (mine.isEmpty()) return fail("暂无还款计划");
        LocalDate today = LocalDate.now();
        List<Object> list = new ArrayList<>();
        for (Order o : mine) {
            Product p = product(o.productId);
            LocalDate from = LocalDate.parse(o.time.substring(0, 10));
            long k = Math.max(0, ChronoUnit.MONTHS.between(from, today));
            int term = Math.max(1, p.term);
            BigDecimal total = new BigDecimal(p.reservation);
            BigDecimal month = total.divide(BigDecimal.valueOf(term), 2, RoundingMode.HALF_UP);
            BigDecimal left = total.subtract(month.multiply(BigDecimal.valueOf(k)));
            if (left.signum() < 0 || k >= term) left = BigDecimal.ZERO;
            list.add(row("ProName", p.title, "AllPaid", money(total), "ThisMoney", money(month),
                    "Expiratetime", from.plusMonths(k + 1).toString(), "LastMoney", money(left),
                    "NeedTime", String.valueOf(Math.max(0, term - k))));
        }
        return ok(null, "MyProduct", list);
    }

    private Map<String, Object> eventList() {
        if (events.isEmpty()) return fail("暂无事项");
        LocalDate today = LocalDate.now();
        List<Object> list = new ArrayList<>();
        for (Event e : events) {
            long days = ChronoUnit.DAYS.between(today, LocalDate.parse(e.expire));
            list.add(row("EventName", e.name, "Expire", e.expire, "Surplus", String.valueOf(days)));
        }
        return ok(null, "MyEven", list);
    }

    private Map<String, Object> view(Map<String, String> q) {
        String content = q.get("ViewContent");
        if (blank(content)) return fail("反馈内容不能为空");
        Feedback f = new Feedback();
        f.userId = q.get("userId"); f.linkType = q.get("LinkType"); f.content = content; f.time = now();
        feedback.add(f);
        return ok("提交成功");
    }

    private Map<String, Object> states(Map<String, String> q) {
        Notice n = notices.getOrDefault(String.valueOf(q.get("userId")), new Notice());
        return ok(null, "event", n.event, "repay", n.repay);
    }

    private Map<String, Object> update(Map<String, String> q) {
        String id = String.valueOf(q.get("userId"));
        Notice old = notices.getOrDefault(id, new Notice()), n = new Notice();
        n.event = onOff(q.get("event"), old.event);
        n.repay = onOff(q.get("repay"), old.repay);
        notices.put(id, n);
        return ok("设置成功", "event", n.event, "repay", n.repay);
    }

    // ---- helpers ----

    /** Code 1, msg when not null, then the given key/value pairs. */
    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = row("Code", "1");
        if (msg != null) m.put("msg", msg);
        m.putAll(row(kv));
        return m;
    }

    private static Map<String, Object> fail(String msg) { return row("Code", "0", "msg", msg); }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The rows of page q["p"] (from 1, 10 rows), or null when that page is empty. */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int p = 1;
        try { p = Math.max(1, Integer.parseInt(q.getOrDefault("p", "1").trim())); } catch (NumberFormatException ignored) { }
        long from = (long) (p - 1) * PAGE;
        if (from >= all.size()) return null;
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + PAGE)));
    }

    private Map<String, Object> postPage(String key, List<Post> all, Map<String, String> q, String emptyMsg) {
        List<Post> rows = page(all, q);
        return rows == null ? fail(emptyMsg) : ok(null, key, postRows(rows));
    }

    private List<Object> postRows(List<Post> rows) {
        List<Object> list = new ArrayList<>();
        for (Post p : rows) list.add(postRow(p));
        return list;
    }

    /** Posts (of one user, or all when userId is null), newest first. */
    private List<Post> newestPosts(String userId) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) if (userId == null || userId.equals(p.userId)) list.add(p);
        list.sort(Comparator.comparing((Post p) -> p.time).thenComparing(p -> Long.parseLong(p.id)).reversed());
        return list;
    }

    /** The orders of a user, newest first (by OrderTime, then the later-placed first). */
    private List<Order> ordersOf(String userId) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) if (o.userId.equals(userId)) mine.add(0, o);
        mine.sort(Comparator.comparing((Order o) -> o.time).reversed());
        return mine;
    }

    private Map<String, Object> postRow(Post p) {
        User a = users.get(p.userId);
        List<String> urls = new ArrayList<>();
        for (String pic : p.pics) urls.add(img(pic));
        int count = 0;
        for (Reply r : replies) if (r.postId.equals(p.id)) count++;
        return row("PostId", p.id, "nickName", nick(a), "headPicture", head(a), "PostTime", p.time,
                "PostContent", p.content, "PictureUrl", urls, "ReplyCount", String.valueOf(count));
    }

    private static Map<String, Object> productRow(Product p) {
        return row("ProId", p.id, "ProTitle", p.title, "Picurl", img(p.pic), "ProGateprice", p.price,
                "ProReservation", p.reservation, "ProInfo", p.info);
    }

    private static Map<String, Object> userRow(User u) {
        return row("userId", u.userId, "nickName", u.nickName, "headPicture", img(u.head), "userTel", u.phone);
    }

    private User user(Map<String, String> q) {
        String id = q.get("userId");
        return id == null ? null : users.get(id.trim());
    }

    private User byPhone(String tel) {
        for (User u : users.values()) if (u.phone.equals(tel.trim())) return u;
        return null;
    }

    private Product product(String id) {
        if (id != null) for (Product p : products) if (p.id.equals(id.trim())) return p;
        return null;
    }

    private Post postById(String id) {
        if (id != null) for (Post p : posts) if (p.id.equals(id.trim())) return p;
        return null;
    }

    private static String nextId(java.util.Collection<String> ids) {
        long max = 0;
        for (String id : ids) try { max = Math.max(max, Long.parseLong(id)); } catch (NumberFormatException ignored) { }
        return String.valueOf(max + 1);
    }

    private static String img(String name) { return blank(name) ? "" : HOST + "/img/" + name + ".png"; }

    private static String nick(User u) { return u == null ? "" : u.nickName; }

    private static String head(User u) { return u == null ? "" : img(u.head); }

    private static String money(BigDecimal v) {
        BigDecimal s = v.setScale(2, RoundingMode.HALF_UP);
        return s.remainder(BigDecimal.ONE).signum() == 0 ? s.setScale(0, RoundingMode.UNNECESSARY).toPlainString() : s.toPlainString();
    }

    private static String onOff(String v, String old) { return "0".equals(v) || "1".equals(v) ? v : old; }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
}
