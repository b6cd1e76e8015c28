/*
 * Maps the picker's language codes to Tesseract language names, with unmapped codes falling back
 * to English. A background thread runs the tesseract command on the image and packs its non-empty
 * output lines into words_result JSON. Unlike the cloud SDK, nothing goes over the network, and a
 * non-zero exit reports the command's stderr text as the error.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu OCR SDK, a cloud service: recognition hands the image file to Tesseract
 * (Debian's tesseract-ocr) in the language the picker's code names. Results and errors reach the
 * listener on the main thread.
 */
public class OCR {
    private static OCR instance;
    private static final Map<String, String> TESSERACT_LANGS = new LinkedHashMap<>();

    static {
        String[] pairs = {"CHN_ENG", "chi_sim+eng", "ENG", "eng", "JAP", "jpn", "KOR", "kor", "FRE", "fra",
                "SPA", "spa", "POR", "por", "GER", "deu", "ITA", "ita", "RUS", "rus", "DAN", "dan", "DUT", "nld",
                "MAL", "msa", "SWE", "swe", "IND", "ind", "POL", "pol", "ROM", "ron", "TUR", "tur", "GRE", "ell",
                "HUN", "hun"};
        for (int i = 0; i < pairs.length; i += 2) {
            TESSERACT_LANGS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * Stands in for the sign-in to the cloud: it answers with a token, and reads no licence file.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, String licenseFile, Context context) {
        mainHandler.post(() -> listener.onResult(new AccessToken()));
    }

    public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        String lang = TESSERACT_LANGS.getOrDefault(params.getLanguageType(), "eng");
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder("tesseract", params.getImageFile().getPath(), "stdout", "-l", lang).start();
                String out = read(process.getInputStream());
                String err = read(process.getErrorStream());
                if (process.waitFor() != 0) {
                    mainHandler.post(() -> listener.onError(new OCRError(err.trim())));
                    return;
                }
                List<Map<String, String>> wordsResult = new ArrayList<>();
                for (String line : out.split("\n")) {
                    line = line.replace("\f", "").trim();
                    if (!line.isEmpty()) {
                        Map<String, String> entry = new LinkedHashMap<>();
                        entry.put("words", line);
                        wordsResult.add(entry);
                    }
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("log_id", System.currentTimeMillis());
                json.put("words_result_num", wordsResult.size());
                json.put("words_result", wordsResult);
                GeneralResult result = new GeneralResult(new Gson().toJson(json));
                mainHandler.post(() -> listener.onResult(result));
            } catch (IOException | InterruptedException e) {
                mainHandler.post(() -> listener.onError(new OCRError(e.getMessage())));
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
