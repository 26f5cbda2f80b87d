// Stand-in for the app's backend server, which can't be had. A small HTTP server on 127.0.0.1
// (com.sun.net.httpserver) that serves every call ApiClient makes and does the work in memory:
// users, activation codes and tokens, addresses, the catalogue from data.json beside this file,
// prices, discounts, orders and their states, payments, credit, profile, ratings and messages.
// Activation codes are not sent by SMS: they go to an outbox that lastCode() reads. The static
// hooks at the end are the operator's side of the service, used by tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Random RANDOM = new SecureRandom();
    private static final String[] STATE_TITLES = {"", "در انتظار تایید", "تایید شده", "در حال انجام", "انجام شده", "لغو شده"};
    private static final String[] STATE_COLORS = {"", "FFC107", "2196F3", "4CAF50", "9E9E9E", "F44336"};
    private static final String NOT_PAID = "پرداخت نشده";
    private static final String OK = "عملیات با موفقیت انجام شد";

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl = "http://127.0.0.1:18080/";
    private static String basePath = "/";

    // The whole state below is guarded by BackendServer.class.
    private static JsonObject data;
    private static final Map<String, User> users = new LinkedHashMap<>();       // by phone
    private static final Map<String, String> tempTokens = new HashMap<>();      // temp token -> phone
    private static final Map<String, String> loginTokens = new HashMap<>();     // login token -> phone
    private static final Map<String, String> outbox = new HashMap<>();          // phone -> last code
    private static final List<Order> orders = new ArrayList<>();
    private static final List<JsonObject> messages = new ArrayList<>();
    private static final List<JsonObject> ratings = new ArrayList<>();
    private static int nextAddressId, nextOrderCode, nextImage, employeeTurn;

    private static final class User {
        String fullName, cellNumber, userCode, code, introducerCode, email, gender, birthDate;
        String tempToken, token, imageName;
        boolean activated;
        int credit;
        byte[] image;
        final List<JsonObject> addresses = new ArrayList<>();
    }

    private static final class Order {
        String id, code, phone, serviceId, carwashServiceId, visitDate, visitTime, gender, addressId,
                cityArea, description, discountCodeId, paymentTypeId, createdDate, state = "1";
        JsonArray details = new JsonArray();
        int duration, number, netAmount, finalAmount, paidAmount, employee = -1;
        boolean paid, rated;
    }

    /** A refused request: HTTP 200, isSuccess false, statusCode 400 and this message. */
    private static final class Refused extends RuntimeException {
        Refused(String message) { super(message, null, false, false); }
    }

    /** A call without a usable login: HTTP 401, or HTTP 200 with status code 16. */
    private static final class NoLogin extends RuntimeException {
        final boolean stale;
        NoLogin(boolean stale) { super(null, null, false, false); this.stale = stale; }
    }

    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    static { reset(); }

    private BackendServer() { }

    //========================================================
    // Life cycle
    //========================================================

    /** Binds the host and port of url (e.g. "http://127.0.0.1:18080/"); does nothing if running. */
    public static synchronized void start(String url) {
        if (server != null) return;
        URI uri = URI.create(url);
        String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 50);
            s.createContext("/", BackendServer::exchange);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
            executor = pool;
            basePath = path.endsWith("/") ? path : path + "/";
            baseUrl = uri.getScheme() + "://" + host + ":" + port + basePath;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind " + url, e);
        }
    }

    public static void stop() {
        HttpServer s;
        ExecutorService pool;
        synchronized (BackendServer.class) {
            s = server;
            pool = executor;
            server = null;
            executor = null;
        }
        if (s != null) s.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** Back to the data file's state: no users, tokens, addresses, orders, messages or ratings. */
    public static synchronized void reset() {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        if (in == null) throw new IllegalStateException("backend/data.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        tempTokens.clear();
        loginTokens.clear();
        outbox.clear();
        orders.clear();
        messages.clear();
        ratings.clear();
        nextAddressId = 1;
        nextOrderCode = 1001;
        nextImage = 1;
        employeeTurn = 0;
    }

    //========================================================
    // HTTP
    //========================================================

    private static void exchange(HttpExchange ex) {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            path = path.startsWith(basePath) ? path.substring(basePath.length()) : path.replaceFirst("^/+", "");
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod().toUpperCase();
            String token = ex.getRequestHeaders().getFirst("Token");
            synchronized (BackendServer.class) {
                reply = handle(method, path, query, body, token);
            }
        } catch (Throwable t) {
            reply = json(500, status(false, 500, "خطای داخلی سرور: " + t), null, null);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            // No connection is kept for the next call: one kept when stop() closes it would leave
            // that call waiting for the client's time-out instead of failing at once.
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    private static Reply handle(String method, String path, Map<String, String> q, String body, String token) {
        try {
            if (method.equals("GET") && path.equals("pay")) return payPage(q);
            if (method.equals("GET") && path.startsWith("images/")) return image(path.substring(7));
            if (!path.startsWith("api/")) return json(404, status(false, 404, "آدرس یافت نشد"), null, null);
            String call = method + " " + path.substring(4);
            switch (call) {
                case "GET version": return ok("آخرین نسخه", data.get("version"));
                case "POST register": return register(obj(body));
                case "POST activation/verify": return verify(obj(body));
                case "POST activation/resend": return resend(obj(body));
                case "POST password/forgot": return forgot(obj(body));
                case "POST token": return login(obj(body));
                case "GET dates": return dates();   // free days and hours are public: CarWash and BuyingHome never log in for them
                // public, like the version: the about screen has no re-login of its own
                case "GET about": return ok(OK, o("about", data.get("about"), "contact", data.get("contact")));
                default: break;
            }
            User u = auth(token);
            switch (call) {
                case "POST logout":
                    loginTokens.remove(token);
                    u.token = null;
                    return ok("از حساب کاربری خارج شدید", str("خروج با موفقیت انجام شد"));
                case "GET services": return ok(OK, services());
                case "GET menu":
                    return ok(OK, o("fullname", u.fullName, "userCredit", String.valueOf(u.credit),
                            "imageUrl", u.image == null ? null : imageUrl(u)));
                case "GET rate": return getRate(u);
                case "POST rate": return postRate(u, obj(body));
                case "GET share":
                    return ok(OK, str(data.get("shareText").getAsString().replace("USERCODE", u.userCode)));
                case "GET addresses": return addresses(u);
                case "GET addresses/map": return places(u);
                case "POST addresses": return addAddress(u, obj(body));
                case "POST addresses/edit": return editAddress(u, obj(body));
                case "POST addresses/delete": return deleteAddress(u, obj(body));
                case "GET services/details": return serviceDetails(q.get("serviceId"));
                case "GET carwash":
                    return ok(OK, o("carwashServices", data.get("carwashServices"), "priceItems", data.get("priceItems")));
                case "POST price": return price(obj(body));
                case "POST discount": return discount(obj(body));
                case "POST orders": return postOrder(u, obj(body));
                case "GET orders": return orderList(u, q.get("page"));
                case "GET orders/detail": return orderDetail(u, q.get("id"));
                case "POST orders/cancel": return cancel(u, obj(body));
                case "POST orders/time": return changeTime(u, obj(body));
                case "GET orders/check": return checkOrder(u, q.get("orderCode"));
                case "GET payment/types": return paymentTypes(u);
                case "POST payment": return pay(u, obj(body));
                case "GET credit": return creditInfo(u);
                case "GET profile": return getProfile(u);
                case "POST profile": return editProfile(u, obj(body));
                case "POST messages": return message(u, obj(body));
                default: return json(404, status(false, 404, "آدرس یافت نشد"), null, null);
            }
        } catch (Refused r) {
            return json(200, status(false, 400, r.getMessage()), null, null);
        } catch (NoLogin n) {
            return n.stale ? json(200, status(false, 16, "نشست شما منقضی شده است، دوباره وارد شوید"), null, null)
                    : json(401, status(false, 401, "برای این کار باید وارد حساب کاربری شوید"), null, null);
        }
    }

    private static User auth(String token) {
        String phone = token == null ? null : loginTokens.get(token);
        User u = phone == null ? null : users.get(phone);
        if (u == null) throw new NoLogin(false);
        if (!token.equals(u.token)) throw new NoLogin(true);
        return u;
    }

    //========================================================
    // Sign-up and login
    //========================================================

    private static Reply register(JsonObject b) {
        String name = s(b, "fullName").trim();
        String phone = phone(s(b, "cellNumber"));
        String introducer = english(s(b, "introducerCode")).trim().toUpperCase();
        if (name.isEmpty()) throw new Refused("لطفا نام و نام خانوادگی را وارد کنید");
        if (!phone.matches("09[0-9]{9}")) throw new Refused("شماره تلفن همراه معتبر نیست");
        User u = users.get(phone);
        if (u != null && u.activated) throw new Refused("این شماره قبلا ثبت نام کرده است، لطفا وارد شوید");
        if (!introducer.isEmpty() && byCode(introducer) == null) throw new Refused("کد معرف وارد شده معتبر نیست");
        if (u == null) {
            u = new User();
            u.cellNumber = phone;
            u.userCode = newUserCode();
            users.put(phone, u);
        }
        u.fullName = name;
        u.introducerCode = introducer.isEmpty() ? null : introducer;
        newCode(u);
        return ok("کد فعالسازی برای شما ارسال شد", o("tokenId", newTempToken(u), "userCode", u.userCode));
    }

    private static Reply verify(JsonObject b) {
        User u = byTempToken(s(b, "tokenId"));
        if (!english(s(b, "code")).trim().equals(u.code)) throw new Refused("کد فعالسازی اشتباه است");
        tempTokens.remove(u.tempToken);
        u.tempToken = null;
        u.activated = true;
        return ok("حساب کاربری شما فعال شد", o("tokenId", newLoginToken(u)));
    }

    private static Reply resend(JsonObject b) {
        User u = byTempToken(s(b, "tokenId"));
        newCode(u);
        return ok("کد فعالسازی دوباره ارسال شد", o("tokenId", newTempToken(u)));
    }

    private static Reply forgot(JsonObject b) {
        User u = users.get(phone(s(b, "cellNumber")));
        if (u == null) throw new Refused("این شماره در سامانه ثبت نشده است");
        newCode(u);
        return ok("کد ورود جدید برای شما ارسال شد", null);
    }

    private static Reply login(JsonObject b) {
        User u = users.get(phone(s(b, "cellNumber")));
        String code = english(s(b, "activationCode")).trim();
        if (u == null || u.code == null || !u.code.equals(code)) throw new Refused("شماره تلفن یا کد ورود اشتباه است");
        u.activated = true;
        return ok("خوش آمدید", o("tokenId", newLoginToken(u)));
    }

    private static User byTempToken(String token) {
        String phone = tempTokens.get(token);
        if (phone == null) throw new Refused("درخواست نامعتبر است، لطفا دوباره ثبت نام کنید");
        return users.get(phone);
    }

    private static void newCode(User u) {
        u.code = String.valueOf(10000 + RANDOM.nextInt(90000));
        outbox.put(u.cellNumber, u.code);
    }

    private static String newTempToken(User u) {
        if (u.tempToken != null) tempTokens.remove(u.tempToken);
        u.tempToken = UUID.randomUUID().toString();
        tempTokens.put(u.tempToken, u.cellNumber);
        return u.tempToken;
    }

    private static String newLoginToken(User u) {
        u.token = UUID.randomUUID().toString();
        loginTokens.put(u.token, u.cellNumber);
        return u.token;
    }

    private static String newUserCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
            if (byCode(sb.toString()) == null) return sb.toString();
        }
    }

    private static User byCode(String userCode) {
        for (User u : users.values()) if (u.userCode.equalsIgnoreCase(userCode)) return u;
        return null;
    }

    //========================================================
    // Catalogue, dates, prices, discounts
    //========================================================

    private static JsonArray services() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            list.add(o("id", s.get("id"), "title", s.get("title"), "englishTitle", s.get("englishTitle"),
                    "imageUrl", s.get("imageUrl"), "serviceTypeCode", s.get("serviceTypeCode"), "isActive", s.get("isActive")));
        }
        return list;
    }

    private static JsonObject service(String id) {
        for (JsonElement e : data.getAsJsonArray("services"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The service detail with this id, with "serviceId" added; null if unknown. */
    private static JsonObject detail(String id) {
        for (JsonElement e : data.getAsJsonArray("services"))
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("details"))
                if (d.getAsJsonObject().get("id").getAsString().equals(id)) {
                    JsonObject copy = d.getAsJsonObject().deepCopy();
                    copy.add("serviceId", e.getAsJsonObject().get("id"));
                    return copy;
                }
        return null;
    }

    private static Reply serviceDetails(String serviceId) {
        JsonObject s = service(serviceId);
        if (s == null) throw new Refused("سرویس مورد نظر یافت نشد");
        JsonArray details = new JsonArray();
        for (JsonElement d : s.getAsJsonArray("details")) {
            JsonObject copy = d.getAsJsonObject().deepCopy();
            copy.add("iconUrl", JsonNull.INSTANCE);
            details.add(copy);
        }
        return ok(OK, o("serviceTitle", s.get("title"), "baseDuration", s.get("baseDuration"),
                "baseAmount", s.get("baseAmount"), "serviceDetails", details));
    }

    private static Reply dates() {
        JsonArray list = new JsonArray();
        LocalDate day = LocalDate.now();
        for (int i = 0; i < 7; i++, day = day.plusDays(1))
            list.add(o("date", day.toString(), "showDate", showDate(day)));
        return ok(OK, o("dates", list, "houres", data.get("hours"), "maxHourAvailable", data.get("maxHourAvailable"),
                "maxHourMessageText", data.get("maxHourMessageText"), "extraHourPrice", data.get("extraHourPrice"),
                "femalePrice", data.get("femalePrice"), "help", data.get("help"),
                "extraEmployeeMessage", data.get("extraEmployeeMessage")));
    }

    /**
     * Price and duration of the posted lines: the base of the (first line's) service plus, per line,
     * the serviceDetailInfo row for its quantity, or above the rows the highest row below it plus
     * timeStep/priceStep per extra unit.
     */
    private static Reply price(JsonObject b) {
        JsonArray lines = b.has("serviceDetails") && b.get("serviceDetails").isJsonArray() ? b.getAsJsonArray("serviceDetails") : new JsonArray();
        if (lines.size() == 0) throw new Refused("هیچ خدمتی انتخاب نشده است");
        int duration = 0, amount = 0;
        JsonObject service = null;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject d = detail(s(line, "serviceDetailId"));
            if (d == null) throw new Refused("خدمت انتخاب شده یافت نشد");
            int quantity = number(s(line, "quantity"), "تعداد وارد شده معتبر نیست");
            if (quantity < 0) throw new Refused("تعداد وارد شده معتبر نیست");
            if (service == null) service = service(d.get("serviceId").getAsString());
            int[] part = part(d, quantity);
            duration += part[0];
            amount += part[1];
        }
        duration += service.get("baseDuration").getAsInt();
        amount += service.get("baseAmount").getAsInt();
        return ok(OK, o("price", String.valueOf(amount), "duration", String.valueOf(duration)));
    }

    private static int[] part(JsonObject d, int quantity) {
        int total = 0, duration = 0, amount = 0;
        for (JsonElement e : d.getAsJsonArray("serviceDetailInfo")) {
            JsonObject row = e.getAsJsonObject();
            int t = row.get("total").getAsInt();
            if (t == quantity) return new int[]{row.get("duration").getAsInt(), row.get("amount").getAsInt()};
            if (t < quantity && t >= total) {
                total = t;
                duration = row.get("duration").getAsInt();
                amount = row.get("amount").getAsInt();
            }
        }
        int extra = quantity - total;
        return new int[]{duration + extra * d.get("timeStep").getAsInt(), amount + extra * d.get("priceStep").getAsInt()};
    }

    private static JsonObject discountCode(String idOrCode) {
        String key = english(idOrCode == null ? "" : idOrCode).trim();
        if (key.isEmpty()) return null;
        for (JsonElement e : data.getAsJsonArray("discounts")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("code").getAsString().equalsIgnoreCase(key) || d.get("discountCodeId").getAsString().equals(key)) return d;
        }
        return null;
    }

    private static Reply discount(JsonObject b) {
        String code = english(s(b, "code")).trim();
        JsonObject d = null;
        for (JsonElement e : data.getAsJsonArray("discounts"))
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) d = e.getAsJsonObject();
        if (d == null) throw new Refused("کد تخفیف وارد شده معتبر نیست");
        return ok("کد تخفیف اعمال شد", o("discountCodeId", d.get("discountCodeId"), "amount", d.get("amount")));
    }

    //========================================================
    // Addresses
    //========================================================

    private static Reply addresses(User u) {
        JsonArray list = new JsonArray();
        for (JsonObject a : u.addresses)
            list.add(o("id", a.get("id"), "title", a.get("title"), "city", a.get("city"), "cityArea", a.get("neighborhood"),
                    "body", a.get("address"), "number", a.get("plaque"), "unitNumber", a.get("unit"), "phone", a.get("phone")));
        return ok(OK, list);
    }

    private static Reply places(User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("places")) list.add(e.deepCopy());
        for (JsonObject a : u.addresses)
            if (!s(a, "lat").isEmpty() && !s(a, "lon").isEmpty())
                list.add(o("id", a.get("id"), "title", a.get("title"), "lat", a.get("lat"), "long", a.get("lon")));
        return ok(OK, list);
    }

    private static final String[] ADDRESS_FIELDS = {"title", "city", "neighborhood", "address", "plaque", "unit", "phone", "lat", "lon"};

    private static Reply addAddress(User u, JsonObject b) {
        if (s(b, "title").trim().isEmpty()) throw new Refused("لطفا عنوان آدرس را وارد کنید");
        if (s(b, "address").trim().isEmpty()) throw new Refused("لطفا آدرس را وارد کنید");
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(nextAddressId++));
        for (String f : ADDRESS_FIELDS) a.addProperty(f, f.matches("lat|lon") ? english(s(b, f)).trim() : s(b, f));
        u.addresses.add(a);
        return ok("آدرس با موفقیت ثبت شد", null);
    }

    private static JsonObject address(User u, String id) {
        for (JsonObject a : u.addresses) if (a.get("id").getAsString().equals(id)) return a;
        return null;
    }

    private static Reply editAddress(User u, JsonObject b) {
        JsonObject a = address(u, s(b, "id"));
        if (a == null) throw new Refused("آدرس مورد نظر یافت نشد");
        if (b.has("title") && s(b, "title").trim().isEmpty()) throw new Refused("لطفا عنوان آدرس را وارد کنید");
        if (b.has("address") && s(b, "address").trim().isEmpty()) throw new Refused("لطفا آدرس را وارد کنید");
        for (String f : ADDRESS_FIELDS)
            if (b.has(f) && !b.get(f).isJsonNull() && !(f.matches("lat|lon") && s(b, f).isEmpty())) a.addProperty(f, s(b, f));
        return ok("آدرس با موفقیت ویرایش شد", null);
    }

    private static Reply deleteAddress(User u, JsonObject b) {
        JsonObject a = address(u, s(b, "id"));
        if (a == null) throw new Refused("آدرس مورد نظر یافت نشد");
        u.addresses.remove(a);
        return ok("آدرس با موفقیت حذف شد", null);
    }

    //========================================================
    // Orders
    //========================================================

    private static Reply postOrder(User u, JsonObject b) {
        JsonObject s = service(s(b, "serviceId"));
        if (s == null) throw new Refused("سرویس انتخاب شده یافت نشد");
        if (!s.get("isActive").getAsBoolean()) throw new Refused("این سرویس در حال حاضر فعال نیست");
        JsonObject a = address(u, s(b, "addressId"));
        if (a == null) throw new Refused("لطفا یکی از آدرس های خود را انتخاب کنید");
        if (s(b, "visitDate").trim().isEmpty() || s(b, "visitTime").trim().isEmpty())
            throw new Refused("لطفا تاریخ و ساعت مراجعه را مشخص کنید");
        int net = number(s(b, "netAmount"), "مبلغ سفارش معتبر نیست");
        if (net < 0) throw new Refused("مبلغ سفارش معتبر نیست");
        Order o = new Order();
        o.phone = u.cellNumber;
        o.serviceId = s.get("id").getAsString();
        o.carwashServiceId = s(b, "carwashServiceId");
        if (s.get("serviceTypeCode").getAsString().equals("2") && washTitle(o.carwashServiceId) == null)
            throw new Refused("لطفا نوع خودرو را انتخاب کنید");
        if (b.has("serviceDetails") && b.get("serviceDetails").isJsonArray()) o.details = b.getAsJsonArray("serviceDetails").deepCopy();
        for (JsonElement e : o.details) {
            JsonObject d = e.isJsonObject() ? detail(s(e.getAsJsonObject(), "serviceDetailId")) : null;
            if (d == null || !d.get("serviceId").getAsString().equals(o.serviceId)) throw new Refused("خدمت انتخاب شده متعلق به این سرویس نیست");
            if (number(s(e.getAsJsonObject(), "quantity"), "تعداد وارد شده معتبر نیست") < 0) throw new Refused("تعداد وارد شده معتبر نیست");
        }
        o.duration = b.has("duration") ? number(s(b, "duration"), "مدت زمان معتبر نیست") : 0;
        int max = data.get("maxHourAvailable").getAsInt();
        int number = b.has("number") ? number(s(b, "number"), "تعداد کارشناس معتبر نیست") : 0;
        o.number = number > 0 ? number : Math.max(1, (o.duration + max - 1) / max);
        o.netAmount = net;
        JsonObject d = discountCode(s(b, "discountCodeId"));
        o.discountCodeId = d == null ? null : d.get("discountCodeId").getAsString();
        o.finalAmount = Math.max(0, net - (d == null ? 0 : d.get("amount").getAsInt()));
        o.visitDate = english(s(b, "visitDate")).trim();
        o.visitTime = english(s(b, "visitTime")).trim();
        o.gender = s(b, "employeeGender").isEmpty() ? "notimportant" : s(b, "employeeGender");
        o.addressId = a.get("id").getAsString();
        o.cityArea = s(a, "neighborhood");
        o.description = s(b, "description");
        o.createdDate = jalali(LocalDate.now());
        o.id = UUID.randomUUID().toString();
        o.code = String.valueOf(nextOrderCode++);
        orders.add(o);
        return ok("سفارش شما با موفقیت ثبت شد", o("orderId", o.id));
    }

    private static Order order(User u, String idOrCode) {
        for (Order o : orders)
            if (o.phone.equals(u.cellNumber) && (o.id.equals(idOrCode) || o.code.equals(idOrCode))) return o;
        throw new Refused("سفارش مورد نظر یافت نشد");
    }

    private static Reply orderList(User u, String page) {
        int p = 0;
        try { p = Math.max(0, Integer.parseInt(english(page == null ? "0" : page).trim())); } catch (NumberFormatException ignored) { }
        List<Order> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).phone.equals(u.cellNumber)) mine.add(orders.get(i));
        JsonArray list = new JsonArray();
        for (int i = p * 20; i < mine.size() && i < p * 20 + 20; i++) {
            Order o = mine.get(i);
            int st = Integer.parseInt(o.state);
            list.add(o("orderId", o.id, "orderCode", o.code, "serviceTitle", service(o.serviceId).get("title"),
                    "cityArea", o.cityArea, "duration", String.valueOf(o.duration), "amount", o.finalAmount,
                    "orderPaymentType", paymentTitle(o), "statusTitle", STATE_TITLES[st], "statusCode", o.state,
                    "statusColor", STATE_COLORS[st], "orderDate", o.createdDate));
        }
        return ok(OK, list);
    }

    private static Reply orderDetail(User u, String id) {
        Order o = order(u, id);
        JsonObject s = service(o.serviceId);
        JsonArray lines = new JsonArray();
        for (JsonElement e : o.details) {
            JsonObject line = e.getAsJsonObject();
            JsonObject d = detail(s(line, "serviceDetailId"));
            int q;
            try { q = Integer.parseInt(english(s(line, "quantity")).trim()); } catch (NumberFormatException x) { q = 0; }
            lines.add(o("quantity", q, "iconUrl", null, "title", d == null ? "" : d.get("title").getAsString()));
        }
        String washType = washTitle(o.carwashServiceId) == null ? "" : washTitle(o.carwashServiceId);
        JsonObject emp = o.employee < 0 ? null : employee(o.employee);
        String gender = o.gender.equals("male") ? "آقا" : o.gender.equals("female") ? "خانم" : "N/A";
        LocalDate visit = null;
        try { visit = LocalDate.parse(o.visitDate); } catch (RuntimeException ignored) { }
        return ok(OK, o("orderCode", o.code, "serviceTitle", s.get("title"), "serviceTypeCode", s.get("serviceTypeCode"),
                "visitDateTime", (visit == null ? o.visitDate : showDate(visit)) + " ساعت " + o.visitTime,
                "cityArea", o.cityArea, "description", o.description, "number", o.number, "duration", o.duration,
                "employeeGender", gender, "washType", washType, "finalAmount", o.finalAmount, "isPaid", o.paid,
                "paymentTypeTitle", paymentTitle(o), "employeeTitle", emp == null ? "" : emp.get("name").getAsString(),
                "employeePhone", emp == null ? "" : emp.get("cellNumber").getAsString(), "employeeImageUrl", "",
                "serviceDetails", lines, "statusCode", o.state, "statusTitle", STATE_TITLES[Integer.parseInt(o.state)]));
    }

    private static Reply cancel(User u, JsonObject b) {
        Order o = order(u, s(b, "orderId"));
        if (!o.state.equals("1") && !o.state.equals("2"))
            throw new Refused("این سفارش در وضعیت فعلی قابل لغو نیست");
        o.state = "5";
        u.credit += o.paidAmount;   // whatever was paid goes back to the user's credit
        o.paidAmount = 0;
        o.paid = false;
        return ok("سفارش شما لغو شد", null);
    }

    private static Reply changeTime(User u, JsonObject b) {
        Order o = order(u, s(b, "orderId"));
        String type = service(o.serviceId).get("serviceTypeCode").getAsString();
        if (!o.state.equals("3")) throw new Refused("مدت زمان فقط هنگام انجام کار قابل تغییر است");
        if (!type.equals("1") && !type.equals("4")) throw new Refused("مدت زمان این سرویس قابل تغییر نیست");
        int duration = number(s(b, "duration"), "مدت زمان معتبر نیست");
        if (duration < o.duration) throw new Refused("مدت زمان جدید نمی تواند کمتر از مدت فعلی باشد");
        int added = (duration - o.duration) * Integer.parseInt(data.get("extraHourPrice").getAsString());
        int max = data.get("maxHourAvailable").getAsInt();
        o.duration = duration;
        o.number = Math.max(o.number, (duration + max - 1) / max);
        o.netAmount += added;
        o.finalAmount += added;
        o.paid = o.paidAmount >= o.finalAmount;
        return ok("مدت زمان سفارش تغییر کرد", o("finalAmount", o.finalAmount));
    }

    private static Reply checkOrder(User u, String code) {
        Order o = order(u, code == null ? "" : english(code).trim());
        JsonObject emp = o.employee < 0 ? null : employee(o.employee);
        return ok(OK, o("hasEmploye", emp != null, "name", emp == null ? "" : emp.get("name").getAsString(),
                "cellNumber", emp == null ? "" : emp.get("cellNumber").getAsString(), "imageUrl", ""));
    }

    private static String washTitle(String carwashServiceId) {
        for (JsonElement e : data.getAsJsonArray("carwashServices"))
            if (e.getAsJsonObject().get("carwashServiceId").getAsString().equals(carwashServiceId))
                return e.getAsJsonObject().get("carwashServiceTitle").getAsString();
        return null;
    }

    private static JsonObject employee(int i) {
        return data.getAsJsonArray("employees").get(i).getAsJsonObject();
    }

    //========================================================
    // Payment and credit
    //========================================================

    private static String paymentTitle(Order o) {
        JsonObject t = paymentType(o.paymentTypeId);
        return t == null ? NOT_PAID : t.get("title").getAsString();
    }

    private static JsonObject paymentType(String id) {
        if (id == null) return null;
        for (JsonElement e : data.getAsJsonArray("paymentTypes"))
            if (e.getAsJsonObject().get("paymetTypeId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static Reply paymentTypes(User u) {
        return ok(OK, o("paymentType", data.get("paymentTypes"), "banks", data.get("banks"),
                "remainAmount", String.valueOf(u.credit), "url", baseUrl + "pay?amount=AMOUNTVALUE&bank=BANKVALUE&order=ORDERCODE"));
    }

    private static Reply pay(User u, JsonObject b) {
        Order o = order(u, english(s(b, "orderCode")).trim());
        JsonObject type = paymentType(s(b, "paymentTypeId"));
        if (type == null || !type.get("isActive").getAsBoolean()) throw new Refused("لطفا نوع پرداخت را انتخاب کنید");
        if (o.paid) throw new Refused("این سفارش قبلا پرداخت شده است");
        if (o.state.equals("5")) throw new Refused("این سفارش لغو شده است");
        String title = type.get("title").getAsString();
        if (title.equals("نقدی")) {
            o.paymentTypeId = type.get("paymetTypeId").getAsString();
            return ok("نوع پرداخت ثبت شد", str("پرداخت نقدی ثبت شد، مبلغ " + o.finalAmount + " تومان را به کارشناس پرداخت کنید"));
        }
        if (title.equals("اعتباری")) {
            int due = o.finalAmount - o.paidAmount;
            if (u.credit < due) throw new Refused("اعتبار شما برای پرداخت این سفارش کافی نیست");
            u.credit -= due;
            o.paymentTypeId = type.get("paymetTypeId").getAsString();
            o.paidAmount = o.finalAmount;
            o.paid = true;
            return ok("پرداخت انجام شد", str("مبلغ " + due + " تومان از اعتبار شما کسر شد"));
        }
        throw new Refused("برای پرداخت آنلاین از درگاه بانک استفاده کنید");
    }

    private static Reply creditInfo(User u) {
        JsonArray amounts = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("creditAmounts")) amounts.add(o("amount", e));
        return ok(OK, o("credit", amounts, "banks", data.get("banks"), "remainAmount", String.valueOf(u.credit),
                "url", baseUrl + "pay?amount=AMOUNTVALUE&bank=BANKVALUE&user=" + u.userCode));
    }

    /** The bank page: pays an order online (order=code) or raises a user's credit (user=userCode). */
    private static Reply payPage(Map<String, String> q) {
        String bank = english(q.getOrDefault("bank", "")).trim();
        boolean knownBank = false;
        for (JsonElement e : data.getAsJsonArray("banks")) knownBank |= e.getAsJsonObject().get("id").getAsString().equals(bank);
        if (!knownBank) return html(400, "بانک انتخاب شده معتبر نیست.");
        int amount;
        try { amount = Integer.parseInt(english(q.getOrDefault("amount", "")).replace(",", "").trim()); } catch (NumberFormatException e) { amount = -1; }
        String code = english(q.getOrDefault("order", "")).trim();
        if (!code.isEmpty()) {
            Order o = null;
            for (Order x : orders) if (x.code.equals(code)) o = x;
            if (o == null) return html(404, "سفارش یافت نشد.");
            if (o.paid) return html(200, "این سفارش قبلا پرداخت شده است.");
            if (o.state.equals("5")) return html(400, "این سفارش لغو شده است.");
            o.paid = true;
            o.paidAmount = o.finalAmount;
            for (JsonElement e : data.getAsJsonArray("paymentTypes"))
                if (e.getAsJsonObject().get("title").getAsString().equals("پرداخت آنلاین"))
                    o.paymentTypeId = e.getAsJsonObject().get("paymetTypeId").getAsString();
            return html(200, "پرداخت سفارش " + o.code + " به مبلغ " + o.finalAmount + " تومان با موفقیت انجام شد.");
        }
        User u = byCode(q.getOrDefault("user", ""));
        if (u == null) return html(404, "کاربر یافت نشد.");
        if (amount <= 0) return html(400, "مبلغ وارد شده معتبر نیست.");
        u.credit += amount;
        return html(200, "مبلغ " + amount + " تومان به اعتبار شما افزوده شد. اعتبار فعلی: " + u.credit + " تومان");
    }

    //========================================================
    // Rating, profile, messages
    //========================================================

    private static Reply getRate(User u) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.phone.equals(u.cellNumber) && o.state.equals("4") && !o.rated) {
                JsonObject emp = o.employee < 0 ? null : employee(o.employee);
                return ok(OK, o("orderCode", o.code, "employeeName", emp == null ? "" : emp.get("name").getAsString(),
                        "employeeImageUrl", "", "serviceType", service(o.serviceId).get("title"),
                        "badReason", data.get("badReasons"), "goodReason", data.get("goodReasons")));
            }
        }
        return ok(OK, null);
    }

    private static Reply postRate(User u, JsonObject b) {
        Order o = order(u, english(s(b, "orderCode")).trim());
        if (!o.state.equals("4")) throw new Refused("این سفارش هنوز انجام نشده است");
        if (o.rated) throw new Refused("این سفارش قبلا امتیاز داده شده است");
        int stars = number(s(b, "starNumber"), "لطفا امتیاز را انتخاب کنید");
        if (stars < 1 || stars > 5) throw new Refused("لطفا امتیاز را انتخاب کنید");
        o.rated = true;
        ratings.add(o("cellNumber", u.cellNumber, "orderCode", o.code, "starNumber", String.valueOf(stars),
                "commentItems", b.has("commentItems") && b.get("commentItems").isJsonArray() ? b.get("commentItems") : new JsonArray(),
                "commentDesc", s(b, "commentDesc")));
        return ok("از ثبت نظر شما سپاسگزاریم", str("از ثبت نظر شما سپاسگزاریم"));
    }

    private static Reply getProfile(User u) {
        JsonObject body = new JsonObject();
        body.add("status", status(true, 200, OK));
        body.add("profileResult", o("fullName", u.fullName, "cellNum", u.cellNumber, "email", u.email,
                "gender", u.gender, "birthDate", u.birthDate, "imageUrl", u.image == null ? "" : imageUrl(u)));
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply editProfile(User u, JsonObject b) {
        String name = s(b, "fullName").trim();
        String email = s(b, "email").trim();
        String introducer = english(s(b, "introducerCode")).trim().toUpperCase();
        if (name.isEmpty()) throw new Refused("لطفا نام و نام خانوادگی را وارد کنید");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("ایمیل وارد شده معتبر نیست");
        if (!introducer.isEmpty() && (byCode(introducer) == null || introducer.equals(u.userCode)))
            throw new Refused("کد معرف وارد شده معتبر نیست");
        byte[] image = null;
        String encoded = s(b, "imageUrl").trim();
        if (!encoded.isEmpty()) {
            try { image = Base64.getMimeDecoder().decode(encoded); } catch (IllegalArgumentException e) { }
            if (image == null || image.length < 8 || (image[0] & 0xff) != 0x89 || image[1] != 'P' || image[2] != 'N' || image[3] != 'G')
                throw new Refused("تصویر ارسال شده معتبر نیست");
        }
        u.fullName = name;
        u.email = email;
        u.gender = s(b, "gender").isEmpty() ? u.gender : s(b, "gender");
        u.birthDate = s(b, "birthDate").trim().isEmpty() ? null : s(b, "birthDate").trim();
        if (!introducer.isEmpty() && u.introducerCode == null) u.introducerCode = introducer;
        if (image != null) {
            u.image = image;
            u.imageName = u.userCode + "-" + nextImage++;
        }
        return ok("اطلاعات شما با موفقیت ذخیره شد", null);
    }

    private static String imageUrl(User u) {
        return baseUrl + "images/" + u.imageName + ".png";
    }

    private static Reply image(String name) {
        for (User u : users.values())
            if (u.image != null && (u.imageName + ".png").equals(name)) return new Reply(200, "image/png", u.image.clone());
        return json(404, status(false, 404, "تصویر یافت نشد"), null, null);
    }

    private static Reply message(User u, JsonObject b) {
        String subject = s(b, "subject").trim(), text = s(b, "body").trim();
        if (subject.isEmpty()) throw new Refused("لطفا موضوع پیام را وارد کنید");
        if (text.isEmpty()) throw new Refused("لطفا متن پیام را وارد کنید");
        messages.add(o("cellNumber", u.cellNumber, "subject", subject, "body", text));
        return ok("پیام شما دریافت شد، از تماس شما سپاسگزاریم", str("پیام شما دریافت شد، از تماس شما سپاسگزاریم"));
    }

    //========================================================
    // Helpers
    //========================================================

    private static Reply ok(String message, JsonElement result) {
        return json(200, status(true, 200, message), "result", result == null ? JsonNull.INSTANCE : result);
    }

    private static Reply json(int code, JsonObject status, String key, JsonElement value) {
        JsonObject body = new JsonObject();
        body.add("status", status);
        if (key != null) body.add(key, value);
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int code, String text) {
        String page = "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head>"
                + "<body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p><p>به برنامه بازگردید.</p></body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject status(boolean success, int code, String message) {
        return o("isSuccess", success, "statusCode", code, "message", message);
    }

    /** A JSON object from name/value pairs; values are JsonElements, strings, numbers, booleans or null. */
    private static JsonObject o(Object... pairs) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            obj.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return obj;
    }

    private static JsonElement str(String s) {
        return GSON.toJsonTree(s);
    }

    private static JsonObject obj(String body) {
        if (body == null || body.trim().isEmpty()) return new JsonObject();
        try {
            JsonElement e = new JsonParser().parse(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new Refused("درخواست ارسال شده نامعتبر است");
    }

    /** A member as a string: "" when absent or null, the text of a primitive, else its JSON. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int number(String text, String refusal) {
        try {
            return Integer.parseInt(english(text).replace(",", "").trim());
        } catch (NumberFormatException e) {
            throw new Refused(refusal);
        }
    }

    /** Persian and Arabic-Indic digits to English digits. */
    private static String english(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') sb.append((char) ('0' + (c - '۰')));
            else if (c >= '٠' && c <= '٩') sb.append((char) ('0' + (c - '٠')));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static String persian(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) sb.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        return sb.toString();
    }

    /** A phone in the form 09xxxxxxxxx: English digits, no separators, +98/0098/98 prefix to 0. */
    private static String phone(String raw) {
        String p = english(raw == null ? "" : raw).replaceAll("[\\s\\-()]", "");
        if (p.startsWith("+98")) p = "0" + p.substring(3);
        else if (p.startsWith("0098")) p = "0" + p.substring(4);
        else if (p.startsWith("98") && p.length() == 12) p = "0" + p.substring(2);
        else if (p.startsWith("9") && p.length() == 10) p = "0" + p;
        return p;
    }

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /** "شنبه ۱۲ مرداد": the weekday and the Persian (Jalali) day and month. */
    private static String showDate(LocalDate day) {
        String[] weekdays = {"دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};
        int[] j = toJalali(day);
        return weekdays[day.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()] + " " + persian(String.valueOf(j[2])) + " " + MONTHS[j[1] - 1];
    }

    private static String jalali(LocalDate day) {
        int[] j = toJalali(day);
        return String.format("%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    private static int[] toJalali(LocalDate day) {
        int gy = day.getYear(), gm = day.getMonthValue(), gd = day.getDayOfMonth();
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        return days < 186 ? new int[]{jy, 1 + days / 31, 1 + days % 31} : new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    //========================================================
    // Test and admin hooks (the operator's side of the service)
    //========================================================

    /** The address the server answers on, e.g. "http://127.0.0.1:18080/". */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** Publishes a new version of the app, required or optional, with its download link. */
    public static synchronized void publishVersion(String versionNumber, String link, boolean necessary) {
        JsonObject version = new JsonObject();
        version.addProperty("versionNumber", versionNumber);
        version.addProperty("link", link);
        version.addProperty("isNeccessary", necessary);
        data.add("version", version);
    }

    /** The last activation code "sent by SMS" to this phone (any accepted form), or null. */
    public static synchronized String lastCode(String cellNumber) {
        return outbox.get(phone(cellNumber));
    }

    /** That login token then gets HTTP 200 with status code 16. */
    public static synchronized void expireToken(String token) {
        String phone = loginTokens.get(token);
        User u = phone == null ? null : users.get(phone);
        if (u != null && token.equals(u.token)) u.token = null;
    }

    /** Sets an order's state ("1".."5"); an order in state 2..4 without an employee gets one. */
    public static synchronized void setOrderState(String orderId, String statusCode) {
        Order o = anyOrder(orderId);
        int st = Integer.parseInt(statusCode);
        if (st < 1 || st > 5) throw new IllegalArgumentException("no such state: " + statusCode);
        if (st >= 2 && st <= 4 && o.employee < 0) o.employee = pickEmployee(o);
        o.state = statusCode;
    }

    /** An employee from the data file (matching the wanted gender when possible) takes the order: state "2". */
    public static synchronized void assignEmployee(String orderId) {
        Order o = anyOrder(orderId);
        o.employee = pickEmployee(o);
        o.state = "2";
    }

    public static synchronized int credit(String cellNumber) {
        return user(cellNumber).credit;
    }

    public static synchronized void setCredit(String cellNumber, int amount) {
        user(cellNumber).credit = amount;
    }

    /** Stored support messages as a JSON array of {cellNumber, subject, body}; null phone: everyone's. */
    public static synchronized String messages(String cellNumber) {
        return GSON.toJson(filter(messages, cellNumber));
    }

    /** Stored ratings as a JSON array of {cellNumber, orderCode, starNumber, commentItems, commentDesc}. */
    public static synchronized String ratings(String cellNumber) {
        return GSON.toJson(filter(ratings, cellNumber));
    }

    /** The user's record as JSON (fullName, cellNumber, userCode, activated, credit, email, gender, ...), or null. */
    public static synchronized String profile(String cellNumber) {
        User u = users.get(phone(cellNumber));
        if (u == null) return null;
        return GSON.toJson(o("fullName", u.fullName, "cellNumber", u.cellNumber, "userCode", u.userCode,
                "activated", u.activated, "credit", u.credit, "email", u.email, "gender", u.gender, "birthDate", u.birthDate,
                "introducerCode", u.introducerCode, "imageUrl", u.image == null ? "" : imageUrl(u),
                "addresses", GSON.toJsonTree(u.addresses)));
    }

    /** The user's orders, oldest first, as a JSON array with every stored field. */
    public static synchronized String orders(String cellNumber) {
        String p = phone(cellNumber);
        JsonArray list = new JsonArray();
        for (Order o : orders) {
            if (!o.phone.equals(p)) continue;
            JsonObject j = GSON.toJsonTree(o).getAsJsonObject();
            j.add("employeeName", o.employee < 0 ? JsonNull.INSTANCE : employee(o.employee).get("name"));
            j.addProperty("paymentTypeTitle", paymentTitle(o));
            list.add(j);
        }
        return GSON.toJson(list);
    }

    private static List<JsonObject> filter(List<JsonObject> list, String cellNumber) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : list)
            if (cellNumber == null || j.get("cellNumber").getAsString().equals(phone(cellNumber))) out.add(j.deepCopy());
        return out;
    }

    private static User user(String cellNumber) {
        User u = users.get(phone(cellNumber));
        if (u == null) throw new IllegalArgumentException("no such user: " + cellNumber);
        return u;
    }

    private static Order anyOrder(String idOrCode) {
        for (Order o : orders) if (o.id.equals(idOrCode) || o.code.equals(idOrCode)) return o;
        throw new IllegalArgumentException("no such order: " + idOrCode);
    }

    private static int pickEmployee(Order o) {
        JsonArray all = data.getAsJsonArray("employees");
        for (int i = 0; i < all.size(); i++) {
            int k = (employeeTurn + i) % all.size();
            if (o.gender.equals("notimportant") || o.gender.equals(all.get(k).getAsJsonObject().get("gender").getAsString())) {
                employeeTurn = k + 1;
                return k;
            }
        }
        return employeeTurn++ % all.size();
    }
}
