package com.baidu.ocr.sdk.exception;

/**
 * Stand-in for the Baidu OCR SDK's error: why recognition failed, as Tesseract said it.
 */
public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
