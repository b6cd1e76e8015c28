/*
 * Runs a two-box translation screen. Text typed into the upper box is sent to the translation
 * client on every change, and the reply lines fill the lower box. Each of the two title labels
 * opens a language popup. A choice there updates the in-memory language code, stores it in
 * preferences as name and code joined by a hyphen, and translates the current input again.
 * initContentView binds the views, sizes both boxes and restores both languages from preferences,
 * and the other hooks use the fields it fills. Speaker buttons ask for a set of permissions before
 * passing a box's text and language code to SpeechPlayer.
 */
package com.solteza.translate.translation

import android.Manifest
import android.graphics.Color
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.solteza.translate.R
import com.solteza.translate.activity.MainActivity
import com.solteza.translate.speech.SpeechPlayer
import com.solteza.translate.trans.TransClient
import com.solteza.translate.trans.TransResult
import com.solteza.translate.trans.callback.TransCallback
import com.solteza.translate.view.LanguagePopup
import com.solteza.universal.c.BaseFragment
import com.solteza.universal.d.ClipboardUtil
import com.solteza.universal.d.DensityUtils
import com.solteza.universal.d.ScreenUtils
import com.solteza.universal.d.SpUtil
import com.solteza.universal.d.ToastUtil
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.functions.Consumer

class TranslateFragment:BaseFragment() {

    private lateinit var rxPermissions:RxPermissions
    /**
     * Set only in onAttach. While it is null, the avatar click is skipped by the safe call.
     */
    private var mainActivity:MainActivity? = null
    private lateinit var llTitle:LinearLayout
    private lateinit var llStatusHeight:LinearLayout
    private lateinit var etOriginText:EditText
    private lateinit var etResultText:EditText
    private lateinit var tvOriginLanTitle:TextView
    private lateinit var tvResultLanTitle:TextView
    private lateinit var ivTranChange:ImageView
    private lateinit var ivOriginPlayVoice: ImageView
    private lateinit var ivOriginCopyTxt:ImageView
    private lateinit var ivResultPlayVoice:ImageView
    private lateinit var ivResultCopyTxt: ImageView
    private lateinit var ivAvatar: ImageView

