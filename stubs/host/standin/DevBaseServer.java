// Stand-in for the DevBase server, a game's server that can't be had here: HTTPS on this machine
// (key: stubs/devbase.p12, host names: stubs/hosts), started in-process by the tests and by the
// launcher. It answers each request the app sends from the request itself, the app data in
// stubs/devbase-config.json and the little in-memory state the flows need (members, orders).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DevBaseServer {
    public static final int PORT = 18443;
    private static final Map<String, String> SIGN_TYPES = Map.of("1", "GOOGLE", "2", "APPLE", "3", "FACEBOOK",
            "4", "GAMECENTER", "5", "NAVER", "99", "GUEST");
    private static DevBaseServer s_running;

    /** App data by app id, from stubs/devbase-config.json; an app taken out is refused. */
    public final Map<String, JsonObject> apps = Collections.synchronizedMap(new HashMap<>());
    /** Every request received, its form fields plus "_host" and "_path", oldest first. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    /** Request types answered with an empty body, as a server cut off before its answer. */
    public final Set<String> emptyAnswers = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Member> m_members = new HashMap<>();
    private final Map<String, String> m_signIns = new HashMap<>();   // "type:access id" -> member sid
    private final Map<String, Order> m_orders = new LinkedHashMap<>();
    private final Map<String, String> m_receipts = new HashMap<>();  // receipt key -> order id
    private final Map<String, String> m_authCodes = new HashMap<>(); // MyCard auth code -> product code
    private String m_maintenance = null;
    private int m_nextSid = 10001;

    static final class Member {
        String sid, accountSid, userName, area;
        final List<String> signIns = new ArrayList<>();
        final Map<String, String> data = new HashMap<>();
    }

    static final class Order {
        String orderId, memberSid, storeType, code;
        boolean done;
    }

    /** Starts the server once for this process and returns it. */
    public static synchronized DevBaseServer start() throws Exception {
        if (s_running == null) {
            DevBaseServer server = new DevBaseServer();
            server.listen();
            s_running = server;
        }
        return s_running;
    }

    private void listen() throws Exception {
        try (FileReader reader = new FileReader("stubs/devbase-config.json")) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (String id : data.keySet())
                apps.put(id, data.getAsJsonObject(id));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/devbase.p12")) {
            keyStore.load(in, "devbase".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "devbase".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** A maintenance notice (its JSON: title, message, buttons) that heartbeats answer with BLOCK; null ends it. */
    public synchronized void setMaintenance(String a_data) {
        m_maintenance = a_data;
    }

    /** An order paid outside the app stores (web shop, coupon), waiting for the member as store type 100. */
    public synchronized String addExternalOrder(String a_memberSid, String a_code) {
        return newOrder(a_memberSid, "100", a_code).orderId;
    }

    public synchronized boolean hasMember(String a_memberSid) {
        return m_members.containsKey(a_memberSid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
        form.put("_host", exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", ""));
        form.put("_path", path);
        received.add(form);

        JsonObject answer;
        synchronized (this) {
            answer = answer(path, form);
        }
        if (!answer.has("ERROR_CODE"))
            answer.addProperty("ERROR_CODE", "");
        byte[] out = emptyAnswers.contains(form.get("type")) ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, Map<String, String> f) {
        if (path.endsWith("/mycard/shop/request.dev"))
            return myCardAuthCode(f);
        if (path.endsWith("/mycard/verifiy/"))
            return billing(f);

        String type = f.getOrDefault("type", "");
        if (type.equals("config"))
            return config(f);
        if (type.equals("signin") || type.equals("link"))
            return signIn(f, type.equals("link"));

        Member member = m_members.get(f.getOrDefault("m_nMemberSID", ""));
        if (member == null && !type.equals("crashreport"))
            return error("IDS_ERROR_NOT_LOGIN", "You are not logged in.", type.equals("billing"));

        switch (type) {
            case "billing":
                return billing(f);
            case "settings":
                JsonObject settings = new JsonObject();
                settings.addProperty("mode", f.getOrDefault("m_strMode", ""));
                settings.addProperty("status", "Y");
                return settings;
            case "updateaccountdata":
                return updateAccountData(member, f);
            case "heartbit":
                JsonObject heartbit = new JsonObject();
                heartbit.addProperty("MAINTENANCE_MODE", m_maintenance == null ? "NORMAL" : "BLOCK");
                heartbit.addProperty("MAINTENANCE_DATA", m_maintenance == null ? "" : m_maintenance);
                heartbit.addProperty("NEXT_TIMER", "60");
                return heartbit;
            case "unregist":
                m_members.remove(member.sid);
                for (String signIn : member.signIns)
                    m_signIns.remove(signIn);
                JsonObject unregist = new JsonObject();
                unregist.addProperty("ac_sid", member.accountSid);
                return unregist;
            case "playerinfo":
                member.data.put("player", f.getOrDefault("m_nServerID", "") + "/" + f.getOrDefault("m_strNick", ""));
                JsonObject player = new JsonObject();
                player.addProperty("RESULT_EXTRA", "");
                return player;
            case "changesettings":
                member.data.put(f.getOrDefault("m_strMode", ""), f.getOrDefault("m_strValue", ""));
                JsonObject changed = new JsonObject();
                changed.addProperty("RESULT_MESSAGE", "OK");
                return changed;
            case "crashreport":
                return new JsonObject();
            default:
                return error("IDS_ERROR_UNKNOWN_TYPE", "Unknown request type: " + type, false);
        }
    }

    private JsonObject config(Map<String, String> f) {
        JsonObject app = apps.get(f.getOrDefault("m_strAppID", ""));
        if (app == null)
            return error("IDS_ERROR_INVALID_APP", "This app is not registered.", false);
        return app.deepCopy();
    }

    private JsonObject signIn(Map<String, String> f, boolean link) {
        String type = f.getOrDefault("m_nSignType", "");
        String accessId = f.getOrDefault("m_strAccessID", "");
        if (!SIGN_TYPES.containsKey(type) || accessId.isEmpty())
            return error("IDS_ERROR_INVALID_PARAM", "Invalid sign-in request.", false);
        if (type.equals("99") && accessId.equals("#CREATE#"))
            accessId = "G" + newToken().substring(0, 16);

        String key = type + ":" + accessId;
        String owner = m_signIns.get(key);
        Member member;
        boolean isNew = false;
        if (link) {
            member = m_members.get(f.getOrDefault("m_nLinkMemberSID", ""));
            if (member == null)
                return error("IDS_ERROR_NO_MEMBER", "The member does not exist.", false);
            if (owner != null && !owner.equals(member.sid))
                return error("IDS_ERROR_ALREADY_LINKED", "This account is already linked to another member.", false);
        } else if (owner != null) {
            member = m_members.get(owner);
        } else {
            member = new Member();
            member.sid = String.valueOf(m_nextSid);
            member.accountSid = String.valueOf(m_nextSid + 10000);
            m_nextSid++;
            String name = f.getOrDefault("m_strUserName", "");
            member.userName = name.isEmpty() ? "Player" + member.sid : name;
            JsonObject app = apps.get(f.getOrDefault("m_strAppID", ""));
            member.area = app != null && app.has("default_area") ? app.get("default_area").getAsString() : "";
            m_members.put(member.sid, member);
            isNew = true;
        }
        if (owner == null) {
            m_signIns.put(key, member.sid);
            member.signIns.add(key);
        }

        JsonObject result = new JsonObject();
        result.addProperty("member_sid", member.sid);
        result.addProperty("member_state", "1");
        result.addProperty("account_sid", member.accountSid);
        result.addProperty("user_name", member.userName);
        result.addProperty("sign_type", SIGN_TYPES.get(type));
        result.addProperty("access_token", accessId);
        result.addProperty("access_id", accessId);
        result.addProperty("mb_tester", "N");
        result.addProperty("mb_logindate", String.valueOf(System.currentTimeMillis() / 1000));
        result.addProperty("cms_token", newToken());
        result.addProperty("is_new", isNew ? "Y" : "N");
        result.addProperty("last_server", "");
        result.addProperty("last_area", member.area);
        result.addProperty("country", "KR");
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private JsonObject updateAccountData(Member member, Map<String, String> f) {
        String field = f.getOrDefault("m_strFieldID", "");
        String data = f.getOrDefault("m_strData", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("cnt", "1");
        if (field.equals("authdata") && data.equals("AUTH_REQUEST")) {
            answer.addProperty("extra", newToken());
        } else {
            String[] fields = field.split(",");
            String[] values = data.split(",", fields.length);
            for (int i = 0; i < fields.length; i++)
                member.data.put(fields[i], i < values.length ? values[i] : "");
            answer.addProperty("extra", "");
        }
        return answer;
    }

    private JsonObject myCardAuthCode(Map<String, String> f) {
        if (!m_members.containsKey(f.getOrDefault("mbsid", "")))
            return error("IDS_ERROR_NOT_LOGIN", "You are not logged in.", false);
        if (productCode(f.getOrDefault("code", "")) == null)
            return error("IDS_ERROR_INVALID_ITEM", "The item does not exist.", false);
        String auth = "MC" + newToken();
        m_authCodes.put(auth, f.get("code"));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("result_code", auth);
        return answer;
    }

    private JsonObject billing(Map<String, String> f) {
        String memberSid = f.getOrDefault("m_nMemberSID", "");
        if (!m_members.containsKey(memberSid))
            return error("IDS_ERROR_NOT_LOGIN", "You are not logged in.", true);
        String storeType = f.getOrDefault("m_strStoreType", "");
        String mode = f.getOrDefault("m_strMode", "");
        JsonArray items = new JsonArray();

        if (mode.equals("INVENTORY")) {
            for (Order order : m_orders.values())
                if (!order.done && order.memberSid.equals(memberSid) && order.storeType.equals(storeType))
                    items.add(item(order));
        } else if (mode.equals("CONSUME") || mode.equals("ACCEPT")) {
            Order order = m_orders.get(f.getOrDefault("m_strOrderID", ""));
            boolean consumed = order != null && order.memberSid.equals(memberSid) && !order.done;
            if (consumed)
                order.done = true;
            JsonObject answer = new JsonObject();
            answer.addProperty("consume_cnt", consumed ? "1" : "0");
            answer.add("item_list", items);
            return answer;
        } else if (mode.equals("START")) {
            String receipt = f.getOrDefault("m_strReceipt", "");
            JsonObject json;
            try {
                json = JsonParser.parseString(storeType.equals("3") ? receipt
                        : new String(Base64.getDecoder().decode(receipt), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return error("IDS_ERROR_INVALID_RECEIPT", "The receipt is not valid.", true);
            }
            String productId, key;
            switch (storeType) {
                case "1":
                    productId = text(json, "productId");
                    key = text(json, "purchaseToken");
                    break;
                case "3":
                    productId = text(json, "productId");
                    key = text(json, "purchaseId");
                    break;
                case "4":
                    key = text(json, "AuthCode");
                    productId = m_authCodes.get(key);
                    break;
                default:
                    return error("IDS_ERROR_INVALID_STORE", "Unknown store type: " + storeType, true);
            }
            String code = productId == null ? null : productCode(productId);
            if (code == null || key.isEmpty())
                return error("IDS_ERROR_INVALID_RECEIPT", "The receipt is not valid.", true);
            if (m_receipts.containsKey(storeType + ":" + key))
                return error("IDS_ERROR_ALREADY_PURCHASE", productId, true);

            Order order = newOrder(memberSid, storeType, code);
            m_receipts.put(storeType + ":" + key, order.orderId);
            items.add(item(order));
        } else {
            return error("IDS_ERROR_INVALID_PARAM", "Unknown billing mode: " + mode, true);
        }
        JsonObject answer = new JsonObject();
        answer.add("item_list", items);
        return answer;
    }

    private Order newOrder(String memberSid, String storeType, String code) {
        Order order = new Order();
        order.orderId = "DB" + (100000 + m_orders.size());
        order.memberSid = memberSid;
        order.storeType = storeType;
        order.code = code;
        m_orders.put(order.orderId, order);
        return order;
    }

    private JsonObject item(Order order) {
        JsonObject item = new JsonObject();
        item.addProperty("orderid", order.orderId);
        item.addProperty("sku", order.code);
        item.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        item.addProperty("state", order.done ? "2" : "1");
        item.addProperty("st_code", order.storeType);
        return item;
    }

    /** The payment code whose code or store product id is the given one, in any app. */
    private String productCode(String id) {
        for (JsonObject app : apps.values())
            for (var element : app.getAsJsonArray("payment_code")) {
                JsonObject code = element.getAsJsonObject();
                if (text(code, "code").equals(id) || text(code, "package_name").equals(id))
                    return text(code, "code");
            }
        return null;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject error(String code, String desc, boolean billing) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ERROR_CODE", code);
        answer.addProperty("ERROR_DESC", desc);
        if (billing)
            answer.add("item_list", new JsonArray());
        return answer;
    }
}
