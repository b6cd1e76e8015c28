/*
 * Shows a splash layout, waits one second through a Handler message, then opens MainActivity when
 * SpUtil.isShowGuide returns true and GuideActivity otherwise, finishing itself either way. At the
 * same time it requests the user info and stores a VIP level of 1 or 0 in SpUtil; the timer does
 * not wait for that request. onDestroy clears pending messages, so no navigation fires after the
 * activity is gone.
 */
package com.solteza.translate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.translate.bean.MyUserInfoBean;
import com.solteza.universal.d.SpUtil;
import com.solteza.universal.http.HttpCallback;
import com.solteza.universal.http.HttpClientManager;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {
    private SplashHandler splashHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //透明状态栏
        if (ImmersionBar.hasNavigationBar(this)) {
            if (!ImmersionBar.with(this).getBarParams().fullScreen) {
                ImmersionBar.with(this)
                        .fullScreen(true)
                        .navigationBarColor(R.color.color_f3f4f5)
                        .init();
            }
        } else {
            ImmersionBar.with(this).init();
        }

        splashHandler = new SplashHandler(this);
        // The message code 1000 is not inspected by handleMessage; only the one-second delay
        // matters.
        splashHandler.sendEmptyMessageDelayed(1000, 1000L);

        //请求用户信息
        fetchUserInfo();
    }

    private void fetchUserInfo() {
        HttpClientManager.getJson(this, "https://server.example/uniapp//users/getUserInfo"
                , SplashActivity.this, MyUserInfoBean.class, new HttpCallback<MyUserInfoBean>() {
                    @Override
                    public void onSuccess(MyUserInfoBean bean) {
                        // Only a reply with errno 0 and data present changes the stored level; any
                        // vipLevel other than 1 stores 0.
                        if (bean.getErrno() == 0 && bean.getData() != null) {
                            if (bean.getData().getVipLevel() == 1) {
                                SpUtil.setVipLevel(getApplicationContext(), 1);
                            }else {
                                SpUtil.setVipLevel(getApplicationContext(), 0);
                            }
                        }
                    }

                    // Failures are ignored, so the stored level keeps whatever value it had
                    // before.
                    @Override
                    public void onError(String e) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event returns false without reaching super.onKeyDown, so the default
        // back handling is not started from this event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static with a weak reference, so the delayed message does not keep the activity reachable;
     * if the activity has been collected, the message does nothing.
     */
    private static class SplashHandler extends Handler {
        WeakReference<AppCompatActivity> activityRef;

        public SplashHandler(AppCompatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    //判断是否显示欢迎页
                    if (SpUtil.isShowGuide(activity)) {
                        activity.startActivity(new Intent(activity, MainActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, GuideActivity.class));
                    }
                    activity.finish();
                }
            }
        }
    }
}
