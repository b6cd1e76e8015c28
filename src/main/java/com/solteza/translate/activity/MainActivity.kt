/*
 * Hosts a translation fragment and a speech recognition fragment in one container, switched by the
 * first radio button, with a side drawer holding feedback, privacy policy and user license links.
 * The voice and camera features check the stored VIP level and send level-0 users to PayActivity
 * instead. onCreate must call setContentView before initViews and setListeners, since those look
 * up views and build the fragments the listeners toggle. It also starts the OCR token request and
 * the image detector used for cropping.
 */
package com.solteza.translate.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import asr.ui.AsrFragment
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.gyf.immersionbar.ImmersionBar
import com.solteza.translate.R
import com.solteza.translate.translation.TranslateFragment
import com.solteza.universal.d.ExitUtil
import com.solteza.universal.d.SpUtil
import com.solteza.universal.d.ToastUtil
import com.tbruyelle.rxpermissions3.RxPermissions
import me.pqpo.smartcropperlib.SmartCropper

class MainActivity : AppCompatActivity() {
    private lateinit var drawerLayout: DrawerLayout//侧边栏
    private lateinit var rbFirst: RadioButton//第一个单选按钮
    private lateinit var rbSecond: RadioButton//第二个单选按钮
    private lateinit var btnAudio: Button//语音按钮
    private lateinit var tvEmail: TextView//发邮件
    private lateinit var tvPolicy: TextView//隐私政策
    private lateinit var tvUserLicense: TextView//用户协议
    private lateinit var fragmentManager: FragmentManager
    private lateinit var firstFragment: TranslateFragment//第一个fragment
    private lateinit var audioFragment: AsrFragment//audiofragment
    private lateinit var rxPermissions: RxPermissions

    /**
     * 初始化
     */
    private fun initViews() {
        drawerLayout = findViewById(R.id.main_drawlayout)
        rbFirst = findViewById(R.id.main_rb_first)
        rbSecond = findViewById(R.id.main_rb_second)
        btnAudio = findViewById(R.id.main_btn_audio)
        tvEmail = findViewById(R.id.tv_set_email)
        tvPolicy = findViewById(R.id.tv_set_yinshi)
        tvUserLicense = findViewById(R.id.tv_set_xukexieyi)
        fragmentManager = supportFragmentManager
        firstFragment = TranslateFragment()
        audioFragment = AsrFragment()
        // Both fragments are added once and afterwards only shown or hidden; capping the audio
        // fragment at CREATED keeps it from starting until it is selected.
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.ll_main_content, firstFragment)
        transaction.add(R.id.ll_main_content, audioFragment)
        transaction.setMaxLifecycle(firstFragment, Lifecycle.State.RESUMED)
        transaction.setMaxLifecycle(audioFragment, Lifecycle.State.CREATED)
        transaction.commit()
    }


    /**
     * 初始化百度ocr
     */
    private fun initOcr() {
        // The access token is requested using the license file named here; both callbacks in
        // AccessTokenListener have empty bodies, so its outcome is not acted on in this class.
        OCR.getInstance(applicationContext).initAccessToken(
            AccessTokenListener(), "aip.license",
            this
        )
    }

    /**
     * 百度授权回调
     */
    private class AccessTokenListener : OnResultListener<AccessToken> {
        override fun onResult(result: AccessToken?) {
        }

        override fun onError(error: OCRError?) {
        }
    }


    /**
     * 点击事件
     */
    private fun setListeners() {
        //TRANSLATE
        rbFirst.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val transaction = fragmentManager.beginTransaction()
                transaction.show(firstFragment)
                transaction.hide(audioFragment)
                transaction.setMaxLifecycle(firstFragment, Lifecycle.State.RESUMED)
                transaction.commit()
            } else {
                // The unchecked branch runs when the check is cleared, for example by btnAudio
                // below, so leaving translation means opening the audio screen.
                if (SpUtil.getVipLevel(applicationContext) == 0) {
                    startActivity(Intent(applicationContext, PayActivity::class.java))
                    // Re-checking fires this listener again with isChecked true, which runs the
                    // show-translation branch, so a level-0 user stays on translation while the
                    // pay screen opens.
                    rbFirst.isChecked = true
                } else {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.hide(firstFragment)
                    transaction.show(audioFragment)
                    transaction.setMaxLifecycle(audioFragment, Lifecycle.State.RESUMED)
                    // The translation fragment is hidden here, but its max lifecycle is left at
                    // RESUMED.
                    transaction.commit()
                }
            }
        }
        //语音
        btnAudio.setOnClickListener(View.OnClickListener { rbFirst.setChecked(false) })

        //拍照等
        rbSecond.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (SpUtil.getVipLevel(applicationContext) == 0) {
                    startActivity(Intent(applicationContext, PayActivity::class.java))
                } else {
                    // The permission answer arrives later through the subscription, while the
                    // unchecking below runs at once.
                    rxPermissions.request(Manifest.permission.CAMERA).subscribe{ granted ->
                        if (granted) {
                            startActivity(Intent(this, CameraActivity::class.java))
                        } else {
                            ToastUtil.show(this, getString(R.string.need_app_auth_msg))
                        }
                    }
                }
                // Clearing the check makes this button act like a plain button: the next tap fires
                // isChecked true again, and the unchecked call made here is ignored by the if.
                rbSecond.setChecked(false)
            }
        }

        //意见反馈
        tvEmail.setOnClickListener(View.OnClickListener {
            // ACTION_SENDTO with a mailto URI is answered only by mail apps; if none is installed,
            // startActivity throws, and the exception is caught and printed.
            try {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:feedback@translator.example")
                intent.putExtra(Intent.EXTRA_SUBJECT, "translator_feedback")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        //隐私
        tvPolicy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // WebViewActivity.key carries the address from a string resource; the license link
            // below uses the same key with another resource.
            intent.putExtra(WebViewActivity.key, getString(R.string.url_policy))
            startActivity(intent)
        }
        //许可
        tvUserLicense.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.key, getString(R.string.user_zhize))
            startActivity(intent)
        }

    }

    /**
     * Public, so code holding this activity can close the drawer; onAvatarClick opens it from the
     * same start edge.
     */
    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun onAvatarClick() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        // The instance is created in onCreate, before setListeners, so the camera handler has it
        // ready.
        rxPermissions = RxPermissions(this)
        setContentView(R.layout.activity_main)
        initViews()
        setListeners()
        initOcr()
        SmartCropper.buildImageDetector(applicationContext)
    }

    //返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The result of exitOnDoubleBack becomes the consumed flag for the back key; every
                // other key falls through to the default handling.
                return ExitUtil.exitOnDoubleBack(this)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
