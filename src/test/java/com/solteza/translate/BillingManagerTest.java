/*
 * Feeds BillingManager purchase updates by hand and records what its listener hears, since
 * subscribing while billing is unavailable reports nothing.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.solteza.translate.activity.GuideActivity;
import com.solteza.translate.speech.BillingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BillingManagerTest extends PhoneTest {

    @Test
    public void answersByResponseCode() throws Exception {
        List<String> heard = new ArrayList<>();
        BillingManager billing = new BillingManager(Robolectric.buildActivity(GuideActivity.class).setup().get());
        billing.subscribe("vip_quarter", new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                heard.add("purchased " + purchase.getPurchaseToken());
            }

            @Override
            public void onCancel() {
                heard.add("cancelled");
            }

            @Override
            public void onError(String message) {
                heard.add("error " + message);
            }
        });
        idle();
        // Here billing is unavailable: subscribing hears nothing.
        assertEquals(List.of(), heard);
        // Purchases built from their JSON and a signature string, carrying only a token and the
        // acknowledged flag.
        Purchase fresh = new Purchase("{\"purchaseToken\":\"t1\",\"acknowledged\":false}", "s");
        Purchase acknowledged = new Purchase("{\"purchaseToken\":\"t2\",\"acknowledged\":true}", "s");
        // Code 0 is OK: only the unacknowledged purchase t1 reaches onPurchased, and the already
        // acknowledged t2 does not.
        billing.onPurchasesUpdated(result(0, ""), List.of(fresh, acknowledged));
        // Code 1, user cancelled, calls onCancel; a null purchase list is accepted here.
        billing.onPurchasesUpdated(result(1, ""), null);
        // Code 7, item already owned, goes to onError with the debug message as given.
        billing.onPurchasesUpdated(result(7, "item already owned"), null);
        assertEquals(List.of("purchased t1", "cancelled", "error item already owned"), heard);
    }

    private static BillingResult result(int code, String message) {
        // Builds a result with just a response code and a debug message.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
