/*
 * Shows the "transText" string extra in an auto-resizing text view; if the extra is missing, the
 * field becomes null and the view receives null.
 */
package com.solteza.translate.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.translate.view.AutoResizeTextView;

public class LargeTransResultActivity extends Activity {
    private AutoResizeTextView resultView;
    private String transText = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_result_large);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        transText = this.getIntent().getStringExtra("transText");
        resultView = findViewById(R.id.tv_trans_result);
        resultView.setText(transText);
    }
}
