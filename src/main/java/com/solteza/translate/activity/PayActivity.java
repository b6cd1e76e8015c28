/*
 * Subscription purchase screen. It shows a looping banner of three feature slides and a plan
 * choice that sets the product id and price text. The pay button starts that subscription through
 * BillingManager. A purchase sets VIP level 1 locally and posts the purchase data to the server,
 * and the screen stays open. The terms and privacy rows open WebViewActivity with a string
 * resource under its key.
 */
package com.solteza.translate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.translate.bean.BaseBean;
import com.solteza.translate.speech.BillingManager;
import com.solteza.universal.d.SpUtil;
import com.solteza.universal.http.HttpBean;
import com.solteza.universal.http.HttpCallback;
import com.solteza.universal.http.HttpClientManager;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends AppCompatActivity {
    private Banner banner;
    private ImageView backButton;
    private TextView priceText;
    private RelativeLayout agreementLayout, privacyLayout;
    private List bannerItems;
    private Button payButton;
    private RadioGroup planGroup;
    private BillingManager billingManager;
    /**
     * Matches radio_3, which initViews checks at start; onPlanChanged switches it between the
     * quarter and half-year ids.
     */
    private String productId = "vip_quarter";

    private void initViews() {
        billingManager = new BillingManager(this);
        planGroup = findViewById(R.id.radio_group_plan);
        // Checked before the listener is registered, so onPlanChanged does not run for it; the
        // price text is set by hand below to match.
        planGroup.check(R.id.radio_3);
        banner = findViewById(R.id.banner);
        backButton = findViewById(R.id.btn_back);
        priceText = findViewById(R.id.tv_price);
        agreementLayout = findViewById(R.id.layout_term);
        privacyLayout = findViewById(R.id.layout_privacy);
        payButton = findViewById(R.id.btn_pay);
        backButton.setOnClickListener(v -> onBackClick(v));
        // The three entries only give the banner its item count; onBindView picks each slide's
        // text and image by position.
        bannerItems = new ArrayList();
        bannerItems.add("1");
        bannerItems.add("2");
        bannerItems.add("3");
        banner.addBannerLifecycleObserver(this)
                .setAdapter(new PromoBannerAdapter(bannerItems))
                .setLoopTime(4000);
        String price = getString(R.string.txt_price_2);
        priceText.setText(String.format(getResources().getString(R.string.txt_tip), price));
        planGroup.setOnCheckedChangeListener((group, checkedId) -> onPlanChanged(group, checkedId));
        agreementLayout.setOnClickListener(v -> openAgreement(v));
        privacyLayout.setOnClickListener(v -> openPrivacy(v));
        payButton.setOnClickListener(v -> onPayClick(v));
    }

    /**
     * called on time scheme selected
     */
    private void onPlanChanged(RadioGroup radioGroup, int viewId) {
        // radio_3 maps to txt_price_2 and "vip_quarter", radio_6 to txt_price_3 and
        // "vip_half_year"; any other id leaves both unchanged.
        if (viewId == R.id.radio_3) {
            String price = getString(R.string.txt_price_2);
            priceText.setText(String.format(getResources().getString(R.string.txt_tip), price));
            productId = "vip_quarter";
        } else if (viewId == R.id.radio_6) {
            String price = getString(R.string.txt_price_3);
            priceText.setText(String.format(getResources().getString(R.string.txt_tip), price));
            productId = "vip_half_year";
        }
    }

    /**
     * called if user-agreement clicked
     */
    private void openAgreement(View view) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        // The key comes from WebViewActivity's companion object, and the value is the string
        // resource for that page.
        intent.putExtra(WebViewActivity.Companion.getKey(), getString(R.string.txt_terms));
        startActivity(intent);
    }

    /**
     * called if privacy-agreement clicked
     */
    private void openPrivacy(View view) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.Companion.getKey(), getString(R.string.txt_privacy));
        startActivity(intent);
    }

    /**
     * pay button clicked
     */
    private void onPayClick(View view) {
        // Errors and cancels do nothing, so the user can simply tap pay again.
        billingManager.subscribe(productId, new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                SpUtil.setVipLevel(getApplicationContext(), 1);
                verifyPurchase(purchase);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * upload purchase to server.
     */
    private void verifyPurchase(Purchase purchase) {
        HttpBean httpBean = new HttpBean(getApplicationContext());
        // Same request as the guide screen's, but with source "pay", which tells the server where
        // the purchase was made.
        httpBean.setUrl("https://api.example/uniapp/order/googleVerify")
                .setaClass(BaseBean.class)
                .setActivity(this)
                .addBody("source", "pay")
                .addBody("verifyData", purchase.getOriginalJson())
                .addBody("verifySignature", purchase.getSignature());
        HttpClientManager.request(httpBean, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.layout_pay);
        initViews();
    }

    /**
     * back button clicked
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * promotion operate adapter
     */
    private class PromoBannerAdapter extends BannerAdapter<String, PromoBannerAdapter.PromoViewHolder> {
        public PromoBannerAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public void onBindView(PromoViewHolder holder, String data, int position, int size) {
            // Only positions 0 to 2 are filled, matching the three banner items.
            if (position == 0) {
                holder.titleView.setText(getString(R.string.txt_bullet_1));
                holder.imageView.setImageResource(R.drawable.ic_feature_1);
            } else if (position == 1) {
                holder.titleView.setText(getString(R.string.txt_bullet_2));
                holder.imageView.setImageResource(R.drawable.ic_feature_2);
            } else if (position == 2) {
                holder.titleView.setText(getString(R.string.txt_bullet_3));
                holder.imageView.setImageResource(R.drawable.ic_feature_3);
            }
        }

        @Override
        public PromoViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PayActivity.this).inflate(R.layout.layout_promo_item, parent, false);
            return new PromoViewHolder(view);
        }

        /**
         * promotion holder
         */
        private class PromoViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView imageView;

            public PromoViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                imageView = itemView.findViewById(R.id.icon);
            }
        }
    }
}
