/*
 * Initializes the analytics SDK once at application start with no app key, no channel, the phone
 * device type and an empty push secret, then turns on automatic page collection.
 */
package com.solteza.translate.app;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //参数一 上下文
        //参数二 参数二：Appkey，应用程序的唯一标识。
        //参数三 参数三：渠道号，用于统计不同下载渠道的下载量，不需要统计渠道则null即可；
        //参数四 参数四：设备类型，必须参数，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子;默认为手机；
        //参数五PUSH密钥
        UMConfigure.init(getApplicationContext(), null, null, UMConfigure.DEVICE_TYPE_PHONE, "");

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
