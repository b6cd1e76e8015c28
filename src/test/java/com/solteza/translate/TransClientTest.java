/*
 * Tests the translation client against the test servers. A request signed with the expected app id
 * and key returns one trans_result entry per input line. A wrong key or a wrong app id returns an
 * error code. With the servers stopped, the callback receives an error message.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solteza.translate.activity.GuideActivity;
import com.google.gson.Gson;
import com.solteza.translate.trans.TransClient;
import com.solteza.translate.trans.TransResult;
import com.solteza.translate.trans.callback.TransCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TransClientTest extends PhoneTest {
    /**
     * The three requests run at once, so their answers arrive in no fixed order. The checks
     * therefore search the list rather than index it.
     */
    private final List<String> answers = new ArrayList<>();
    private final TransCallback callback = new TransCallback() {
        @Override
        public void onResult(String result) {
            answers.add(result);
        }

        @Override
        public void onError(String msg) {
            answers.add("error " + msg);
        }
    };

    @Test
    public void signsWithItsSecretKeyAndEachLineComesBack() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // "hello\nworld" has two lines, so it gives two trans_result entries, and entry 1 is the
        // translation of "world".
        new TransClient("YOUR_APP_ID", "YOUR_SECRET_KEY").translate("hello\nworld", "en", "zh", activity, callback);
        new TransClient("YOUR_APP_ID", "ANOTHER_KEY").translate("hello", "en", "zh", activity, callback);
        new TransClient("SOMEONE", "YOUR_SECRET_KEY").translate("hello", "en", "zh", activity, callback);
        waitFor(() -> answers.size() == 3);
        TransResult result = new Gson().fromJson(answers.stream().filter(a -> a.contains("trans_result")).findFirst().get(), TransResult.class);
        assertEquals("zh", result.getTo());
        assertEquals("[zh] world", result.getTrans_result().get(1).getDst());
        assertEquals(2, result.getTrans_result().size());
        // Each of the two mismatched requests yields one of these two error codes.
        assertTrue(answers.stream().anyMatch(a -> a.contains("\"error_code\":\"54001\"")));
        assertTrue(answers.stream().anyMatch(a -> a.contains("\"error_code\":\"52003\"")));

        servers.stop();
        new TransClient("YOUR_APP_ID", "YOUR_SECRET_KEY").translate("hello", "en", "zh", activity, callback);
        waitFor(() -> answers.size() == 4);
        // With the servers stopped, the request fails, and onError prefixes the message with
        // "error ". This becomes the fourth answer.
        assertTrue(answers.get(3).startsWith("error "));
    }
}
