/*
 * Lays out a CardView as a labelled button: it inflates a text view, reads label and colours from
 * XML and paints a state-list background. Property initialisers run first, so accentColor is
 * resolved from the theme before the init block uses it as the default background. init adds a
 * ripple foreground on API 23+, inflates the label, reads attributes, then applies text colour,
 * text and background in that order. updateCardBackgroundColor rebuilds the four-state background
 * from one colour and can be called again later to recolour the button.
 */
package com.fenroro.loyalty.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.fenroro.loyalty.R
import com.fenroro.loyalty.helper.StateDrawableBuilder
import com.fenroro.loyalty.utils.ColorUtil
import com.fenroro.loyalty.utils.DrawableUtil

/**
 * This [CardView] is used as button with a label.
 */
class CardButton @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyleAttr: Int = 0)
    : CardView(context, attrs, defStyleAttr) {

    private var mText: String? = null
    private var mCornerRadius: Float = 0F
    private var mStrokeEnabled: Boolean = false
    private var mStrokeColor: Int = Color.WHITE
    private var textColor: Int = Color.WHITE
    private var mBgColor: Int = Color.BLACK
    /**
     * This instance is replaced in init by the text view from the inflated layout.
     */
    private var textView: AppCompatTextView = AppCompatTextView(context)
    private  val accentColor= ColorUtil.getAttributeColor(context, R.attr.colorAccent)
    init {
        isEnabled = true
        // View.setForeground exists only from API 23, so older devices get no ripple.
        if (SDK_INT >= M) {
            foreground = DrawableUtil.getAttributeDrawable(context, android.R.attr.selectableItemBackground)
        }

        val view = inflate(context, R.layout.sample_button_text_view_1, this)
        textView = view.findViewById<View>(android.R.id.text1) as AppCompatTextView

        // Enabled text is white and any other state is grey 200; the empty int array matches every
        // state, so it must come last.
        val colorStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(Color.WHITE, ContextCompat.getColor(context, R.color.md_grey_200)))
        textView.setTextColor(colorStateList)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CardButton)
            mText = a.getString(R.styleable.CardButton_cb_text)

            mCornerRadius = a.getDimension(R.styleable.CardButton_stroke_radius, 0f)
            mStrokeEnabled = a.getBoolean(R.styleable.CardButton_stroke_enabled, false)
            // set Resource id to R.color.xxx for color in state not Color value
            mStrokeColor = if (a.getResourceId(R.styleable.CardButton_stroke_color, -1) > 0)
                a.getColor(R.styleable.CardButton_stroke_color, Color.WHITE)
            else Color.WHITE

            // set Resource id to R.color.xxx not Color value
            textColor = if (a.getResourceId(R.styleable.CardButton_cb_text_color, -1) > 0)
                a.getColor(R.styleable.CardButton_cb_text_color, Color.WHITE)
            else Color.WHITE

            mBgColor = a.getColor(R.styleable.CardButton_cb_bg_color, accentColor/* default color*/)

            a.recycle()
        }else{
            mBgColor = accentColor
        }
        // Replaces the enabled/disabled colour list set above with one colour used for every
        // state.
        textView.setTextColor(textColor)
        setText(mText)
        updateCardBackgroundColor(mBgColor)
    }

    fun setText(text: String?) {
        mText = text
        textView.text = text
    }
     /**
      * Stores the colour and swaps in a StateListDrawable whose normal and selected shapes use it,
      * disabled uses light grey and pressed uses ColorUtil.manipulateColor(color, 0.8f).
      */
     fun updateCardBackgroundColor(color: Int) {
        mBgColor = color
        // Reads the card's current corner radius, so changing radius later needs another call to
        // rebuild the shapes.
        val radius = radius
        val colorNormal = color
        val colorDisable = Color.LTGRAY
        val colorSelected = color
        val colorPressed = ColorUtil.manipulateColor(color, 0.8f)
        // Use state list drawable to display different colour when select and not select
        val backgroundBuilder = StateDrawableBuilder()

                .setNormalDrawable(DrawableUtil.getShapeDrawable(radius, colorNormal))
                .setDisabledDrawable(DrawableUtil.getShapeDrawable(radius, colorDisable))
                .setSelectedDrawable(DrawableUtil.getShapeDrawable(radius, colorSelected))
                .setPressedDrawable(DrawableUtil.getShapeDrawable(radius, colorPressed))
        background = backgroundBuilder.build()

    }


}
