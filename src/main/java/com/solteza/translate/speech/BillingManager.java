/*
 * Buys a Google Play subscription for one product id and reports the outcome to a
 * PurchaseListener. subscribe stores the listener, builds and connects a new BillingClient,
 * queries subscription details for the id, records the matching item's price, and opens the
 * purchase screen from the activity given to the constructor. Play then calls onPurchasesUpdated
 * on this object, which acknowledges each new purchase and passes it, a cancel or an error to the
 * stored listener. The client and listener are set only by subscribe, so purchase callbacks depend
 * on it having run first.
 */
package com.solteza.translate.speech;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solteza.universal.d.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Built anew by each subscribe call and null until then, which is why launchBillingFlow checks
     * it.
     */
    private BillingClient billingClient;
    /**
     * Holds the AppCompatActivity given to the constructor, so the Activity cast in
     * launchBillingFlow holds.
     */
    private Context context;
    private PurchaseListener listener;
    /**
     * Display price and micro-unit amount of the product found by the last successful details
     * query.
     */
    private String price;
    private long priceMicros;

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onCancel();

        void onError(String message);
    }

    public BillingManager(AppCompatActivity context) {
        this.context = context;
    }

    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        // Tags the purchase with the account id that ScreenUtils.getAccountId returns for this
        // context.
        builder.setObfuscatedAccountId(ScreenUtils.getAccountId(context));
        BillingFlowParams params = builder.build();
        if (billingClient != null) {
            billingClient.launchBillingFlow((Activity) context, params);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // An OK code with a null list falls through to the last branch and is reported as an
        // error. An OK code with an empty list calls no listener method.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // Purchases that are already acknowledged are skipped, so the listener hears
                    // only of the ones this call acknowledges.
                    if (purchase != null && !purchase.isAcknowledged()) {//去确认订单
                        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                        builder.setPurchaseToken((purchase.getPurchaseToken()));
                        AcknowledgePurchaseParams params = builder.build();
                        // The acknowledge result is ignored, and the listener is told as soon as
                        // the request is sent, not after it succeeds.
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            }
                        });
                        if (listener != null) {
                            listener.onPurchased(purchase);
                        }
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            if (listener != null) {
                listener.onError(billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Each call replaces the listener and builds a fresh client, so callbacks go to the most
     * recent caller.
     */
    public void subscribe(final String sku, final PurchaseListener listener) {
        this.listener = listener;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        builder.enablePendingPurchases();
        this.billingClient = builder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult setupResult) {
                // Any other setup code ends the flow here without calling the listener.
                if (setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    // Queries the id as a subscription product.
                    params.setType("subs");
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // A null list with an OK code also reaches the error branch. An OK
                            // list that lacks the id ends with no callback.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                for (SkuDetails details : list) {
                                    if (sku.equals(details.getSku())) {
                                        price = details.getPrice();//设置价格
                                        priceMicros = details.getPriceAmountMicros();
                                        launchBillingFlow(details);
                                        // Only the first item whose id matches starts a purchase.
                                        return;
                                    }
                                }
                            } else if (listener != null) {
                                listener.onError(billingResult.getDebugMessage());
                            }

                        }
                    });
                }
            }
        });
    }
}
