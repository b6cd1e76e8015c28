/*
 * Translation screen that takes text from the launching intent, puts it in the origin box and
 * shows its translation in the result box. The language pair starts from two saved "name-code"
 * preferences. It changes through LanguagePopup, whose selection callback updates the title, code
 * and preference and then translates again. Every edit to the origin box sends a new translate
 * request through TransClient, and the callback overwrites the result box. The two speaker buttons
 * ask for permissions through RxPermissions before SpeechPlayer reads a box aloud, and onDestroy
 * stops any speech still playing.
 */
package com.solteza.translate.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.solteza.translate.R
import com.solteza.translate.speech.SpeechPlayer
import com.solteza.translate.trans.TransClient
import com.solteza.translate.trans.TransResult
import com.solteza.translate.trans.callback.TransCallback
import com.solteza.translate.view.LanguagePopup
import com.solteza.universal.d.DensityUtils
import com.solteza.universal.d.ScreenUtils
import com.solteza.universal.d.SpUtil
import com.solteza.universal.d.ToastUtil
import com.tbruyelle.rxpermissions3.RxPermissions

/**
 * 翻译的页面
 */
class TranslateActivity : AppCompatActivity(), LanguagePopup.OnLanguageSelectedListener {

    //--------------------view--start-------------------
    private lateinit var llTitle: LinearLayout//顶部的标题栏
    private lateinit var llStatusHeight: LinearLayout//状态栏高度占位
    //二、翻译区
    private lateinit var etOriginText: EditText
    private lateinit var etResultText: EditText
    private lateinit var tvOriginLanTitle: TextView
    private lateinit var tvResultLanTitle: TextView
    private lateinit var ivTranChange: ImageView
    //三、底部完成
    private lateinit var btnFinish: Button
    //选择语言的弹窗
    private lateinit var selLanguagePopWindow: LanguagePopup

