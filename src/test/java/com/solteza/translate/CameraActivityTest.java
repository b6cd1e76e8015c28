/*
 * Runs CameraActivity under Robolectric with a shadow camera whose shutter immediately hands back
 * a generated photo of the word HELLO. This lets the tests follow capture, text recognition, the
 * flash choice, the language wheel and cropping through to the activities they start.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.solteza.translate.activity.CameraActivity;
import com.solteza.translate.activity.ShowCropdActivity;
import com.solteza.translate.activity.TranslateActivity;
import com.solteza.translate.dialog.OcrResultDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Native graphics mode gives real bitmap decoding and drawing, which the photo, the text image and
 * the crop depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.PhotoCamera.class)
public class CameraActivityTest extends PhoneTest {

    /**
     * The phone's back camera, whose shutter delivers a photo of a page with words on it, and
     * notes the flash mode at the shutter.
     */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        static byte[] photo;
        /**
         * Static because Robolectric creates the shadow itself; a test reads this value after the
         * shutter fires.
         */
        static String flashAtShutter;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            flashAtShutter = getParameters().getFlashMode();
            // Delivers the JPEG at once on the calling thread with a null camera, skipping the
            // shutter and raw callbacks.
            jpeg.onPictureTaken(photo, null);
        }
    }

    @Before
    public void backCamera() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing so the activity finds a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        // A 320x420 image of HELLO, read as the bytes every shutter returns.
        PhotoCamera.photo = Files.readAllBytes(textImage("HELLO", 320, 420).toPath());
    }

    private static List<OcrResultDialog> dialogs(CameraActivity camera) {
        List<OcrResultDialog> dialogs = new ArrayList<>();
        // Collects every OcrResultDialog currently attached, so a test can count how many the
        // activity has shown.
        for (Fragment fragment : camera.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OcrResultDialog) {
                dialogs.add((OcrResultDialog) fragment);
            }
        }
        return dialogs;
    }

    @Test
    public void theShutterRecognizesThePhotoAndTranslateOpensTheTranslatePage() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        click(camera, R.id.img_flash);
        PopupWindow flash = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        flash.getContentView().findViewById(R.id.radio_on).performClick();
        assertEquals(R.drawable.ic_camera_flash_on, imageResource(camera.findViewById(R.id.img_flash)));
        // Choosing a mode updates the icon and closes the popup.
        assertFalse(flash.isShowing());

        click(camera, R.id.img_photo);
        // The chosen mode is already set on the camera when the shutter fires.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, PhotoCamera.flashAtShutter);
        // Waits for the dialog's view as well, since its text is read next.
        waitFor(() -> dialogs(camera).size() == 1 && dialogs(camera).get(0).getView() != null);
        View dialog = dialogs(camera).get(0).getView();
        // The recognized text is HELLO followed by seven newlines, and it is passed on unchanged.
        assertEquals("HELLO\n\n\n\n\n\n\n", text(dialog, R.id.ocr_text));
        dialog.findViewById(R.id.button_translate).performClick();
        Intent translate = shadowOf(camera).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), translate.getComponent().getClassName());
        assertEquals("HELLO\n\n\n\n\n\n\n", translate.getStringExtra("str_ocr"));
    }

    @Test
    public void turningThePhoneWithTheLanguageWheelOpenClosesTheWheel() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        click(controller.get(), R.id.img_album);
        // recreate runs a configuration change; the wheel dialog, looked up by its tag, must not
        // be restored.
        CameraActivity turned = controller.recreate().get();
        idle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("ExchangeIntegralDialog"));
    }

    @Test
    public void theAlbumPicksTheOcrLanguageAndCropOpensTheCroppedPage() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        click(camera, R.id.img_photo);
        // One dialog comes from the first capture before the language is changed.
        waitFor(() -> dialogs(camera).size() == 1);

        click(camera, R.id.img_album);
        pickOnWheel(camera.getSupportFragmentManager(), 1);
        assertEquals(R.drawable.ic_english, imageResource(camera.findViewById(R.id.img_album)));
        // Picking a language yields a second dialog without another shutter press.
        waitFor(() -> dialogs(camera).size() == 2);

        click(camera, R.id.img_crop);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.crop_view).getVisibility());
        // Crop mode shows the crop view in place of the camera preview.
        assertEquals(View.GONE, camera.findViewById(R.id.camera_layout).getVisibility());
        click(camera, R.id.btn_ok);
        Intent cropped = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShowCropdActivity.class.getName(), cropped.getComponent().getClassName());
        // Wheel position 1 is English, which passes ENG as the recognition language.
        assertEquals("ENG", cropped.getStringExtra("ocr_lang"));
        // The crop is written to a file whose path is passed on, and the file must not be empty.
        assertTrue(new File(cropped.getStringExtra("crop_path")).length() > 0);

        click(camera, R.id.img_close);
        // The close button finishes the activity.
        assertTrue(camera.isFinishing());
    }
}
