package com.solteza.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Baidu's general translation API, reached through the setting translate.api. It
 * takes q, from, to, appid, salt and sign as that API does, accepts the app id and secret key
 * pairs it is started with, and refuses others with the API's error_code and error_msg. There is
 * no translation engine here: each line of q comes back as dst marked with the target language,
 * "hello" to zh as "[zh] hello".
 */
public class TranslateServer extends StubServer {
    private final Map<String, String> secretKeys;

    /**
     * secretKeys maps each accepted app id to its secret key.
     */
    public TranslateServer(int port, Map<String, String> secretKeys) throws IOException {
        super(port);
        this.secretKeys = secretKeys;
    }

    @Override
    protected Object answer(HttpExchange exchange, Map<String, String> fields) {
        for (String name : new String[]{"q", "from", "to", "appid", "salt", "sign"}) {
            if (fields.getOrDefault(name, "").isEmpty()) {
                return Map.of("error_code", "54000", "error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
            }
        }
        String secretKey = secretKeys.get(fields.get("appid"));
        if (secretKey == null) {
            return Map.of("error_code", "52003", "error_msg", "UNAUTHORIZED USER");
        }
        if (!fields.get("sign").equals(md5(fields.get("appid") + fields.get("q") + fields.get("salt") + secretKey))) {
            return Map.of("error_code", "54001", "error_msg", "Invalid Sign");
        }
        List<Map<String, String>> results = new ArrayList<>();
        for (String line : fields.get("q").split("\n")) {
            results.add(Map.of("src", line, "dst", "[" + fields.get("to") + "] " + line));
        }
        return Map.of("from", fields.get("from"), "to", fields.get("to"), "trans_result", results);
    }
}
