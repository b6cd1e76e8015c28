package me.pqpo.smartcropperlib;

import android.content.Context;

/**
 * Stand-in for SmartCropper: the real one loads a border-detection model, which nothing here uses.
 */
public class SmartCropper {
    public static void buildImageDetector(Context context) {
    }
}
