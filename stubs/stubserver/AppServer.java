// Stand-in for the app's own server (the address Constant.getServerUrl() reads from the manifest
// meta-data SERVER_URL, .../ttsecret/): a small HTTP server on 127.0.0.1:8091 that keeps users,
// friendships, saved connections, tasks, point exchanges, payments and launch records in memory and
// answers the app's GET calls under /ttsecret/ in JSON: resultCode "1" for success, "0" plus resultInfo
// for failure, lists under "rows", a record under "data".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AppServer {

    public static final int PORT = 8091;

    /** Unset fields go out as JSON null: the app reads them with getString and checks for "null". */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Tasks 1..3: name and reward. */
    private static final String[] TASK_NAMES = {"拍摄名片", "添加好友", "下载应用"};
    private static final int[] TASK_COINS = {100, 100, 200};
    /** exchangeType 1/2/3 costs these points. */
    private static final int[] EXCHANGE_COSTS = {1000, 10000, 100000};
    private static final int GIFT_POINTS = 50;

    private static HttpServer server;

    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Friend pairs {userId, friendId}, either way round. */
    private static final List<String[]> friendships = new ArrayList<String[]>();
    private static final List<Conn> conns = new ArrayList<Conn>();
    private static long nextConnId = 1;
    /** userId -> status of tasks 1..3 ("0" to do, "1" done, "2" claimed). */
    private static final Map<String, String[]> tasks = new HashMap<String, String[]>();
    private static final List<Map<String, String>> exchanges = new ArrayList<Map<String, String>>();
    private static final List<Map<String, String>> payments = new ArrayList<Map<String, String>>();
    private static final List<Map<String, String>> loadLogs = new ArrayList<Map<String, String>>();

    private static class User {
        String esId;
        String nickName;
        int sex;
        String mobile;
        String companyName;
        String occupation;
        String email;
        String address;
        String school;
        String city;
        int integration = 0;
        String memberFlag = "0";
        String memberLevel = "";
        String pointExchange = "{\"oneway\":\"0\",\"twoway\":\"0\"}";
        String pointStatus = "0";
        String personalConfident = "0";
        String cardHolderConfident = "0";
        transient boolean giftTaken;
    }

    private static class Conn {
        String id;
        String userId;
        String name;
        String occupation;
        String companyName;
        String telephone;
        String mobile;
        String email;
        String address;
        String networkStation;
    }

    private AppServer() {
    }

    /** Starts the server on 127.0.0.1:8091; later calls do nothing. */
    public static synchronized void start() {
        if (server == null) {
            server = listen(PORT);
            server.createContext("/ttsecret/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String path = exchange.getRequestURI().getPath().substring("/ttsecret/".length());
                    Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
                    Map<String, Object> answer;
                    synchronized (AppServer.class) {
                        answer = answer(path, q);
                    }
                    if (answer == null) {
                        send(exchange, 404, "text/plain", "no such endpoint: " + path);
                    } else {
                        send(exchange, 200, "application/json", GSON.toJson(answer));
                    }
                }
            });
            server.start();
        }
    }

    /** Clears all stored data. */
    public static synchronized void reset() {
        users.clear();
        friendships.clear();
        conns.clear();
        nextConnId = 1;
        tasks.clear();
        exchanges.clear();
        payments.clear();
        loadLogs.clear();
    }

    /** The launch records appLoadLog/add.e has received, oldest first (a copy, for reading). */
    public static synchronized List<Map<String, String>> loadLogs() {
        return new ArrayList<Map<String, String>>(loadLogs);
    }

    /** Runs both stand-ins (this server and PayServer) until the process is stopped. */
    public static void main(String[] args) {
        start();
        PayServer.start();
        System.out.println("AppServer http://127.0.0.1:" + PORT + "/ttsecret/, PayServer http://127.0.0.1:"
                + PayServer.PORT + "/");
    }

    private static Map<String, Object> answer(String path, Map<String, String> q) {
        String esId = first(q, "esId", "esid", "userId");
        User user = esId == null ? null : users.get(esId);
        if ("user/registSecretUser.e".equals(path)) {
            if (esId == null)
                return fail("缺少用户id");
            if (user == null) {
                user = new User();
                user.esId = esId;
                users.put(esId, user);
            }
            if (q.containsKey("nickName"))
                user.nickName = q.get("nickName");
            if (q.containsKey("mobile"))
                user.mobile = q.get("mobile");
            if (q.containsKey("sex"))
                user.sex = toInt(q.get("sex"), user.sex);
            return ok();
        } else if ("user/findUser.e".equals(path)) {
            return user == null ? fail("用户不存在") : data(user);
        } else if ("user/updatePresonalData.e".equals(path)) {
            if (user == null)
                return fail("用户不存在");
            if (q.containsKey("sex"))
                user.sex = toInt(q.get("sex"), user.sex);
            if (q.containsKey("phone"))
                user.mobile = "null".equals(q.get("phone")) ? null : q.get("phone");
            if (q.containsKey("nickName"))
                user.nickName = q.get("nickName");
            if (q.containsKey("companyName"))
                user.companyName = q.get("companyName");
            if (q.containsKey("occupation"))
                user.occupation = q.get("occupation");
            if (q.containsKey("address"))
                user.address = q.get("address");
            if (q.containsKey("city"))
                user.city = q.get("city");
            if (q.containsKey("email"))
                user.email = q.get("email");
            if (q.containsKey("school"))
                user.school = q.get("school");
            return ok();
        } else if ("user/messageConfidential.e".equals(path)) {
            if (user == null)
                return fail("用户不存在");
            if (q.containsKey("personalConfident"))
                user.personalConfident = q.get("personalConfident");
            if (q.containsKey("cardHolderConfident"))
                user.cardHolderConfident = q.get("cardHolderConfident");
            return ok();
        } else if ("user/getGiftBag.e".equals(path)) {
            if (user == null)
                return fail("用户不存在");
            if (user.giftTaken)
                return fail("您已经领取过礼包了");
            user.giftTaken = true;
            user.integration += GIFT_POINTS;
            return ok();
        } else if ("user/pointExchange.e".equals(path)) {
            if (user == null)
                return fail("用户不存在");
            int type = toInt(q.get("exchangeType"), 0);
            if (type < 1 || type > EXCHANGE_COSTS.length)
                return fail("兑换类型有误");
            int cost = EXCHANGE_COSTS[type - 1];
            if (user.integration < cost)
                return fail("积分不足");
            user.integration -= cost;
            exchanges.add(record("esId", esId, "exchangeType", String.valueOf(type), "points", String.valueOf(cost)));
            return data(user);
        } else if ("user/payNotify.e".equals(path)) {
            if (user == null)
                return fail("用户不存在");
            double amount;
            try {
                amount = Double.parseDouble(q.get("amount"));
            } catch (Exception e) {
                return fail("金额有误");
            }
            if (amount <= 0)
                return fail("金额有误");
            payments.add(record("esId", esId, "amount", q.get("amount")));
            // VIP1 10元/月, VIP2 20元/月 (amount in yuan)
            user.memberFlag = "1";
            user.memberLevel = amount >= 20 ? "VIP2" : "VIP1";
            return data(user);
        } else if ("user/addPoint.e".equals(path)) {
            if (user == null)
                return fail("用户不存在");
            user.integration += toInt(q.get("amount"), 0);
            return ok();
        } else if ("relationship/selectFriendsByUserId.e".equals(path)) {
            if (esId == null)
                return fail("缺少用户id");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (String[] pair : friendships) {
                String friendId = pair[0].equals(esId) ? pair[1] : pair[1].equals(esId) ? pair[0] : null;
                if (friendId == null)
                    continue;
                User friend = users.get(friendId);
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("esId", friendId);
                row.put("id", friendId);
                row.put("nickName", friend != null && friend.nickName != null ? friend.nickName : friendId);
                row.put("sex", friend != null ? friend.sex : 0);
                rows.add(row);
            }
            return rows(rows);
        } else if ("relationship/add.e".equals(path) || "relationship/delete.e".equals(path)) {
            String friendId = q.get("friendId");
            if (esId == null || friendId == null)
                return fail("缺少用户id");
            for (Iterator<String[]> it = friendships.iterator(); it.hasNext(); ) {
                String[] pair = it.next();
                if ((pair[0].equals(esId) && pair[1].equals(friendId)) || (pair[0].equals(friendId) && pair[1].equals(esId)))
                    it.remove();
            }
            if ("relationship/add.e".equals(path))
                friendships.add(new String[]{esId, friendId});
            return ok();
        } else if ("conn/selectPromoteConn.e".equals(path)) {
            int page = Math.max(1, toInt(q.get("page"), 1));
            int size = Math.max(1, toInt(q.get("rows"), 10));
            List<Conn> all = new ArrayList<Conn>(conns);
            Collections.reverse(all);
            int from = Math.min(all.size(), (page - 1) * size);
            return rows(all.subList(from, Math.min(all.size(), from + size)));
        } else if ("conn/add.e".equals(path)) {
            if (esId == null)
                return fail("缺少用户id");
            Conn conn = new Conn();
            conn.id = String.valueOf(nextConnId++);
            conn.userId = esId;
            fill(conn, q);
            conns.add(conn);
            return data(conn);
        } else if ("conn/update.e".equals(path)) {
            Conn conn = findConn(q.get("id"), esId);
            if (conn == null)
                return fail("人脉不存在");
            fill(conn, q);
            return data(conn);
        } else if ("conn/delete.e".equals(path)) {
            Conn conn = findConn(q.get("id"), esId);
            if (conn == null)
                return fail("人脉不存在");
            conns.remove(conn);
            return ok();
        } else if ("conn/selectUserConnByUserId.e".equals(path)) {
            if (esId == null)
                return fail("缺少用户id");
            List<Conn> rows = new ArrayList<Conn>();
            for (Conn conn : conns) {
                if (conn.userId.equals(esId))
                    rows.add(conn);
            }
            return rows(rows);
        } else if ("task/selectFriendsByUserId.e".equals(path)) {
            if (esId == null)
                return fail("缺少用户id");
            String[] status = tasksOf(esId);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < status.length; i++) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("taskId", String.valueOf(i + 1));
                row.put("name", TASK_NAMES[i]);
                row.put("status", status[i]);
                row.put("goldCoin", String.valueOf(TASK_COINS[i]));
                rows.add(row);
            }
            return rows(rows);
        } else if ("task/doneTask.e".equals(path) || "task/acceptPrize.e".equals(path)) {
            if (esId == null)
                return fail("缺少用户id");
            int task = toInt(q.get("taskId"), 0) - 1;
            if (task < 0 || task >= TASK_NAMES.length)
                return fail("任务不存在");
            String[] status = tasksOf(esId);
            if ("task/doneTask.e".equals(path)) {
                if (!"0".equals(status[task]))
                    return fail("任务已完成");
                status[task] = "1";
            } else {
                if (!"1".equals(status[task]))
                    return fail("任务未完成或奖励已领取");
                if (user == null)
                    return fail("用户不存在");
                status[task] = "2";
                user.integration += TASK_COINS[task];
            }
            return ok();
        } else if ("appLoadLog/add.e".equals(path)) {
            loadLogs.add(new LinkedHashMap<String, String>(q));
            return ok();
        }
        return null;
    }

    private static String[] tasksOf(String userId) {
        String[] status = tasks.get(userId);
        if (status == null) {
            status = new String[TASK_NAMES.length];
            for (int i = 0; i < status.length; i++)
                status[i] = "0";
            tasks.put(userId, status);
        }
        return status;
    }

    private static Conn findConn(String id, String userId) {
        for (Conn conn : conns) {
            if (conn.id.equals(id) && conn.userId.equals(userId))
                return conn;
        }
        return null;
    }

    /** Stores the connection fields that were sent, as sent. */
    private static void fill(Conn conn, Map<String, String> q) {
        if (q.containsKey("name"))
            conn.name = q.get("name");
        if (q.containsKey("occupation"))
            conn.occupation = q.get("occupation");
        if (q.containsKey("companyName"))
            conn.companyName = q.get("companyName");
        if (q.containsKey("telephone"))
            conn.telephone = q.get("telephone");
        if (q.containsKey("mobile"))
            conn.mobile = q.get("mobile");
        if (q.containsKey("email"))
            conn.email = q.get("email");
        if (q.containsKey("address"))
            conn.address = q.get("address");
        if (q.containsKey("networkStation"))
            conn.networkStation = q.get("networkStation");
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("resultCode", "1");
        return answer;
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> answer = ok();
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> rows(List<?> rows) {
        Map<String, Object> answer = ok();
        answer.put("rows", rows);
        return answer;
    }

    private static Map<String, Object> fail(String info) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("resultCode", "0");
        answer.put("resultInfo", info);
        return answer;
    }

    private static Map<String, String> record(String... keysAndValues) {
        Map<String, String> record = new LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            record.put(keysAndValues[i], keysAndValues[i + 1]);
        record.put("time", String.valueOf(System.currentTimeMillis()));
        return record;
    }

    private static String first(Map<String, String> q, String... names) {
        for (String name : names) {
            if (q.get(name) != null)
                return q.get(name);
        }
        return null;
    }

    private static int toInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    // ---- shared with PayServer ----

    /** A server on 127.0.0.1:port whose requests run on daemon threads. */
    static HttpServer listen(int port) {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            httpServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "stubserver-" + port);
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            return httpServer;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (rawQuery == null)
            return q;
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            q.put(name, value);
        }
        return q;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
