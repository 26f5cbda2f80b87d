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

    /** Binds the host and port of baseUrl (e.g. "http://127.0.0.1:18080/"); does nothing if running. */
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
