package com.solteza.translate.trans;

import java.util.List;

/**
 * The translation API's answer as Gson reads it; the field names are the JSON keys. An error
 * answer has no trans_result.
 */
public class TransResult {
    private String from;
    private String to;
    private List<TransResultBean> trans_result;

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
