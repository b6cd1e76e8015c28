/*
 * Collects what one POST needs before HttpClientManager.request sends it: the target URL, the
 * class Gson parses the reply into, an optional activity, a loading-dialog flag, headers and form
 * parameters. The constructor fills the fixed headers from the context, and every setter and add
 * method returns this so calls can be chained. addBody keeps the parameter map sorted by key after
 * every insertion, which gives request a fixed order for its signature string. Both add methods
 * drop null values.
 */
package com.solteza.universal.http;

import android.content.Context;
import android.util.ArrayMap;

import com.solteza.universal.d.AppInfoUtil;
import com.solteza.universal.d.ScreenUtils;
import com.solteza.universal.d.SpUtil;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求基本参数
 */
public class HttpBean {
    private String url;//请求网络地址
    private boolean dataState = false;
    private boolean showLoading = false;//是否显示网络加载框
    /**
     * Class that request hands to Gson for the response body; a parse failure there reaches the
     * callback as onError.
     */
    private Class aClass;
    /**
     * Needed for the result to reach the callback on the UI thread and for the loading dialog to
     * show; without it request calls onError with "background".
     */
    private androidx.appcompat.app.AppCompatActivity activity;
    private Map<String, Object> header;
    private Map<String, Object> reqBody;
    private File file;
    private List<File> fileList;
    private String filePath;
    private List<String> filePathList;

    /**
     * Header values are read once here, so a token saved after this bean is built is not sent by
     * it.
     */
    public HttpBean(Context context) {
        header = new ArrayMap<>();
        reqBody = new ArrayMap<>();
        header.put("authorization", SpUtil.getToken(context));
        header.put("appinfo", "package:" + AppInfoUtil.getPackageName(context) + ",ver:" + AppInfoUtil.getVersionName(context) + ",lang:" + Locale.getDefault().getLanguage());
        header.put("deviceinfo", "NormalModel:android,ver:" + ScreenUtils.getSystemVersion());
        header.put("deviceid", ScreenUtils.getDeviceId(context));
        header.put("source-type", "android_translation");
    }

    public File getFile() {
        return file;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getReqBody() {
        return reqBody;
    }

    public Map<String, Object> getHeader() {
        return header;
    }

    public Class getaClass() {
        return aClass;
    }

    public androidx.appcompat.app.AppCompatActivity getActivity() {
        return activity;
    }

    public boolean isDataState() {
        return dataState;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public HttpBean setActivity(androidx.appcompat.app.AppCompatActivity activity) {
        this.activity = activity;
        return this;
    }

    public HttpBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpBean setDataState(boolean dataState) {
        this.dataState = dataState;
        return this;
    }

    public HttpBean setaClass(Class aClass) {
        this.aClass = aClass;
        return this;
    }

    public HttpBean setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public HttpBean setFile(File file) {
        this.file = file;
        return this;
    }

    public HttpBean setFileList(List<File> fileList) {
        this.fileList = fileList;
        return this;
    }

    public HttpBean setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public HttpBean setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
        return this;
    }

    public HttpBean addHead(String key, Object value) {
        if (value != null)
            header.put(key, value);
        return this;
    }

    public HttpBean addBody(String key, Object value) {
        if (value != null) {
            reqBody.put(key, value);
            // Each call rebuilds reqBody as a TreeMap in ascending key order, so request iterates
            // in that order: addBody("b", 2) then addBody("a", "x") sends a=x then b=2 and signs
            // "a=x&b=2". The map is non-empty after put, so sortMapByKey never returns null here.
            reqBody = sortMapByKey(reqBody);
        }
        return this;
    }

    //根据key排序
    private Map<String, Object> sortMapByKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // KeyComparator uses String.compareTo, the same order a TreeMap keeps with no comparator.
        Map<String, Object> sortMap = new TreeMap<>(new KeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    class KeyComparator implements Comparator<String> {
        @Override
        public int compare(String obj1, String obj2) {
            return obj1.compareTo(obj2);
        }

    }
}