    //--------------------view--end
    //--------------------param--start-------------------
    private lateinit var originalText: String //需要翻译的原始文本
    private lateinit var rxPermissions: RxPermissions
    private lateinit var ivOriginPlayVoice: ImageView//播放原文的按钮
    private lateinit var ivResultPlayVoice: ImageView//播放译文的按钮
    /**
     * These codes start from the saved preferences in initViews and change only in
     * onLanguageSelected. Every translate call and speaker button reads their current values.
     */
    private var originLanCode = ""
    private var resultLanCode = ""
    //--------------------param--end

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate)
        //设置沉浸式状态栏
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        initViews()
        setupTextWatcher()
        setupClickListeners()
    }

    /**
     * 初始化所有view，并获取外部传递的参数
     */
    private fun initViews() {
        // toString() on a missing extra gives the text "null" rather than a Kotlin null, so
        // originalText is always initialised.
        originalText = intent.getStringExtra("str_ocr").toString()
        rxPermissions = RxPermissions(this)
        llTitle = findViewById(R.id.ll_first_title)
        llStatusHeight = findViewById(R.id.ll_main_status_height)
        // Sizes the placeholder to the status bar height, because ImmersionBar lets content draw
        // under the status bar.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ImmersionBar.getStatusBarHeight(this)
        )
        llStatusHeight.layoutParams = layoutParams
        etOriginText = findViewById(R.id.trans_et_orig_text)
        etResultText = findViewById(R.id.trans_et_result_text)
        tvOriginLanTitle = findViewById(R.id.tv_title_sel_origin_lan)
        tvResultLanTitle = findViewById(R.id.tv_title_sel_result_lan)
        ivTranChange = findViewById(R.id.iv_main_trans_change)
        btnFinish = findViewById(R.id.btn_trans_finish)
        //根据屏幕高度设置输入框的最小行数
        var toolbarHeight = DensityUtils.dp2px(this, 124F) //用于toolbar的高度
        val tv = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        val screenHeight = ScreenUtils.getScreenHeight(this)//获取屏幕高度
        val mainHeight = screenHeight - DensityUtils.dp2px(this, 80F)
        // Example at 1px per dp and sp: screen 800, toolbar 56 and status bar 24 give
        // 800-80-56-24-84 = 556 free pixels.
        val freeHeight = mainHeight - toolbarHeight - ImmersionBar.getStatusBarHeight(this) - DensityUtils.dp2px(
            this, 84F
        )
        // Half the free height goes to each box, divided by one line of 17sp text plus 2dp
        // spacing. In the example above, 278 / 19 = 14 lines, because integer division truncates.
        val lines = freeHeight / 2 / (DensityUtils.sp2px(this, 17F) + DensityUtils.dp2px(this, 2F))
        etOriginText.minLines = lines
        etResultText.minLines = lines

        selLanguagePopWindow = LanguagePopup(this, this)
        ivOriginPlayVoice = findViewById(R.id.iv_origin_play_voice)
        ivResultPlayVoice = findViewById(R.id.iv_result_play_voice)
        val ivOriginCopyTxt = findViewById<ImageView>(R.id.iv_origin_copy_txt)
        val ivResultCopyTxt = findViewById<ImageView>(R.id.iv_result_copy_txt)
        val origin = SpUtil.getOrigLang(this)
        val originList = origin.split("-")
        val result = SpUtil.getResultLang(this)
        val resultList = result.split("-")
        // The index 1 part of each saved value is the language code, and the index 0 part is the
        // display name. Example: "English-en" gives code "en" and title "English".
        originLanCode = originList[1]
        resultLanCode = resultList[1]
        tvOriginLanTitle.text = originList[0] //原文的语言
        tvResultLanTitle.text = resultList[0] //译文的语言
    }

    /**
     * 设置文本变化监听
     */
    private fun setupTextWatcher() {
        // The text is set and translated before the watcher is attached, so this first setText
        // does not fire a second request.
        etOriginText.setText(originalText)
        translate(originalText)
        etOriginText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires a network translation on every single change, with no debounce.
                translate(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * 设置点击事件
     */
    private fun setupClickListeners() {
        tvOriginLanTitle.setOnClickListener {
            // Highlights the side being chosen. The dismiss listener below resets both sides
            // afterwards.
            tvOriginLanTitle.setTextColor(Color.parseColor("#F63056"))//选择语言的时候改变颜色
            tvOriginLanTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.detect_icon_on, 0)
            // The second argument marks the side: 1 for origin and 2 for result, the same values
            // onLanguageSelected branches on.
            selLanguagePopWindow.showAt(llTitle, 1)
        }
        tvResultLanTitle.setOnClickListener {
            tvResultLanTitle.setTextColor(Color.parseColor("#F63056"))
            tvResultLanTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.detect_icon_on, 0)
            selLanguagePopWindow.showAt(llTitle, 2)
        }
        // The swap icon is wired to a listener that does nothing.
        ivTranChange.setOnClickListener(NoOpClickListener)
        selLanguagePopWindow.setOnDismissListener {//选择语言的对话框消失了之后
            // Both titles are reset because the listener does not know which side was highlighted.
            tvOriginLanTitle.setTextColor(Color.parseColor("#262628"))
            tvOriginLanTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.detect_icon_off, 0)
            tvResultLanTitle.setTextColor(Color.parseColor("#262628"))
            tvResultLanTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.detect_icon_off, 0)
        }
        //播放原文
        ivOriginPlayVoice.setOnClickListener {
            // With RxPermissions, request emits true only when every listed permission is granted.
            // Any refusal shows the toast instead of speaking.
            rxPermissions.request(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            ).subscribe {
                if (it) {
                    // The trimmed current box text is spoken with the current origin code, so it
                    // follows any edits and language changes.
                    SpeechPlayer.speak(this, etOriginText.text.toString().trim(), originLanCode)
                } else {
                    ToastUtil.show(this, "请先打开存储权限")
                }
            }
        }
        //播放译文
        ivResultPlayVoice.setOnClickListener {
            rxPermissions.request(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            ).subscribe {
                if (it) {
                    SpeechPlayer.speak(this, etResultText.text.toString().trim(), resultLanCode)
                } else {
                    ToastUtil.show(this, "请先打开存储权限")
                }
            }
        }
        //完成的时候关闭翻译
        btnFinish.setOnClickListener {
            finish()
        }
    }

    /**
     * 翻译
     */
    private fun translate(content: String) {
        // A new client is built for every request.
        val api = TransClient("YOUR_APP_ID", "YOUR_SECRET_KEY")
        api.translate(content, originLanCode, resultLanCode, this, object : TransCallback {
            override fun onResult(json: String) {
                val transResult = TransResult.parse(json)
                // Each returned entry's dst becomes one line, and each line ends with a newline.
                // Example: entries "a" and "b" give "a\nb\n". A null parse result or a null list
                // leaves the previous result text untouched.
                if (transResult != null && transResult.trans_result != null) {
                    val sb = StringBuffer()
                    for (bean in transResult.trans_result) {
                        sb.append(bean.dst)
                        sb.append("\n")
                    }
                    //设置结果
                    etResultText.setText(sb.toString())
                }
            }

            // A failed request empties the result box and says so.
            override fun onError(msg: String?) {
                etResultText.setText("")
                ToastUtil.show(this@TranslateActivity, getString(R.string.translate_failed))
            }
        })

    }

    /**
     * 语言选择回调
     */
    override fun onLanguageSelected(name: String, code: String, type: Int) {
        // Type 1 updates the origin side and any other value updates the result side. Either way
        // the code is saved as "$name-$code", the format that initViews splits on "-".
        if (type == 1) {
            tvOriginLanTitle.text = name //原文的语言
            originLanCode = code
            //保存到本地
            SpUtil.setOrigLang(this, "$name-$code")
            // Re-translation only happens when the origin box is non-empty. An empty box keeps the
            // old result text.
            val strText = etOriginText.text.toString()
            if (!TextUtils.isEmpty(strText)) {
                translate(strText)
            }
        } else {
            tvResultLanTitle.text = name //译文的语言
            resultLanCode = code
            //保存到本地
            SpUtil.setResultLang(this, "$name-$code")
            // The result-side branch still translates the origin box, because that box is always
            // the source.
            val strText = etOriginText.text.toString()
            if (!TextUtils.isEmpty(strText)) {
                translate(strText)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback so speech does not continue after the screen is gone.
        SpeechPlayer.stop()
    }
}
