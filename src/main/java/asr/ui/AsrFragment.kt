/*
 * Runs live speech translation: tapping the source flag asks for microphone permission and starts
 * Baidu speech recognition, each final sentence goes to a translation client, and the sentence and
 * its translation are added as rows to a RecyclerView. The shared fields fromLang and toLang drive
 * the recognition pid, the translation request and the adapter's language. Long-pressing the
 * source flag or tapping the target flag opens a picker whose position indexes flagResIds. The
 * swap button exchanges the two languages and slides the flags past each other. initData uses the
 * lateinit views bound in initContentView, so it needs that call first.
 */
package asr.ui

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.gyf.immersionbar.ImmersionBar
import com.solteza.translate.R
import com.solteza.translate.activity.LargeTransResultActivity
import com.solteza.translate.adapter.AsrResultAdapter
import com.solteza.translate.dialog.LanguagePickerDialog
import com.solteza.translate.speech.AsrResultParser
import com.solteza.translate.trans.TransClient
import com.solteza.translate.trans.TransResult
import com.solteza.translate.trans.callback.TransCallback
import com.solteza.universal.c.BaseFragment
import com.solteza.universal.d.DensityUtils
import com.solteza.universal.d.ToastUtil
import com.solteza.universal.xrecyclerview.progressindicator.AVLoadingIndicatorView
import com.tbruyelle.rxpermissions3.RxPermissions

class AsrFragment : BaseFragment() {
    private lateinit var statusHeightLayout: LinearLayout
    private lateinit var rxPermissions: RxPermissions
    private lateinit var recyclerView: RecyclerView
    private lateinit var asrAdapter: AsrResultAdapter
    private lateinit var startCountryView: ImageView
    private lateinit var endCountryView: ImageView
    private lateinit var langChangeView: ImageView
    private lateinit var audioStartIndicator: AVLoadingIndicatorView
    private lateinit var audioHintView: TextView

    /**
     * False at start and after every even number of successful swap clicks; the picker callbacks
     * read it to decide which view currently shows which flag.
     */
    private var isSwapped = false

    /**
     * Null until the first startAsr; stopAsr uses safe calls, so before that it does nothing.
     */
    private var eventManager: EventManager? = null
    private var eventListener: EventListener? = null

    //语言选择列表中各位置对应的国旗
    private val flagResIds = listOf(
        R.drawable.flag_beijing,
        R.drawable.flag_hong_kong,
        R.drawable.flag_austrialia,
        R.drawable.flag_america,
        R.drawable.flag_britain,
        R.drawable.flag_ireland,
        R.drawable.flag_costa_rica,
        R.drawable.flag_swiss,
        R.drawable.flag_department,
        R.drawable.flag_hungarian,
        R.drawable.flag_switland,
        R.drawable.flag_new_zealand,
        R.drawable.icelandic,
        R.drawable.flag_fance,
        R.drawable.flag_chanada,
        R.drawable.flag_spain,
        R.drawable.flag_russia,
        R.drawable.flag_portugle,
        R.drawable.flag_poland,
        R.drawable.flag_netherlands,
        R.drawable.flag_indian,
        R.drawable.flag_vietnam
    )

    /**
     * The defaults give English to Chinese. fromLang also picks the pid in startAsr, and toLang is
     * passed to asrAdapter.setLang whenever it changes.
     */
    private var fromLang = "en"
    private var toLang = "zh"

    /**
     * Slides from the offset given by DensityUtils.dp2px back to zero, which undoes
     * slideStartCountryOut.
     */
    private fun slideStartCountryIn() {
        val translateAnimation = TranslateAnimation(
            DensityUtils.dp2px(
                context,
                100f
            ).toFloat(), 0f, 0f, 0f
        )
        // Plays once over 500 ms.
        translateAnimation.duration = 500
        translateAnimation.repeatCount = 0
        // Keeps the drawn position at the end offset after the animation, or the flag would jump
        // back. A view animation moves only the drawing, so the view's touch area stays at its
        // layout position.
        translateAnimation.fillAfter = true
        startCountryView.startAnimation(translateAnimation)
    }

    private fun slideStartCountryOut() {
        val translateAnimation = TranslateAnimation(
            0f, DensityUtils.dp2px(
                context,
                100f
            ).toFloat(), 0f, 0f
        )
        translateAnimation.duration = 500
        translateAnimation.repeatCount = 0
        translateAnimation.fillAfter = true
        startCountryView.startAnimation(translateAnimation)
    }

