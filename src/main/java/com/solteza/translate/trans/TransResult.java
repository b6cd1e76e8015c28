package com.solteza.translate.trans;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * The translation API's answer as Gson reads it; the field names are the JSON keys. An error
 * answer has no trans_result.
 */
public class TransResult {
    private String from;
    private String to;
    private List<TransResultBean> trans_result;

    /**
     * The answer read from its body, or null when the body is empty or isn't JSON.
     */
    public static TransResult parse(String json) {
        try {
            return new Gson().fromJson(json, TransResult.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public List<TransResultBean> getTrans_result() {
        return trans_result;
    }

    public static class TransResultBean {
        private String src;
        private String dst;

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }
    }
}
