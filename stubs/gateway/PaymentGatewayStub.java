package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small stand-in for the card payment gateway, which can't be had here.
 *
 * It serves the three calls the app makes over HTTPS on 127.0.0.1, with the self-signed key store
 * the build makes (System properties javax.net.ssl.trustStore / trustStorePassword, the same file
 * the client trusts):
 * POST tokens (a token made from the card data), POST orders and PUT orders/{orderCode}.
 * As a billing stand-in it takes no money: every order and every 3-D Secure result answers
 * paymentStatus FAILED. It has no paid mode. The decisions are the protected methods token, order
 * and confirm; only code among the tests may override them.
 */
public class PaymentGatewayStub {
    private static final String TOKENS = "/v1/tokens";
    private static final String ORDERS = "/v1/orders";
    private static final String THREE_DS = "/v1/3ds";

    /** token -> the card it was made from */
    protected final Map<String, JsonObject> cards = new ConcurrentHashMap<String, JsonObject>();
    /** orderCode -> the order request */
    protected final Map<String, JsonObject> orders = new ConcurrentHashMap<String, JsonObject>();

    private HttpsServer server;

    public static PaymentGatewayStub start(int port) throws Exception {
        return new PaymentGatewayStub().listen(port);
    }

    /** Starts this instance (subclasses: new MyGateway().listen(0)); port 0 takes a free port. */
    public PaymentGatewayStub listen(int port) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/gateway-keystore.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(path);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(TOKENS, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = body(exchange);
                if (!"POST".equals(exchange.getRequestMethod()) || !TOKENS.equals(exchange.getRequestURI().getPath())) {
                    send(exchange, error(405, "Use POST " + TOKENS));
                } else if (request == null) {
                    send(exchange, error(400, "The body is not a JSON object"));
                } else {
                    send(exchange, token(request));
                }
            }
        });
        server.createContext(ORDERS, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = body(exchange);
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                if (request == null) {
                    send(exchange, error(400, "The body is not a JSON object"));
                } else if ("POST".equals(method) && ORDERS.equals(path)) {
                    JsonObject reply = checkOrder(request);
                    if (reply == null) {
                        reply = order(request);
                        if (reply.has("orderCode")) {
                            orders.put(reply.get("orderCode").getAsString(), request);
                        }
                    }
                    send(exchange, reply);
                } else if ("PUT".equals(method) && path.startsWith(ORDERS + "/")) {
                    String orderCode = path.substring(ORDERS.length() + 1);
                    if (!orders.containsKey(orderCode)) {
                        send(exchange, error(404, "Unknown order " + orderCode));
                    } else {
                        send(exchange, confirm(orderCode, request));
                    }
                } else {
                    send(exchange, error(405, "Use POST " + ORDERS + " or PUT " + ORDERS + "/{orderCode}"));
                }
            }
        });
        // The page ThreeDWebView's form posts to (PaReq, TermUrl, MD); it answers the two <li>
        // lines "PaRes: .." and "MD: .." that the app reads back once the TermUrl page shows
        // them (the issuer posts them there). Only a redirectURL leads here.
        server.createContext(THREE_DS, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String paReq = "", md = "";
                for (String pair : form.split("&")) {
                    String[] kv = pair.split("=", 2);
                    String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                    if (kv[0].equals("PaReq")) paReq = value;
                    if (kv[0].equals("MD")) md = value;
                }
                String page = "<html><body><ul><li>PaRes: " + UUID.nameUUIDFromBytes(paReq.getBytes(StandardCharsets.UTF_8))
                        + "\n</li><li>MD: " + md + "\n</li></ul></body></html>";
                byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public String tokensUrl() {
        return base() + TOKENS;
    }

    public String ordersUrl() {
        return base() + ORDERS;
    }

    /** The 3-D Secure page, for a redirectURL. */
    public String threeDsUrl() {
        return base() + THREE_DS;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** POST tokens: a reusable token made from the card data; a malformed card is refused. */
    protected JsonObject token(JsonObject request) {
        JsonObject card = request.has("paymentMethod") && request.get("paymentMethod").isJsonObject()
                ? request.getAsJsonObject("paymentMethod") : null;
        if (text(request, "clientKey").isEmpty()) {
            return error(400, "clientKey is missing");
        }
        if (card == null) {
            return error(400, "paymentMethod is missing");
        }
        String number = text(card, "cardNumber").replace(" ", "");
        String month = text(card, "expiryMonth");
        String year = text(card, "expiryYear");
        if (!number.matches("\\d{12,19}")) {
            return error(400, "cardNumber must be 12 to 19 digits");
        }
        if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12
                || !year.matches("\\d{2}|\\d{4}")) {
            return error(400, "The expiry date is not valid");
        }
        int y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
        Calendar now = Calendar.getInstance();
        if (y * 12 + Integer.parseInt(month) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return error(400, "The card has expired");
        }
        if (!text(card, "cvc").matches("\\d{3,4}")) {
            return error(400, "cvc must be 3 or 4 digits");
        }
        String token = "TEST_SU_" + UUID.nameUUIDFromBytes((number + "/" + month + "/" + y).getBytes(StandardCharsets.UTF_8));
        cards.put(token, card);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.addProperty("reusable", request.has("reusable") && request.get("reusable").getAsBoolean());
        return reply;
    }

    /** The order checks every answer rests on: a known token and a positive amount. */
    private JsonObject checkOrder(JsonObject request) {
        if (!cards.containsKey(text(request, "token"))) {
            return error(400, "Unknown token");
        }
        if (!text(request, "amount").matches("0*[1-9]\\d*")) {
            return error(400, "amount must be a positive whole number of minor units");
        }
        return null;
    }

    /** POST orders: a billing stand-in takes no payment, so every order is FAILED. */
    protected JsonObject order(JsonObject request) {
        return orderReply(request, "FAILED");
    }

    /** PUT orders/{orderCode} with the 3-D Secure result: FAILED as well. */
    protected JsonObject confirm(String orderCode, JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("orderCode", orderCode);
        reply.addProperty("paymentStatus", "FAILED");
        return reply;
    }

    /** An order reply with a new orderCode and the given paymentStatus. */
    protected JsonObject orderReply(JsonObject request, String paymentStatus) {
        JsonObject reply = new JsonObject();
        reply.addProperty("orderCode", UUID.randomUUID().toString());
        reply.addProperty("token", text(request, "token"));
        reply.addProperty("orderDescription", text(request, "orderDescription"));
        reply.addProperty("amount", Long.parseLong(text(request, "amount")));
        reply.addProperty("currencyCode", text(request, "currencyCode"));
        reply.addProperty("paymentStatus", paymentStatus);
        return reply;
    }

    /** An error reply; its httpStatusCode becomes the HTTP status. */
    protected static JsonObject error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("httpStatusCode", status);
        reply.addProperty("message", message);
        return reply;
    }

    protected static String text(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, JsonObject reply) throws IOException {
        int status = reply.has("httpStatusCode") ? reply.get("httpStatusCode").getAsInt() : 200;
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
