/*
 * Models the OCR JSON reply; field names use the reply's snake_case keys because Gson maps by
 * field name. ShowCropdActivity reads only words_result and each entry's words, one line per
 * entry.
 */
package com.solteza.translate.bean;

import java.util.List;

public class OcrResultBean {
    /**
     * Stays null when the reply has no words_result key, and iterating it then throws inside the
     * caller's try block.
     */
    private List<WordsResultBean> words_result;
    private int direction;
    private long log_id;
    private int words_result_num;

    public int getDirection() {
        return direction;
    }

    public long getLog_id() {
        return log_id;
    }

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public int getWords_result_num() {
        return words_result_num;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    public void setWords_result_num(int words_result_num) {
        this.words_result_num = words_result_num;
    }

    public static class WordsResultBean {
        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
