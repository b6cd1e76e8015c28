/*
 * Displays a cropped image whose file path arrives in the crop_path extra, sends that file with
 * the ocr_lang extra to OcrRecognizer, and keeps a loading dialog up until the result callback
 * arrives. The callback parses the JSON reply into one line per recognized entry, shows it and
 * keeps it in ocrText. The translate button forwards ocrText to TranslateActivity under the
 * str_ocr key, while back and cancel both just finish the activity.
 */
package com.solteza.translate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.translate.bean.OcrResultBean;
import com.solteza.translate.ocr.OcrRecognizer;
import com.solteza.universal.d.ToastUtil;
import com.solteza.universal.http.LoadingDialog;

public class ShowCropdActivity extends AppCompatActivity {
    private ImageView cropImageView;
    private ImageView backView;
    private TextView cancelView;
    private TextView resultView;
    private Button translateButton;
    private LoadingDialog loadingDialog;
    /**
     * Starts empty rather than null, so a translate tap before recognition finishes, or after it
     * fails, passes an empty string.
     */
    private String ocrText = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_crop);

        //设置状态栏文字为深色
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        initViews();
        initData();
    }

    private void initViews() {
        cropImageView = findViewById(R.id.show_crop_image);
        backView = findViewById(R.id.back);
        cancelView = findViewById(R.id.tv_right_cancel);
        resultView = findViewById(R.id.res_text);
        translateButton = findViewById(R.id.btn_translate);
    }

    private void initData() {
        String cropPath = getIntent().getStringExtra("crop_path");
        String ocrLang = getIntent().getStringExtra("ocr_lang");
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // the image view then shows nothing; recognition is still attempted.
        Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
        cropImageView.setImageBitmap(bitmap);
        recognizeText(ocrLang, cropPath);

        //返回
        backView.setOnClickListener(v -> onBackClick(v));

        //取消
        cancelView.setOnClickListener(v -> onCancelClick(v));

        //翻译
        translateButton.setOnClickListener(v -> onTranslateClick(v));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onTranslateClick(View view) {
        Intent intent = new Intent(ShowCropdActivity.this, TranslateActivity.class);
        intent.putExtra("str_ocr", ocrText);
        startActivity(intent);
    }

    private void onOcrResult(String result) {
        if (loadingDialog != null) {
            // Dismissed before parsing, so the dialog closes on the failure path as well.
            loadingDialog.dismiss();
        }
        // A malformed or null response, or a missing words_result list, throws here; the user is
        // told, and the shown text and ocrText keep their previous values.
        try {
            Gson gson = new Gson();
            OcrResultBean resultBean = gson.fromJson(result, OcrResultBean.class);
            StringBuilder buffer = new StringBuilder();
            // For two entries Hello and World the buffer holds Hello, a newline, World and a
            // newline; an empty list yields only the trailing padding added below.
            for(OcrResultBean.WordsResultBean wordsResultBean : resultBean.getWords_result()){
                buffer.append(wordsResultBean.getWords());
                buffer.append("\n");
            }

            // Six extra line breaks follow the text, and they are stored in ocrText, so they
            // travel to TranslateActivity too.
            buffer.append("\n");
            buffer.append("\n");
            buffer.append("\n");
            buffer.append("\n");
            buffer.append("\n");
            buffer.append("\n");
            ocrText = buffer.toString();
            resultView.setText(ocrText);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.ocr_failed));
        }
    }

    private void recognizeText(String ocrlang, String cropPath) {
        // Created once and reused, so a later call shows the same dialog instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.showDialog(getSupportFragmentManager());
        OcrRecognizer.recognize(this, ocrlang, cropPath,
                this::onOcrResult);
    }
}