    //当前原语言类型
    private var originLanguage:String = ""
    //当前翻译结果语言类型
    private var resultLanguage:String = ""

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_home_translate
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }


    /**
     * Builds a new TransClient for each call and reads both language fields when the call is made,
     * so a picker change only affects later requests. The callback writes its result straight into
     * etResultText.
     */
    private fun translate(content:String){
        val trans = TransClient("YOUR_APP_ID", "YOUR_SECRET_KEY")
        trans.translate(content,originLanguage,resultLanguage,activity,object : TransCallback {
            override fun onResult(response: String) {
                val transResult = TransResult.parse(response)
                if(transResult != null && transResult.trans_result != null){
                    val result = StringBuffer()
                    // Each segment's dst is followed by a newline, so the result always ends with
                    // one trailing newline. When the reply can't be read or has no trans_result,
                    // the previous result text is left unchanged.
                    transResult.trans_result.forEach {
                        result.append(it.dst)
                        result.append("\n")
                    }
                    etResultText.setText(result.toString())
                }
            }

            // A failed request empties the result box and says so.
            override fun onError(message: String?) {
                etResultText.setText("")
                // If the fragment has no context by the time the error arrives, no toast is shown,
                // but the box is still cleared.
                context?.let { ToastUtil.show(it, it.getString(R.string.translate_failed)) }
            }
        })
    }

    override fun initData(){
        tvOriginLanTitle.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The label takes the highlight color and the orange triangle while the popup is
                // open. The listener below restores the dark color and triangle on every selection
                // callback, whatever it carries.
                tvOriginLanTitle.setTextColor(Color.parseColor("#F63056"))
                tvOriginLanTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0,0,R.mipmap.translation_triangle_orange,0)
                LanguagePopup(activity,object : LanguagePopup.OnLanguageSelectedListener{
                    override fun onLanguageSelected(lang: String?, code: String?, type: Int) {
                        tvOriginLanTitle.setTextColor(Color.parseColor("#262628"))
                        tvOriginLanTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,0,R.mipmap.translation_triangle_drak,0)

                        // Both the name and the code must be non-empty. Otherwise only the label
                        // style is reset and the language stays as it was.
                        if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(code)) {
                            tvOriginLanTitle.text = lang
                            originLanguage = code!!
                            // Saved as name, hyphen, code. For example, "English" and "en" become
                            // "English-en", which is the form initContentView splits when it
                            // restores the languages.
                            SpUtil.setOrigLang(context, lang + "-" + code)
                            val inputText = etOriginText.text.toString().trim()
                            if (!TextUtils.isEmpty(inputText)) {
                                // Sends the current trimmed input again so the result matches the
                                // new source language. Blank input sends no request.
                                translate(inputText)
                            }
                        }
                    }
                }).showAt(llTitle, 1)
            }
        })
        // Same flow as the source picker, but it changes resultLanguage and the result-language
        // preference instead.
        tvResultLanTitle.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                tvResultLanTitle.setTextColor(Color.parseColor("#F63056"))
                tvResultLanTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0,0,R.mipmap.translation_triangle_orange,0)
                LanguagePopup(activity,object : LanguagePopup.OnLanguageSelectedListener{
                    override fun onLanguageSelected(lang: String?, code: String?, type: Int) {
                        tvResultLanTitle.setTextColor(Color.parseColor("#262628"))
                        tvResultLanTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,0,R.mipmap.translation_triangle_drak,0)

                        if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(code)) {
                            tvResultLanTitle.text = lang
                            resultLanguage = code!!
                            SpUtil.setResultLang(context,lang+"-"+code)
                            val inputText = etOriginText.text.toString().trim()
                            if (!TextUtils.isEmpty(inputText)){
                                translate(inputText)
                            }
                        }
                    }
                }).showAt(llTitle, 2)
            }
        })
        ivTranChange.setOnClickListener(NoOpClickListener)
        ivOriginPlayVoice.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // RxPermissions emits one Boolean, which is true only when every listed permission
                // is granted. Any refusal shows the rejection toast and nothing is spoken.
                rxPermissions.request(
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(granted: Boolean) {
                            if(granted){
                                context?.let {
                                    // Speaks the trimmed source text in originLanguage. The
                                    // context check skips speaking if the grant arrives after the
                                    // fragment has lost its context.
                                    SpeechPlayer.speak(it,
                                        etOriginText.text.toString().trim(),originLanguage)
                                }
                            }else{
                                ToastUtil.show(context, getString(R.string.translation_permission_reject))
                            }
                        }
                    })
            }
        })
        // Mirrors the source speaker, using the result box and resultLanguage.
        ivResultPlayVoice.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                rxPermissions.request(
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(granted: Boolean) {
                            if(granted){
                                context?.let {
                                    SpeechPlayer.speak(it,
                                        etResultText.text.toString().trim(),resultLanguage)
                                }
                            }else{
                                ToastUtil.show(context, getString(R.string.translation_permission_reject))
                            }
                        }
                    })
            }
        })
        ivOriginCopyTxt.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Copies the untrimmed text, unlike the speaker buttons. Surrounding spaces and
                // the result's trailing newline are therefore kept on the clipboard.
                ClipboardUtil.copyToClipboard(context,etOriginText.text.toString())
                ToastUtil.show(context,getString(R.string.foreground_copy_success))
            }
        })
        ivResultCopyTxt.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ClipboardUtil.copyToClipboard(context, etResultText.text.toString())
                ToastUtil.show(context,getString(R.string.foreground_copy_success))
            }
        })
        ivAvatar.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Hands the click to the host activity.
                mainActivity?.onAvatarClick()
            }
        })
    }

    override fun afterInit(){
        etOriginText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This fires on every single edit, so each keystroke starts its own request. Replies
            // come back in the order asked, so the last one decides the result text. Unlike the
            // language pickers, the text is neither trimmed nor checked for being empty here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                translate(s.toString())
            }

        })
    }

    override fun initContentView(view:View){
        // Every lateinit field is assigned in this method, so initData and afterInit, which use
        // those fields, depend on it running first. The activity!! call requires the fragment to
        // be attached at this point.
        rxPermissions = RxPermissions(activity!!)
        llTitle = view.findViewById(R.id.ll_first_title)
        llStatusHeight = view.findViewById(R.id.ll_main_status_height)
        // The spacer's height equals the status bar height, so the title row starts just below the
        // status bar.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ImmersionBar.getStatusBarHeight(this))
        llStatusHeight.layoutParams = params

        etOriginText = view.findViewById(R.id.trans_et_orig_text)
        etResultText = view.findViewById(R.id.trans_et_result_text)
        tvOriginLanTitle = view.findViewById(R.id.tv_title_sel_origin_lan)
        tvResultLanTitle = view.findViewById(R.id.tv_title_sel_result_lan)
        ivTranChange = view.findViewById(R.id.iv_main_trans_change)
        ivAvatar = view.findViewById(R.id.iv_first_avatar)

        //设置填满主界面的行数
        val tv = TypedValue()
        val dp56 = DensityUtils.dp2px(context, 56f)
        // Uses the theme's actionBarSize converted to pixels when that attribute resolves, and
        // falls back to 56dp otherwise.
        val titleHeight = if (context?.theme!!.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        } else {
            dp56
        }
        // Takes the height left after the fixed rows, halves it for the two boxes, and divides by
        // the line height. For example, with screen 2000, 80dp at 240, title 168, status bar 72
        // and 84dp at 252, the remainder is 1268, and half of that is 634. With 17sp at 51 plus
        // 2dp at 6, the line height is 57, and integer division gives 11 minimum lines for each
        // box.
        val lines = ((ScreenUtils.getScreenHeight(context) - DensityUtils.dp2px(context, 80f) - titleHeight -
                ImmersionBar.getStatusBarHeight(this) - DensityUtils.dp2px(context, 84f)) / 2 /
                (DensityUtils.sp2px(context, 17f) + DensityUtils.dp2px(context, 2f)))
        etOriginText.minLines = lines
        etResultText.minLines = lines

        ivOriginPlayVoice = view.findViewById(R.id.iv_origin_play_voice)
        ivResultPlayVoice = view.findViewById(R.id.iv_result_play_voice)
        ivOriginCopyTxt = view.findViewById(R.id.iv_origin_copy_txt)
        ivResultCopyTxt = view.findViewById(R.id.iv_result_copy_txt)

        //获取默认标题以及语言简码
        val spOrigLang = SpUtil.getOrigLang(context)
        val origLanArr = spOrigLang.split("-")
        val spResultLang = SpUtil.getResultLang(context)
        val resultLanArr = spResultLang.split("-")

        // The stored values must contain a hyphen, with the display name before it and the code
        // after it. Only the first two pieces of each split are used.
        originLanguage = origLanArr[1]
        resultLanguage = resultLanArr[1]

        tvOriginLanTitle.setText(origLanArr[0])
        tvResultLanTitle.setText(resultLanArr[0])
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host to be MainActivity. Any other host makes it throw a
        // ClassCastException here.
        mainActivity = context as MainActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Calls SpeechPlayer.stop when the view is torn down, which ties speech started from this
        // screen to the view's lifetime.
        SpeechPlayer.stop()
    }
}
