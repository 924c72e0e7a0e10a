package com.fenroro.loyalty.custom

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that shows its first lines until expanded. The collapsed height is the layout's
 * android:maxLines, or 5 lines when none is set; lineCount still counts every line of the text.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val collapsedMaxLines = if (maxLines in 1 until Int.MAX_VALUE) maxLines else 5

    var isExpanded = false
        private set

    init {
        maxLines = collapsedMaxLines
    }

    fun expand() {
        isExpanded = true
        maxLines = Int.MAX_VALUE
    }

    fun collapse() {
        isExpanded = false
        maxLines = collapsedMaxLines
    }
}
