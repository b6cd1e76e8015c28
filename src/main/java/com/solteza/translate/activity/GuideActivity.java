/*
 * Three-page onboarding pager with a page indicator and a subscription offer on the last page. The
 * Next button advances pages; past the last page it marks the guide as shown and starts the
 * quarterly subscription. A purchase sets VIP level 1, posts the purchase to the server and opens
 * MainActivity. The continue button on page three and the back key go straight to MainActivity
 * without buying.
 */
package com.solteza.translate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.translate.bean.BaseBean;
import com.solteza.translate.speech.BillingManager;
import com.solteza.universal.d.SpUtil;
import com.solteza.universal.http.HttpBean;
import com.solteza.universal.http.HttpCallback;
import com.solteza.universal.http.HttpClientManager;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private ViewPagerIndicator pageIndicator;
    private List<View> pageViews;
    private Button nextButton;
    /**
     * Kept equal to the pager position by onPageSelected, so swipes and the Next button stay in
     * step.
     */
    private int pageIndex = 0;
    private TextView tipText;
    private BillingManager billingManager;

    private void initViews() {
        viewPager = findViewById(R.id.guide_view_pager);
        nextButton = findViewById(R.id.btn_next);
        pageIndicator = findViewById(R.id.vpi);
        // The indicator is told there are 3 pages, matching the three views added below.
        pageIndicator.setViewPager(viewPager, 3);
        tipText = findViewById(R.id.tv_tip);
        String price = getString(R.string.txt_price_2);
        // Fills the txt_tip format with the txt_price_2 price; the tip shows only on the last
        // page.
        tipText.setText(String.format(getResources().getString(R.string.txt_tip), price));
        LayoutInflater inflater = this.getLayoutInflater();
        View view1 = inflater.inflate(R.layout.layout_guide_1, null);
        View view2 = inflater.inflate(R.layout.layout_guide_2, null);
        View view3 = inflater.inflate(R.layout.layout_guide_3, null);
        View continueButton = view3.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(v -> onFinishClick(v));
        pageViews = new ArrayList<>();
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                // Index 2 is the third and last page.
                if (position == 2) {
                    tipText.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        billingManager = new BillingManager(this);
        nextButton.setOnClickListener(v -> onNextClick(v));
    }

    private void onFinishClick(View view) {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * next button click
     */
    private void onNextClick(View view) {
        // For example, on page index 2 a tap makes pageIndex 3, which is greater than 2, so the
        // purchase starts and the pager stays put. After a cancel or error, the next tap
        // increments again and starts another purchase.
        ++pageIndex;
        if (pageIndex > 2) {
            // The guide is marked as shown before the purchase outcome is known.
            SpUtil.setShowGuide(this, true);
            billingManager.subscribe("vip_quarter", new BillingManager.PurchaseListener() {
                @Override
                public void onPurchased(Purchase purchase) {
                    // The VIP level is set locally before the server answers; the verification
                    // result is not used.
                    SpUtil.setVipLevel(getApplicationContext(), 1);
                    verifyPurchase(purchase);
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            viewPager.setCurrentItem(pageIndex);
        }
    }

    /**
     * upload purchase to server.
     */
    private void verifyPurchase(Purchase purchase) {
        // Posts the original purchase JSON and its signature, with source "guide". Both callbacks
        // are empty, so the reply changes nothing.
        HttpBean httpBean = new HttpBean(getApplicationContext());
        httpBean.setUrl("https://api.example/uniapp/order/googleVerify")
                .setaClass(BaseBean.class)
                .setActivity(this)
                .addBody("source", "guide")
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
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        setContentView(R.layout.layout_guide_bac);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and finishes this screen instead of only closing it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * guide page adapter
     */
    private class GuidePagerAdapter extends PagerAdapter {
        /**
         * Pages are the three prebuilt views. instantiateItem adds the stored view and returns it
         * as the key, which is why isViewFromObject compares identity and destroyItem removes the
         * same stored view.
         */
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pageViews.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
}
