// A stand-in for the PageIndicatorView library's com.rd.PageIndicatorView, because no registry serves that library.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots, one per page of a pager, with the selected page's dot drawn darker.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val radius = 3 * resources.displayMetrics.density
    private val spacing = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var selection = 0

    /** The number of dots (pages). */
    var count = 0
        set(value) {
            field = value
            selection = selection.coerceIn(0, maxOf(value - 1, 0))
            requestLayout()
            invalidate()
        }

    /** Marks the dot of the given page as the selected one. */
    fun setSelected(position: Int) {
        selection = position
        invalidate()
    }

    private fun dotsWidth(): Float = if (count == 0) 0f else count * 2 * radius + (count - 1) * spacing

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (dotsWidth() + paddingLeft + paddingRight).toInt()
        val height = (2 * radius + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var x = paddingLeft + (width - paddingLeft - paddingRight - dotsWidth()) / 2 + radius
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == selection) SELECTED_COLOR else UNSELECTED_COLOR
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + spacing
        }
    }

    private companion object {
        const val SELECTED_COLOR = 0xFF757575.toInt()
        const val UNSELECTED_COLOR = 0xFFD6D6D6.toInt()
    }
}
