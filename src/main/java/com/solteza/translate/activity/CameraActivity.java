/*
 * Runs a live camera preview, photographs a page, saves it as a JPEG and sends it for text
 * recognition, showing the recognized lines in a dialog. onResume opens the back camera and starts
 * the preview, while the surface callback restarts it on size changes; onPause and surface
 * destruction release the camera. The shutter applies the chosen flash mode and takes a picture;
 * onPictureTaken rotates and scales the image, saves it to capturedPath, releases the camera and
 * starts recognition. A later language choice re-runs recognition on that saved file. The crop
 * button loads the file into the crop view, and confirm saves the crop and opens ShowCropdActivity
 * with its path and language.
 */
package com.solteza.translate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.translate.bean.OcrResultBean;
import com.solteza.translate.dialog.LanguagePickerDialog;
import com.solteza.translate.dialog.OcrResultDialog;
import com.solteza.translate.ocr.OcrRecognizer;
import com.solteza.translate.speech.CameraHelper;
import com.solteza.translate.view.CropImageView;
import com.solteza.universal.d.ScreenUtils;
import com.solteza.universal.d.ToastUtil;
import com.solteza.universal.http.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    private SurfaceView surfaceView;
    private CropImageView cropView;
    private ImageView albumButton;
    private LinearLayout cameraLayout;
    private RelativeLayout cropLayout;
    private Button confirmButton;
    private Camera camera;
    /**
     * Passed to openCamera and to the CameraHelper rotation and orientation calls; only the back
     * camera is ever set.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceHolder surfaceHolder;
    /**
     * 0 = off, 1 = on, 2 = auto; onFlashChecked sets it and the shutter branch of onClick applies
     * it just before capture.
     */
    private int flashMode = 0;
    private ImageView flashButton;
    private ImageView shutterButton;
    private ImageView closeButton;
    private ImageView cropButton;
    private RelativeLayout toolbarLayout;
    /**
     * True only after startPreview succeeds; the shutter is ignored while it is false, so a second
     * tap during a capture does nothing.
     */
    private boolean previewing = false;
    private PopupWindow flashPopup;
    /**
     * Indexed by the position the language picker reports in onLanguageChosen, so that position
     * must fall in 0..19 for these 20 entries.
     */
    private int[] iconResIds = {
            R.drawable.ic_chinese_simp,
            R.drawable.ic_english,
            R.drawable.ic_french,
            R.drawable.ic_german,
            R.drawable.ic_italian,
            R.drawable.ic_japanese,
            R.drawable.ic_korean,
            R.drawable.ic_portuguese,
            R.drawable.ic_russian,
            R.drawable.ic_spanish,
            R.drawable.ic_vietnamese,
            R.drawable.ic_malay,
            R.drawable.ic_thailand,
            R.drawable.ic_arabic,
            R.drawable.ic_hindi,
            R.drawable.ic_putonghua,
            R.drawable.ic_hidden,
            R.drawable.ic_chinese_trad,
            R.drawable.ic_auto,
            R.drawable.ic_indonesian
    };
    /**
     * Empty means no photo has been taken since the last onResume; the crop button and language
     * changes check this before using it.
     */
    private String capturedPath = "";
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays 0 until the runnable posted by configureCamera reads the laid-out surface height;
     * onPictureTaken uses it as the scaled height.
     */
    private int surfaceHeight;
    /**
     * Recognition language passed to OcrRecognizer; replaced when the user picks a language.
     */
    private String ocrLanguage = "CHN_ENG";

    /**
     * to take photo.
     */
    private void capture() {
        // camera is null after releaseCamera or a failed open, so a capture then does nothing.
        if (camera == null)
            return;
        try {
            // Only the JPEG callback is given; the shutter and raw callbacks are null. The
            // lambda's camera parameter shadows the field.
            camera.takePicture(null, null, (data, camera) -> onPictureTaken(data, camera));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * open camera
     */
    private Camera openCamera(int id) {
        Camera cam = null;
        try {
            // Camera.open throws when the camera cannot be opened, for example when it is in use;
            // the exception is swallowed and null is returned, which startPreview and capture both
            // tolerate.
            cam = Camera.open(id);
        } catch (Exception e) {
        }
        return cam;
    }

    private void initScreenSize() {
        // The flash button listener is registered here, not in initViews, so this must run after
        // initViews has assigned flashButton, as onCreate does.
        flashButton.setOnClickListener(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
    }

    private void initViews() {
        surfaceView = findViewById(R.id.surface_view);
        cropView = findViewById(R.id.crop_view);
        albumButton = findViewById(R.id.img_album);
        cameraLayout = findViewById(R.id.camera_layout);
        cropLayout = findViewById(R.id.crop_layout);
        confirmButton = findViewById(R.id.btn_ok);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // camera may still be null here; startPreview skips null, and onResume also starts
                // the preview with this holder once the camera is open.
                startPreview(camera, holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                if (camera != null) {
                    // The preview is stopped before startPreview re-applies the parameters and the
                    // display for the new surface size.
                    camera.stopPreview();
                    startPreview(camera, holder);
                }
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Leaves camera null; onResume reopens it.
                releaseCamera();
            }
        });
        toolbarLayout = findViewById(R.id.toolbar);
        flashButton = findViewById(R.id.img_flash);
        shutterButton = findViewById(R.id.img_photo);
        shutterButton.setOnClickListener(this);
        closeButton = findViewById(R.id.img_close);
        cropButton = findViewById(R.id.img_crop);
        closeButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * called when the picture is taken
     */
    private void onPictureTaken(byte[] data, Camera camera) {
        previewing = false;
        // The JPEG bytes are decoded, then turned upright for the camera's orientation via
        // cameraId.
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap rotated = CameraHelper.getInstance().rotateBitmap(cameraId, source);
        // The size matches the preview area on screen. For example, a 1080-pixel screen width and
        // a 1600-pixel surface give a 1080×1600 image.
        Bitmap scaled = Bitmap.createScaledBitmap(rotated, screenWidth, surfaceHeight, true);
        // The file name is the current time in milliseconds, with no extension, in a "cache"
        // folder under the app's external files directory.
        capturedPath = getExternalFilesDir(null) + File.separator + "cache" + File.separator + System.currentTimeMillis();
        saveBitmap(this, scaled, capturedPath, 100);
        // Once the pixels are written to disk, the decoded and scaled bitmaps are freed.
        if (!source.isRecycled()) {
            source.recycle();
        }
        if (!scaled.isRecycled()) {
            scaled.recycle();
        }
        // The flash is switched off before the camera is released. After this the preview only
        // restarts through onResume, because surfaceChanged skips a null camera.
        CameraHelper.getInstance().turnOffFlash(this.camera);
        releaseCamera();
        // Recognition reads the saved file, so a crop or a language change can reuse capturedPath
        // later.
        recognizeText(ocrLanguage, capturedPath);
    }

    /**
     * called if ocr language changed
     */
    private void onLanguageChosen(String ocr, int position) {
        ocrLanguage = ocr;
        // The picker's position selects the icon; if a photo was taken since the last resume,
        // recognition is re-run in the new language.
        albumButton.setImageDrawable(getDrawable(iconResIds[position]));
        if (!TextUtils.isEmpty(capturedPath)) {
            recognizeText(ocr, capturedPath);
        }
    }

    /**
     * called if flash mode selected
     */
    private void onFlashChecked(RadioGroup group, int id) {
        // Maps the checked radio button to flashMode and its icon; any other id leaves both
        // unchanged.
        if (id == R.id.radio_auto) {
            flashButton.setImageDrawable(getDrawable(R.drawable.ic_camera_flash_auto));
            flashMode = 2;
        } else if (id == R.id.radio_on) {
            flashButton.setImageDrawable(getDrawable(R.drawable.ic_camera_flash_on));
            flashMode = 1;
        } else if (id == R.id.radio_off) {
            flashButton.setImageDrawable(getDrawable(R.drawable.ic_camera_flash_off));
            flashMode = 0;
        }
        // Closes the popup once a mode is picked.
        if (flashPopup != null) {
            flashPopup.dismiss();
        }
    }

    /**
     * called if generated ocr result
     */
    private void onOcrResult(LoadingDialog loadingDialog, String text) {
        // The dialog is dismissed first so it closes even when parsing fails.
        loadingDialog.dismiss();
        try {
            // The response must be JSON with a words_result array. If it does not parse, or the
            // array is missing so the loop throws, the catch shows the ocr_failed toast.
            OcrResultBean result = new Gson().fromJson(text, OcrResultBean.class);
            StringBuilder builder = new StringBuilder();
            for (OcrResultBean.WordsResultBean words : result.getWords_result()) {
                builder.append(words.getWords());
                builder.append("\n");
            }
            // Each recognized entry becomes one line, followed by six extra newlines. For example,
            // entries "a" and "b" give "a\nb\n" plus six newlines.
            String ocrText = builder.append("\n").append("\n").append("\n")
                    .append("\n").append("\n").append("\n").toString();
            OcrResultDialog dialog = new OcrResultDialog();
            dialog.setOcrText(ocrText);
            dialog.show(getSupportFragmentManager(), "ocr");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.ocr_failed));
        }
    }

    /**
     * release camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping and releasing. The field is then set
            // to null, so capture and the surface callbacks see no camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * called if bitmap should be saved to local
     */
    private void saveBitmap(Context context, Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        // Creates the parent folder, for example the "cache" folder, if it is missing.
        File dir = new File(file.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Writes a JPEG at the given quality; callers pass 100. Errors are only printed, so
            // the caller gets no signal that the save failed.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
                os.flush();
                os.close();
            }
            // Asks the media scanner to index the new file.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * configure camera.
     */
    private void configureCamera(Camera cam) {
        Camera.Parameters parameters = cam.getParameters();
        // Continuous-picture focus is set only when the device lists it.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The preview size and the picture size are each chosen by CameraHelper from the supported
        // lists, with 800 passed both times.
        Camera.Size size = CameraHelper.getInstance().getOptimalSize(parameters.getSupportedPreviewSizes(), 800);
        parameters.setPreviewSize(size.width, size.height);

        size = CameraHelper.getInstance().getOptimalSize(parameters.getSupportedPictureSizes(), 800);
        parameters.setPictureSize(size.width, size.height);
        cam.setParameters(parameters);
        // Posted so the height is read after layout, when the view reports its real size.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                surfaceHeight = surfaceView.getHeight();
            }
        });
    }

    private void showFlashPopup() {
        // A new view and listener are made on each call, but the PopupWindow is built only once,
        // from the view inflated on the first call.
        View view = this.getLayoutInflater().inflate(R.layout.layout_flash_pop, null);
        ((RadioGroup) view.findViewById(R.id.radio_group))
                .setOnCheckedChangeListener((group, id) -> onFlashChecked(group, id));
        if (flashPopup == null) {
            flashPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            flashPopup.setOutsideTouchable(true);
        }
        // Tapping the flash button while the popup shows closes it instead.
        if (flashPopup.isShowing()) {
            flashPopup.dismiss();
            return;
        }
        // Shown under the toolbar, aligned to the right.
        flashPopup.showAsDropDown(toolbarLayout, 0, 0, Gravity.RIGHT);
    }

    /**
     * recognize text in the image at the given path.
     */
    private void recognizeText(String ocr, String path) {
        // The loading dialog is handed to the callback so onOcrResult can dismiss it.
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.showDialog(getSupportFragmentManager());
        OcrRecognizer.recognize(this, ocr, path, r -> onOcrResult(loadingDialog, r));
    }

    /**
     * called if preview should start.
     */
    private void startPreview(Camera camera, SurfaceHolder holder) {
        // previewing becomes true only if configuring, attaching the display, setting orientation
        // and starting all succeed; an IOException leaves it false.
        if (camera != null) {
            try {
                configureCamera(camera);
                camera.setPreviewDisplay(holder);
                CameraHelper.getInstance().setDisplayOrientation(this, cameraId, camera);
                camera.startPreview();
                previewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_flash:
                showFlashPopup();
                break;
            case R.id.img_photo:
                // The flash mode is applied just before capture. previewing is cleared at once, so
                // further taps are ignored until the preview restarts after onResume.
                if (previewing) {
                    switch (flashMode) {
                        case 0:
                            CameraHelper.getInstance().turnOffFlash(camera);
                            break;
                        case 1:
                            CameraHelper.getInstance().turnOnFlash(camera);
                            break;
                        case 2:
                            CameraHelper.getInstance().setAutoFlash(camera);
                            break;
                        default:
                            break;
                    }
                    capture();
                    previewing = false;
                }
                break;
            case R.id.img_album:
                // The listener is attached after the dialog is shown; it receives the recognition
                // code and a position into iconResIds.
                LanguagePickerDialog dialog = new LanguagePickerDialog(this, 2);
                dialog.showDialog(getSupportFragmentManager());
                dialog.setListener((ocr, position) -> onLanguageChosen(ocr, position));
                break;
            case R.id.img_close:
                finish();
                break;
            case R.id.img_crop:
                // Crop works only after a capture. It decodes the saved file into the crop view
                // and swaps the camera layout for the crop layout.
                if (!TextUtils.isEmpty(capturedPath)) {
                    cropView.setImageToCrop(BitmapFactory.decodeFile(capturedPath));
                    cropView.setVisibility(View.VISIBLE);
                    cameraLayout.setVisibility(View.GONE);
                    cropLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_ok:
                // The crop is saved under a new timestamp path, then passed to the next activity
                // as "crop_path" along with "ocr_lang".
                Bitmap bitmap = cropView.getCroppedBitmap();
                String path = getExternalFilesDir(null) + File.separator + "cache" + File.separator + System.currentTimeMillis();
                saveBitmap(this, bitmap, path, 100);
                Intent intent = new Intent(this, ShowCropdActivity.class);
                intent.putExtra("crop_path", path);
                intent.putExtra("ocr_lang", ocrLanguage);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_camera_bac);
        ImmersionBar.with(this).init();
        // initViews must come before initScreenSize, which uses flashButton.
        initViews();
        initScreenSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on pause so other apps can use it; onResume reopens it.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the last photo so crop and language changes don't act on an earlier capture.
        capturedPath = "";
        if (camera == null) {
            // Opens the camera only if none is held. surfaceHolder is set in onCreate, so the
            // preview starts here, and surfaceCreated also starts it if the surface comes later.
            camera = openCamera(cameraId);
            if (surfaceHolder != null)
                startPreview(camera, surfaceHolder);
        }
    }
}
