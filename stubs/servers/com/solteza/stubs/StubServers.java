package com.solteza.stubs;

import java.io.IOException;
import java.util.Map;

/**
 * Starts both stand-in servers and points the app's settings (system properties) at them.
 * As a program it keeps them on ports 8801 and 8802 until stopped.
 */
public final class StubServers {
    /**
     * The app id and secret key pairs that the app's code uses.
     */
    public static final Map<String, String> APP_KEYS = Map.of(
            "YOUR_APP_ID", "YOUR_SECRET_KEY",
            "YOUR_BAIDU_TRANSLATE_APP_ID", "YOUR_BAIDU_TRANSLATE_SECRET");

    public final BackendServer backend;
    public final TranslateServer translate;

    /**
     * Port 0 takes a free port. Billing here answers unpaid.
     */
    public StubServers(int backendPort, int translatePort) throws IOException {
        backend = new BackendServer(backendPort, purchase -> false);
        translate = new TranslateServer(translatePort, APP_KEYS);
        System.setProperty("translate.backend", backend.address());
        System.setProperty("translate.api", translate.address() + "/api/trans/vip/translate");
    }

    public void stop() {
        backend.stop();
        translate.stop();
    }

    public static void main(String[] args) throws IOException {
        new StubServers(8801, 8802);
        System.out.println("-Dtranslate.backend=" + System.getProperty("translate.backend")
                + " -Dtranslate.api=" + System.getProperty("translate.api"));
    }
}
