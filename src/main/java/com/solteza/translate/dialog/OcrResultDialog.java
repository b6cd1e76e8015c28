/*
 * Shows OCR text in a bottom sheet half the screen tall, with a translate button that closes the
 * sheet and opens TranslateActivity with the text under the str_ocr key, the same key
 * ShowCropdActivity uses.
 */
package com.solteza.translate.dialog;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solteza.translate.R;
import com.solteza.translate.activity.TranslateActivity;
import com.solteza.universal.b.BaseDialogFragment;
import com.solteza.universal.d.ScreenUtils;

public class OcrResultDialog extends BaseDialogFragment {
    private Button translateButton;
    private String ocrText;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (window != null && activity != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.main_menu_animstyle);
            window.setBackgroundDrawable(activity.getDrawable(R.color.dialog_bg));
            // Height is half the screen height from ScreenUtils, by integer division; for a
            // 2400-pixel screen that is 1200 pixels.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(activity) / 2);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ocr_result;
    }

    @Override
    protected void initViews(View view) {
        TextView resultView = view.findViewById(R.id.ocr_text);
        translateButton = view.findViewById(R.id.button_translate);
        // The text is read only here, so setOcrText must run before the views are built; a later
        // call does not update the screen.
        resultView.setText(ocrText);
    }

    @Override
    protected void bindEvents() {
        translateButton.setOnClickListener(v -> onTranslateClick(v));
    }

    private void onTranslateClick(View view) {
        // Dismissing first removes the sheet before the next activity opens; the intent uses the
        // activity field from BaseDialogFragment as its context.
        dismiss();

        Intent intent = new Intent(activity, TranslateActivity.class);
        intent.putExtra("str_ocr", ocrText);
        startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    public void setOcrText(String ocrText) {
        this.ocrText = ocrText;
    }
}
