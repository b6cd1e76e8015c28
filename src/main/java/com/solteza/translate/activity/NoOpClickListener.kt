/*
 * Click listener that deliberately ignores every click.
 */
package com.solteza.translate.activity

import android.view.View

/**
 * 操作功能的点击事件，仅仅保留形式，不做任何操作
 */
internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
