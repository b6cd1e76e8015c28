package com.baidu.ocr.sdk.model;

import java.util.List;

/**
 * Stand-in for the Baidu OCR SDK's result: the recognized lines, and the same answer as JSON
 * (words_result, words_result_num, log_id).
 */
public class GeneralResult {
    private final List<WordSimple> wordList;
    private final String jsonRes;

    public GeneralResult(List<WordSimple> wordList, String jsonRes) {
        this.wordList = wordList;
        this.jsonRes = jsonRes;
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
