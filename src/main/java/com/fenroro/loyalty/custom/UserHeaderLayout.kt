/*
 * A FrameLayout that inflates a row holding an icon, a label text and a value text, fills them
 * from XML attributes, and colours each part by enabled state. All three constructors go through
 * init. init inflates the layout and looks up the child views before anything else, because
 * setText, setHint and the colour calls all write to those lateinit views. After construction,
 * callers change the texts through setText/setHint or the text/hint properties. The property
 * getters read back from the TextViews, not from the stored fields.
 */
package com.fenroro.loyalty.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.applyImageEnableColorState

class UserHeaderLayout : FrameLayout {

    private lateinit var view: View
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var textLabel: AppCompatTextView
    private lateinit var textValue: AppCompatTextView

    /**
     * These hold only what init read from the attributes; later setText/setHint calls change the
     * TextViews but leave these fields as they were.
     */
    private var value: String? = null
    private var label: String? = null
    private var mIconDrawable: Drawable? = null

    /**
     * White applies only when attrs is null; when attrs are given, an absent colour attribute
     * falls back to black instead.
     */
    private var tintColor: Int = Color.WHITE
    private var textColor: Int = Color.WHITE
    private var hintColor: Int = Color.WHITE

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        init(
            context,
            attrs
        )
    }

    fun init(context: Context, attrs: AttributeSet?) {

        isEnabled = true
        // With this layout passed as root, the inflated children attach to it and the call returns
        // this layout itself.
        view = View.inflate(context, R.layout.user_header_item_view, this)
        imgIcon = view.findViewById(R.id.img_icon)
        textLabel = view.findViewById<AppCompatTextView>(R.id.text_label)
        textValue = view.findViewById<AppCompatTextView>(R.id.text_value)


        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.UserHeaderLayout)

            value = array.getString(R.styleable.UserHeaderLayout_header_c_value)
            label = array.getString(R.styleable.UserHeaderLayout_header_d_label)

            // From Lollipop up the drawable is read directly; below it, the resource id goes
            // through AppCompatResources, and an absent attribute (id 0) leaves the icon null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIconDrawable = array.getDrawable(
                    R.styleable.UserHeaderLayout_header_e_icon
                )
            } else {
                val drawable = array.getResourceId(R.styleable.UserHeaderLayout_header_e_icon, 0)
                if (drawable > 0) {
                    mIconDrawable = AppCompatResources.getDrawable(
                        context,
                        drawable
                    )
                }
            }

            //color
            textColor = array.getColor(R.styleable.UserHeaderLayout_header_a_text_color, Color.BLACK)
            hintColor = array.getColor(R.styleable.UserHeaderLayout_header_b_hint_color, Color.BLACK)
            tintColor = array.getColor(R.styleable.UserHeaderLayout_header_f_tint, Color.BLACK)

            // The TypedArray cannot be read after recycle, so every attribute read comes before
            // this line.
            array.recycle()
        }

        setText(value)
        setHint(label)
        textValue.setTextColor(getEnabledColorState(textColor))
        textLabel.setTextColor(getEnabledColorState(hintColor))
        imgIcon.applyImageEnableColorState(tintColor, Color.BLACK)

        // GONE rather than INVISIBLE, so a row without an icon takes no space for it.
        if (mIconDrawable != null) {
            imgIcon.setImageDrawable(mIconDrawable)
            imgIcon.visibility = VISIBLE
        } else {
            imgIcon.visibility = GONE
        }
    }

    /**
     * A ColorStateList uses the first state set that matches. From Lollipop up, the empty second
     * set matches any state, so an enabled view gets enabledColor and a disabled one gets
     * disabledColor (black by default). Below Lollipop, the second set spells out the not-enabled
     * state.
     */
    private fun getEnabledColorState(enabledColor: Int, disabledColor: Int = Color.BLACK): ColorStateList {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(enabledColor, disabledColor))
        } else {
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)),
                intArrayOf(enabledColor, disabledColor))
        }
    }

    fun setText(value: String?) {
        textValue.text = value
    }

    fun setHint(value: String?) {
        this.textLabel.text = value
    }

    // The same two texts, set as properties.
    var text: String?
        get() = textValue.text?.toString()
        /**
         * The JvmName keeps this setter from compiling to setText(String), which would clash with
         * the setText function above; writeHint does the same for setHint.
         */
        @JvmName("writeText") set(value) = setText(value)
    var hint: String?
        get() = textLabel.text?.toString()
        @JvmName("writeHint") set(value) = setHint(value)

    companion object {
        private const val TAG = "HomeHeaderLayout"
    }
}
