package com.solteza.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the app's own backend (server.example and api.example in the code), reached through
 * the setting translate.backend:
 * - .../users/getUserInfo answers errno 0 and data.vipLevel, 1 for a device (the deviceid header)
 *   with a verified purchase, else 0;
 * - .../order/googleVerify refuses a form whose sign is not the MD5 of its other fields as
 *   key=value joined by &amp; in key order, then asks billing whether the purchase is paid. Here
 *   billing answers unpaid, so it refuses those too and no device becomes VIP.
 */
public class BackendServer extends StubServer {
    private final Set<String> vipDevices = ConcurrentHashMap.newKeySet();
    private final Predicate<Map<String, String>> billing;

    /**
     * billing tells whether a purchase's fields (verifyData, verifySignature) are paid.
     */
    public BackendServer(int port, Predicate<Map<String, String>> billing) throws IOException {
        super(port);
        this.billing = billing;
    }

    @Override
    protected Object answer(HttpExchange exchange, Map<String, String> fields) {
        String path = exchange.getRequestURI().getPath();
        String device = String.valueOf(exchange.getRequestHeaders().getFirst("deviceid"));
        if (path.endsWith("/users/getUserInfo")) {
            return Map.of("errno", 0, "errmsg", "", "data", Map.of("vipLevel", vipDevices.contains(device) ? 1 : 0));
        }
        if (!path.endsWith("/order/googleVerify")) {
            return Map.of("errno", 404, "errmsg", "no such path");
        }
        String sign = fields.remove("sign");
        StringJoiner signed = new StringJoiner("&");
        fields.forEach((key, value) -> signed.add(key + "=" + value));
        if (sign == null || !sign.equals(md5(signed.toString()))) {
            return Map.of("errno", 1, "errmsg", "bad sign");
        }
        if (!billing.test(fields)) {
            return Map.of("errno", 2, "errmsg", "purchase not paid");
        }
        vipDevices.add(device);
        return Map.of("errno", 0, "errmsg", "");
    }
}
