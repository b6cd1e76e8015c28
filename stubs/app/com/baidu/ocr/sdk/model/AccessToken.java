package com.baidu.ocr.sdk.model;

/**
 * Stand-in for the Baidu OCR SDK's access token: the cloud sign-in is not rebuilt here, so the
 * token carries nothing.
 */
public class AccessToken {
}
