package com.fenroro.loyalty.utils

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

import java.util.Locale

object ColorUtil {

    /**
     * The colour a theme attribute such as R.attr.colorAccent resolves to in the context's theme.
     */
    @ColorInt
    fun getAttributeColor(context: Context, @AttrRes attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }

    /**
     * Scales the red, green and blue channels by factor and keeps alpha; below 1 darkens, as for
     * a pressed state.
     */
    @ColorInt
    fun manipulateColor(@ColorInt color: Int, factor: Float = 0.8f): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a, minOf(r, 255), minOf(g, 255), minOf(b, 255))
    }

    /**
     * text with every case-insensitive occurrence of highlight shown in color.
     */
    fun getSpanText(text: String, highlight: String, @ColorInt color: Int): Spannable {
        val spannable = SpannableString(text)
        if (highlight.isEmpty()) return spannable
        val lowerText = text.toLowerCase(Locale.getDefault())
        val lowerHighlight = highlight.toLowerCase(Locale.getDefault())
        var start = lowerText.indexOf(lowerHighlight)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + lowerHighlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = lowerText.indexOf(lowerHighlight, start + lowerHighlight.length)
        }
        return spannable
    }
}
