/*
 * CardView used as a toggle-style follow button whose look depends on the selected state. Selected
 * shows a filled accent shape, unselected shows a transparent shape drawn with accent, and the two
 * cross-fade over 400 ms. The label's text colour also switches with selection through
 * setTextColorSelectState, using white and the accent. init flattens elevation, adds a ripple on
 * API 23+, inflates the label, reads the text attribute and sets the background; callers toggle
 * isSelected to switch looks.
 */
package com.fenroro.loyalty.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Build.VERSION_CODES.M
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.setTextColorSelectState
import com.fenroro.loyalty.utils.ColorUtil
import com.fenroro.loyalty.utils.DrawableUtil

class FollowButton @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : CardView(context, attrs, defStyleAttr) {

    private var mText: String? = null
    /**
     * Non-null without an initialiser because init assigns it before setText first uses it.
     */
    private var textLabel: AppCompatTextView
    private  val accentColor= ColorUtil.getAttributeColor(context, R.attr.colorAccent)
    private var mTextColor: Int = Color.WHITE

    init {
        // Starts unselected, so the outlined shape is drawn until a caller sets isSelected to
        // true.
        isSelected = false
        if (SDK_INT >= LOLLIPOP) {
            // Zero elevation removes the card shadow; elevation is only available from API 21.
            elevation = 0f
        }
        if (SDK_INT >= M) {
            foreground = DrawableUtil.getAttributeDrawable(context, android.R.attr.selectableItemBackground)
        }

        val view = inflate(context, R.layout.layout_follow_button, this)
        val label = view.findViewById<View>(R.id.label) as AppCompatTextView
        label.setTextColorSelectState(Color.WHITE,accentColor)
        textLabel = label

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.FollowButton)
            mText = a.getString(R.styleable.FollowButton_follow_text)
            mTextColor = a.getColor(R.styleable.FollowButton_follow_text_color, Color.WHITE)

            a.recycle()
        }

        setText(mText)
        background = stateListDrawable()
    }

    fun setText(text: String?) {
        mText = text
        textLabel.text = text
    }

   private fun stateListDrawable(): Drawable {
        // Fixed radius of 16 for both shapes; the outlined one passes 2 and accentColor as its
        // extra arguments over a transparent fill.
        val radius = 16f
        val selectDrawable = DrawableUtil.getShapeDrawable(radius, accentColor)
        val lineDrawable = DrawableUtil.getShapeDrawable(radius, Color.TRANSPARENT, 2, accentColor)

        val drawable = StateListDrawable()
        // Both entering and leaving a state fade over 400 ms, so toggling selection animates.
        drawable.setEnterFadeDuration(400)
        drawable.setExitFadeDuration(400)

        //when state that contains in int[] in the first setting then use that drawable.
        //and use this int[] in second
        drawable.addState(intArrayOf(android.R.attr.state_selected), selectDrawable)
        drawable.addState(intArrayOf(), lineDrawable)
        return drawable
    }

}
