/*
 * Robolectric tests for the crop screen. It is opened with an image path and the ENG OCR language
 * and recognizes the image through the OCR class, which runs Tesseract. It shows the recognized
 * text and passes it on to the translate page. A failed recognition leaves the text empty, and
 * cancel closes the screen.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solteza.translate.activity.ShowCropdActivity;
import com.solteza.translate.activity.TranslateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels, which the rendered text image needs for
 * recognition to find words.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowCropdActivityTest extends PhoneTest {

    private static ShowCropdActivity show(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowCropdActivity.class)
                .putExtra("crop_path", path)
                .putExtra("ocr_lang", "ENG");
        return Robolectric.buildActivity(ShowCropdActivity.class, intent).setup().get();
    }

    @Test
    public void recognizesTheCropAndTranslateOpensTheTranslatePage() throws Exception {
        ShowCropdActivity cropped = show(textImage("GOOD MORNING", 600, 200).getPath());
        View root = cropped.getWindow().getDecorView();
        // Recognition runs on a background thread and posts its result to the main looper, so the
        // test waits until the text view is no longer empty.
        waitFor(() -> text(root, R.id.res_text).length() > 0);
        // Each line ends with a newline, then six more follow.
        assertEquals("GOOD MORNING\n\n\n\n\n\n\n", text(root, R.id.res_text));
        click(cropped, R.id.btn_translate);
        Intent translate = shadowOf(cropped).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), translate.getComponent().getClassName());
        // The translate intent carries the recognized text unchanged under "str_ocr".
        assertEquals("GOOD MORNING\n\n\n\n\n\n\n", translate.getStringExtra("str_ocr"));
        click(cropped, R.id.back);
        assertTrue(cropped.isFinishing());
    }

    @Test
    public void aFailedRecognitionLeavesTheTextAndCancelCloses() throws Exception {
        ShowCropdActivity cropped = show("/nonexistent/crop.jpg");
        // Tesseract's error message is not the JSON answer: the text stays as it was.
        Thread.sleep(1500);
        idle();
        assertEquals("", text(cropped.getWindow().getDecorView(), R.id.res_text));
        click(cropped, R.id.tv_right_cancel);
        assertTrue(cropped.isFinishing());
    }
}
