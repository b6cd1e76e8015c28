/*
 * Runs Baidu OCR's accurate basic recognition on one image file and passes the outcome to a single
 * callback method. On success the callback gets the raw JSON response string. On failure it gets
 * the error message through the same method, so a caller cannot tell the two apart by which method
 * was called.
 */
package com.solteza.translate.ocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

public class OcrRecognizer {

    public static void recognize(Context context, String language, String filePath, OcrCallback callback) {
        GeneralBasicParams param = new GeneralBasicParams();
        param.setLanguageType(language);
        // Language detection is switched on alongside the given language type, and both are passed
        // to the SDK unchanged.
        param.setDetectLanguage(true);
        param.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeAccurateBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                callback.onRecognized(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onRecognized(error.getMessage());
            }
        });
    }

    public interface OcrCallback {

        void onRecognized(String text);
    }
}
