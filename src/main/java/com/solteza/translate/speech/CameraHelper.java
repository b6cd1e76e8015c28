/*
 * Works on the legacy android.hardware.Camera through one shared instance. It turns captured
 * bitmaps upright, turns the preview to match the screen, sets flash modes only where the camera
 * supports them, and picks a size by width. The rotation methods read Camera.CameraInfo for the
 * given id themselves, so the id must match the camera in use.
 */
package com.solteza.translate.speech;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera chores for CameraActivity: orientation, flash and sizes.
 */
public class CameraHelper {

    /**
     * The JVM initializes this holder only when getInstance first touches it, which gives one
     * lazily created instance without locking.
     */
    private static class SingletonHolder {
        private static final CameraHelper INSTANCE = new CameraHelper();
    }

    public static CameraHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Turns a photo upright by the camera's mounting orientation.
     */
    public Bitmap rotateBitmap(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        // Rotates by the mounting angle; with orientation 90, a 640x480 bitmap comes out 480x640.
        matrix.postRotate(info.orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void turnOnFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_ON);
    }

    public void turnOffFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    public void setAutoFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_AUTO);
    }

    /**
     * Only a mode that the camera lists is set; a camera without flash is left alone.
     */
    private void setFlashMode(Camera camera, String mode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The supported size whose width is nearest to the given one.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int width) {
        Camera.Size optimal = null;
        for (Camera.Size size : sizes) {
            // The strict less-than keeps the earlier size on a tie; an empty list returns null.
            if (optimal == null || Math.abs(size.width - width) < Math.abs(optimal.width - width)) {
                optimal = size;
            }
        }
        return optimal;
    }

    /**
     * Turns the preview to match the screen's rotation.
     */
    public void setDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: add the two angles, then negate to account for the mirrored preview;
            // orientation 270 at rotation 90 gives (360 - 0) % 360 = 0.
            camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        } else {
            // Back camera: orientation 90 at rotation 0 gives 90, and at rotation 270 gives (90 -
            // 270 + 360) % 360 = 180.
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
    }
}
