/*
 * Stand-in for the SDK's account and pay server, which can't be had here: a plain server for runs
 * and tests on this machine, not the real service. It serves the nine ApiService paths under
 * /app/sdk/v1/ with the SDK's NetData encoding (request body data=<urlencoded Base64 of the JSON>,
 * reply {"code":..,"message":..,"data":"<Base64 of a JSON object>"}). Accounts live in memory;
 * codes sent to a phone are random and printed on the console. It is a billing stand-in too:
 * every order is unpaid (state 0) until test code calls markPaid.
 *
 * Run: java stubs/SdkServer.java [port]   (0 or nothing: a free port; it prints the base URL)
 */
package net.welbedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SdkServer {

    private static final String BASE_PATH = "/app/sdk/v1/";
    private static final Pattern FIELD = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    private static final class Account {
        final String uid;
        final String username;
        String password;
        String phone;

        Account(String uid, String username, String password, String phone) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.phone = phone;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SDK stand-in server at " + server.baseUrl());
    }

    /** Listens on 127.0.0.1 at the port, or at a free one for 0. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Listens again at the same port, keeping the accounts. */
    public void restart() throws IOException {
        start(server.getAddress().getPort());
    }

    /** The base URL to give the SDK in the system property welbedex.sdk.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** Marks an order paid. Only test code calls this: the stand-in itself never takes a payment. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** The last code sent to the phone, as the player would read it there; null if none. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** The decoded fields of each request so far, with its path under "path". */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            Map<String, String> request = decode(body);
            request.put("path", path);
            reply = answer(path, request);
        } catch (RuntimeException e) {
            reply = reply(400, "请求无法解析", "{}");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, Map<String, String> request) {
        requests.add(request);
        String phone = request.get("phone");
        switch (path) {
            case "init":
                return ok("{}");
            case "phonevcode": {
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return reply(1004, "无法识别该手机号码", "{}");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("code for " + phone + ": " + code);
                return ok("{}");
            }
            case "verify-phonevcode":
                return codeMatches(request) ? ok("{}") : reply(1003, "验证码错误", "{}");
            case "login": {
                String name = request.get("account");
                Account account = "2".equals(request.get("login_type")) ? byPhone(name) : byUsername(name);
                if (account == null) {
                    return reply(1001, "账号不存在", "{}");
                }
                if (!account.password.equals(request.get("password"))) {
                    return reply(1002, "密码错误", "{}");
                }
                return ok(loggedIn(account));
            }
            case "logout":
                tokens.remove(request.get("token"));
                return ok("{}");
            case "register": {
                if ("2".equals(request.get("register_type"))) {
                    if (!codeMatches(request)) {
                        return reply(1003, "验证码错误", "{}");
                    }
                    if (byPhone(phone) != null) {
                        return reply(1005, "该手机号已注册", "{}");
                    }
                    return ok(loggedIn(newAccount(phone, phone)));
                }
                String username;
                do {
                    username = "cx" + (10000000 + random.nextInt(90000000));
                } while (byUsername(username) != null);
                return ok(loggedIn(newAccount(username, null)));
            }
            case "reset-password": {
                if (!codeMatches(request)) {
                    return reply(1003, "验证码错误", "{}");
                }
                Account account = byPhone(phone);
                if (account == null) {
                    return reply(1006, "该手机号未绑定账号", "{}");
                }
                account.password = request.get("password");
                return ok(loggedIn(account));
            }
            case "bind-phone": {
                Account account = byUsername(request.get("account"));
                if (account == null || !account.password.equals(request.get("password"))) {
                    return reply(1002, "账号或密码错误", "{}");
                }
                if (!codeMatches(request)) {
                    return reply(1003, "验证码错误", "{}");
                }
                Account owner = byPhone(phone);
                if (owner != null && owner != account) {
                    return reply(1009, "该手机号已绑定其他账号", "{}");
                }
                account.phone = phone;
                return ok("{}");
            }
            case "pay/query":
                return ok("{\"state\":" + (paidOrders.contains(request.get("order_id")) ? 2 : 0) + "}");
            default:
                return reply(404, "未知接口", "{}");
        }
    }

    private boolean codeMatches(Map<String, String> request) {
        String code = codes.get(request.get("phone"));
        return code != null && code.equals(request.get("vcode"));
    }

    private Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(String username, String phone) {
        String uid = String.valueOf(accounts.size() + 1);
        String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
        Account account = new Account(uid, username, password, phone);
        accounts.put(uid, account);
        return account;
    }

    private String loggedIn(Account account) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, account.uid);
        return "{\"uid\":" + quote(account.uid) + ",\"username\":" + quote(account.username)
                + ",\"password\":" + quote(account.password) + ",\"token\":" + quote(token)
                + ",\"need_bind_phone\":" + (account.phone == null) + "}";
    }

    private static String ok(String data) {
        return reply(200, "成功", data);
    }

    private static String reply(int code, String message, String data) {
        String encoded = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        return "{\"code\":" + code + ",\"message\":" + quote(message) + ",\"data\":" + quote(encoded) + "}";
    }

    /** data=<urlencoded Base64 of a flat JSON object> to its fields; null values are left out. */
    private static Map<String, String> decode(String body) {
        if (!body.startsWith("data=")) {
            throw new IllegalArgumentException("no data field");
        }
        String base64 = URLDecoder.decode(body.substring(5), StandardCharsets.UTF_8);
        String json = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = FIELD.matcher(json);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) {
                fields.put(unquote(matcher.group(1)), unquote(value.substring(1, value.length() - 1)));
            } else if (!value.equals("null")) {
                fields.put(unquote(matcher.group(1)), value);
            }
        }
        return fields;
    }

    private static String unquote(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            switch (next) {
                case 'u':
                    out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                case 'n':
                    out.append('\n');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 'b':
                    out.append('\b');
                    break;
                case 'f':
                    out.append('\f');
                    break;
                default:
                    out.append(next);
            }
        }
        return out.toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
