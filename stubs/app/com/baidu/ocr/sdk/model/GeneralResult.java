package com.baidu.ocr.sdk.model;

/**
 * Stand-in for the Baidu OCR SDK's result: the answer as JSON (words_result, words_result_num,
 * log_id).
 */
public class GeneralResult {
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