    /**
     * Same as slideStartCountryIn but with a negative offset, because the end flag moves left when
     * it slides out.
     */
    private fun slideEndCountryIn() {
        val translateAnimation = TranslateAnimation(
            DensityUtils.dp2px(
                context,
                -100f
            ).toFloat(), 0f, 0f, 0f
        )
        translateAnimation.duration = 500
        translateAnimation.repeatCount = 0
        translateAnimation.fillAfter = true
        endCountryView.startAnimation(translateAnimation)
    }

    /**
     * Moves the end flag left by the offset and holds it there, the mirror of
     * slideStartCountryOut.
     */
    private fun slideEndCountryOut() {
        val translateAnimation = TranslateAnimation(
            0f, DensityUtils.dp2px(
                context,
                -100f
            ).toFloat(), 0f, 0f
        )
        translateAnimation.duration = 500
        translateAnimation.repeatCount = 0
        translateAnimation.fillAfter = true
        endCountryView.startAnimation(translateAnimation)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_asr_page
    }

    override fun initContentView(view: View) {
        // activity!! throws if the fragment is not attached when this runs.
        rxPermissions = RxPermissions(activity!!)
        statusHeightLayout = view.findViewById(R.id.ll_audio_status_height)
        recyclerView = view.findViewById(R.id.asr_recyclerview)
        // Tapping any row joins the transText of every row in list order with no separator; for
        // example "ab" and "cd" give "abcd". The text is opened in LargeTransResultActivity under
        // the extra key "transText".
        asrAdapter = AsrResultAdapter(context, object : AsrResultAdapter.OnResultClickListener{
            override fun onResultClick() {
                val builder = StringBuilder()
                asrAdapter.results.forEach {
                    builder.append(it.transText)
                }
                startActivity(Intent(context, LargeTransResultActivity::class.java).apply {
                    putExtra("transText", builder.toString())
                })
            }

        })
        recyclerView.adapter = asrAdapter
        recyclerView.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        // Sizes the spacer to the status bar height, so the content starts below the bar.
        val height = ImmersionBar.getStatusBarHeight(this)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, height
        )
        statusHeightLayout.layoutParams = layoutParams
        startCountryView = view.findViewById(R.id.iv_start_country)
        endCountryView = view.findViewById(R.id.iv_end_country)
        langChangeView = view.findViewById(R.id.iv_voice_lan_change)
        audioStartIndicator = view.findViewById(R.id.load_voice_start)
        audioHintView = view.findViewById(R.id.tv_audio_trans_hint)
    }

    private fun startAsr() {
        // A new EventManager is made on each start and replaces the previous reference.
        eventManager = EventManagerFactory.create(context, "asr")
        // Only "asr.partial" events are handled, and of those only final results; the interim
        // ones come while a sentence is still being heard. Each final result first adds a row
        // with an empty translation, then starts a translation request whose callback adds a
        // second row. Only the first entry of results() is used.
        eventListener = EventListener { name, params, byteData, offset, length ->
            if (name == "asr.partial") {
                val result = AsrResultParser.parse(params)
                val results = result.results()
                if (!result.isPartial) {
                    asrAdapter.addResult(results[0], "")
                    translate(results[0])
                }
            }
        }
        eventManager?.registerListener(eventListener)
        // 根据源语言选择 pid
        val json = "{ \"vad.endpoint-timeout\": 0,\n  \"accept-audio-data\": false,\n  \"disable-punctuation\": false,\n  \"accept-audio-volume\": false,\n  \"pid\": " +
                (if (fromLang.contentEquals("zh")) "15372" else "17372") + "\n}"
        // Starts recognition with the JSON parameters above. The data, offset and length arguments
        // are empty.
        eventManager?.send("asr.start", json, null, 0, 0)
    }

    private fun stopAsr() {
        // Sends asr.stop before the listener is removed.
        eventManager?.send("asr.stop", null, null, 0, 0)
        // This unregisters the listener that startAsr registered.
        eventManager?.unregisterListener(eventListener)
    }

    private fun translate(word: String) {
        // A new TransClient is built for each recognised sentence, using the current fromLang and
        // toLang.
        TransClient("YOUR_BAIDU_TRANSLATE_APP_ID", "YOUR_BAIDU_TRANSLATE_SECRET").translate(
            word,
            fromLang,
            toLang,
            activity, object : TransCallback {
                override fun onResult(result: String) {
                    // The answer is null for an empty body or one that isn't JSON, and
                    // trans_result may be absent in an error response. In each case the callback
                    // adds no row.
                    val transResult = TransResult.parse(result)
                    if (transResult == null || transResult.trans_result == null) return
                    val transBuilder = StringBuffer()
                    // The result can hold several segments. Their dst texts are joined with no
                    // separator.
                    transResult.trans_result.forEach {
                        transBuilder.append(it.dst)
                    }
                    // addResult returns the new row's position. Scrolling there keeps the newest
                    // translation in view.
                    val position = asrAdapter.addResult(word, transBuilder.toString())
                    recyclerView.scrollToPosition(position)
                }

                // A failed request is ignored: no row is added and no message is shown.
                override fun onError(msg: String?) {}

            })
    }

    override fun afterInit() {
    }

    override fun initData() {
        startCountryView.setOnClickListener {
            // The permission is requested on every tap. If it is granted, the hint is hidden, the
            // spinner is shown and recognition starts; if not, a toast is shown and nothing
            // starts.
            rxPermissions.request(
                Manifest.permission.RECORD_AUDIO
            ).subscribe {
                if (it) {
                    audioHintView.visibility = View.GONE
                    audioStartIndicator.visibility = View.VISIBLE
                    audioStartIndicator.start()
                    startAsr()
                } else {
                    ToastUtil.show(context, getString(R.string.no_permission_hint))
                }
            }
        }
        // Returning true consumes the long press, so the click listener that starts recognition
        // does not also fire.
        startCountryView.setOnLongClickListener {
            // 0：源语言列表
            LanguagePickerDialog(context, 0).apply {
                showDialog(this@AsrFragment.childFragmentManager)
                setListener(object : LanguagePickerDialog.OnLanguageSelectedListener {
                    override fun onLanguageSelected(key: String, position: Int) {
                        fromLang = key
                        // When isSwapped is true the two flag views have slid past each other,
                        // so the source flag is drawn on endCountryView. position indexes
                        // flagResIds, so the picker order must match that list.
                        if (isSwapped) {
                            endCountryView.setImageResource(flagResIds[position])
                        } else {
                            startCountryView.setImageResource(flagResIds[position])
                        }
                    }
                })
            }

            return@setOnLongClickListener true
        }
        // Opens the picker for the target-language list. The new choice is stored in toLang and
        // passed to the adapter.
        endCountryView.setOnClickListener {
            // 1：目标语言列表
            LanguagePickerDialog(context, 1).apply {
                showDialog(this@AsrFragment.childFragmentManager)
                setListener(object : LanguagePickerDialog.OnLanguageSelectedListener {
                    override fun onLanguageSelected(key: String, position: Int) {
                        toLang = key
                        asrAdapter.setLang(toLang)
                        if (isSwapped) {
                            startCountryView.setImageResource(flagResIds[position])
                        } else {
                            endCountryView.setImageResource(flagResIds[position])
                        }
                    }
                })
            }
        }
        langChangeView.setOnClickListener {
            // The swap is allowed only while the target is exactly "zh" or "en". For example,
            // en→fr is refused with a toast, but zh→en is allowed and becomes en→zh.
            if (!toLang.contentEquals("zh") && !toLang.contentEquals("en")) {
                ToastUtil.show(context, getString(R.string.toast_language))
            } else {
                // isSwapped records which of the two slide states the flags are in. Each click
                // flips it and plays the matching pair of animations.
                if (isSwapped) {
                    isSwapped = false
                    slideStartCountryIn()
                    slideEndCountryIn()
                } else {
                    isSwapped = true
                    slideStartCountryOut()
                    slideEndCountryOut()
                }
                // Only the language codes and the slide state change; the flag images stay the
                // same, and the slide moves them into each other's places. After en→zh becomes
                // zh→en, the next startAsr uses the "zh" pid.
                val temp = fromLang
                fromLang = toLang
                toLang = temp
                asrAdapter.setLang(toLang)
            }
        }
        // Tapping the running spinner stops recognition and hides the spinner. audioHintView keeps
        // the GONE state set when recognition started.
        audioStartIndicator.setOnClickListener {
            stopAsr()
            audioStartIndicator.stop()
            audioStartIndicator.visibility = View.GONE
        }
    }

    /**
     * Stops recognition when the view is torn down. If recognition never started, eventManager is
     * null and the call does nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopAsr()
    }
}
