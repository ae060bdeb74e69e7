/*
 * Switches an EditText between masked and plain-text display.
 */
package com.brarilin.glt.util

import android.graphics.Typeface
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import kotlin.jvm.JvmStatic

/**
 * 密码可视化
 */
object PasswordUtils {

    /**
     * 切换密码明文/密文显示
     */
    @JvmStatic
    fun setPasswordVisible(visiblePassword: Boolean, editText: EditText) {
        if (!visiblePassword) {
            //隐藏密码
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            //显示密码
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // After toggling, the cursor is placed after the last character, and the typeface is set
        // to DEFAULT so both modes show the same font.
        editText.setSelection(editText.text.length)
        editText.typeface = Typeface.DEFAULT
    }
}
