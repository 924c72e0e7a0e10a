/*
 * TextView helpers that add an underline paint flag, render HTML as spannable text, and set text
 * colors keyed on enabled or selected state. There is also a background tint list for a
 * TextInputEditText. setUnderLineOf forwards to the extension for static callers.
 */
package com.fenroro.loyalty.extension

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputEditText
import com.fenroro.loyalty.R

@JvmName("setUnderLineOf")
fun setUnderLine(textView: TextView) = textView.setUnderLine()

fun TextView.setUnderLine() {
    // OR keeps the existing paint flags and only adds underline, so calling it again changes
    // nothing.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/**
 * All four state entries map to md_grey_400, so the background is tinted that grey in every state.
 */
fun TextInputEditText.setEditColorStateList(primaryColor:Int){
    val colorState = ContextCompat.getColor(context, R.color.md_grey_400)
    val states = arrayOf(
        intArrayOf(R.attr.colorControlNormal),
        intArrayOf(R.attr.colorControlActivated),
        intArrayOf(R.attr.colorControlHighlight),
        intArrayOf()
    )
    val colors = intArrayOf(colorState, colorState, colorState, colorState)
    val color = ColorStateList(states, colors)
    DrawableCompat.setTintList(background,color)
}

/**
 * Null or empty input clears the text instead of parsing. From API 24 (N) it uses
 * FROM_HTML_MODE_LEGACY; older devices use the deprecated one-argument overload.
 */
fun TextView.formatHtmlText(textValue: String?) {
    if (textValue.isNullOrEmpty()) {
        text = null
        return
    }
    @Suppress("DEPRECATION")
    val contentValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(textValue, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(textValue)
    // The SPANNABLE buffer type stores the text as a Spannable, so the HTML spans can still be
    // changed after it is set.
    setText(contentValue ,TextView.BufferType.SPANNABLE)
}

/**
 * The empty state set is last as the catch-all, so any view that is not enabled gets
 * disabledColor.
 */
fun TextView.setTextColorEnableState(enabledColor: Int, disabledColor: Int) {
    setTextColor(ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_enabled),intArrayOf()),
        intArrayOf(enabledColor, disabledColor)
    ))
}

/**
 * Same ordering keyed on state_selected: unselected views fall through to unSelectedColor.
 */
fun TextView.setTextColorSelectState(selectedColor: Int, unSelectedColor: Int) {
    setTextColor(ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_selected),intArrayOf()),
        intArrayOf(selectedColor, unSelectedColor)
    ))
}
