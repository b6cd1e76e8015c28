package com.solteza.translate.speech;

import com.google.gson.Gson;

import java.util.List;

/**
 * The recognizer's event JSON: results_recognition, the candidate texts, best first, and
 * result_type, partial_result or final_result.
 */
public class AsrResultParser {
    private List<String> results_recognition;
    private String result_type;

    public static AsrResultParser parse(String params) {
        return new Gson().fromJson(params, AsrResultParser.class);
    }

    public List<String> results() {
        return results_recognition;
    }

    public boolean isPartial() {
        return "partial_result".equals(result_type);
    }
}
