package com.baidu.ocr.sdk.model;

import java.io.File;

/**
 * Stand-in for the Baidu OCR SDK's request: the picture and its language code (CHN_ENG, ENG, ...).
 */
public class GeneralBasicParams {
    private String languageType = "CHN_ENG";
    private File imageFile;

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    /**
     * Tesseract reads in the language it is given, and detects none.
     */
    public void setDetectLanguage(boolean detectLanguage) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getLanguageType() {
        return languageType;
    }

    public File getImageFile() {
        return imageFile;
    }
}
