/*
 * Compound header item that inflates a fixed layout holding an icon, a value text and a label text
 * into itself. It fills those views from XML attributes. Every constructor routes to init, which
 * reads the attributes into fields and then pushes them to the child views, so the fields only
 * matter during setup. Text colours are state lists keyed on the enabled state, and the icon is
 * hidden when no drawable is given.
 */
package com.fenroro.loyalty.custom

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.applyImageEnableColorState

class HomeHeaderLayout : FrameLayout {
    private lateinit var view: View
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var textValue: AppCompatTextView
    private lateinit var textLabel: AppCompatTextView
    /**
     * Colours stay white when the view is built without attributes; when attributes exist, an
     * unset colour falls back to black instead.
     */
    private var tintColor = Color.WHITE
    private var textColor = Color.WHITE
    private var hintColor = Color.WHITE
    private var mIconDrawable: Drawable?  = null
    private var value: String? = null
    private var label: String? = null

    companion object {
        private const val TAG = "HomeHeaderLayout"
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Runs once per instance: it inflates into this and assigns the lateinit views that setText
     * and setHint depend on.
     */
    fun init(context: Context, attrs: AttributeSet?) {
        this.isEnabled = true
        view = View.inflate(context, R.layout.home_header_item_view, this)
        imgIcon = view.findViewById(R.id.img_icon)
        textLabel = view.findViewById(R.id.text_label)
        textValue = view.findViewById(R.id.text_value)

        attrs?.let {
            val attributes: TypedArray = context.obtainStyledAttributes(it, R.styleable.HomeHeaderLayout)
            value = attributes.getString(R.styleable.HomeHeaderLayout_header_c_value)
            label = attributes.getString(R.styleable.HomeHeaderLayout_header_d_label)
            // From Lollipop the TypedArray resolves the drawable directly. Older versions go
            // through AppCompatResources with the resource id, and an id of 0 (attribute unset)
            // leaves the icon null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIconDrawable = attributes.getDrawable(R.styleable.HomeHeaderLayout_header_e_icon)
            } else {
                val drawableId: Int = attributes.getResourceId(R.styleable.HomeHeaderLayout_header_e_icon, 0)
                if (drawableId > 0) {
                    mIconDrawable = AppCompatResources.getDrawable(context, drawableId)
                }
            }

            textColor = attributes.getColor(R.styleable.HomeHeaderLayout_header_a_text_color, Color.BLACK)
            hintColor = attributes.getColor(R.styleable.HomeHeaderLayout_header_b_hint_color, Color.BLACK)
            tintColor = attributes.getColor(R.styleable.HomeHeaderLayout_header_f_tint, Color.BLACK)
            // Recycle only after the last read; the TypedArray must not be used after this.
            attributes.recycle()
        }

        // A null value or label simply clears the text.
        setText(value)
        setHint(label)
        textValue.setTextColor(getEnabledColorState(textColor))
        textLabel.setTextColor(getEnabledColorState(hintColor))
        imgIcon.applyImageEnableColorState(tintColor, Color.BLACK)

        // Without a drawable the icon is GONE rather than INVISIBLE, so it takes no space in the
        // layout.
        when {
            mIconDrawable != null -> {
                imgIcon.setImageDrawable(mIconDrawable)
                imgIcon.visibility = View.VISIBLE
            }
            else -> {
                imgIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a two-entry list where the first matching state set wins: enabled views get
     * enabledColor and everything else gets disabledColor, which is black unless given.
     */
    private fun getEnabledColorState(@ColorInt enabledColor: Int, @ColorInt disabledColor: Int = Color.BLACK) : ColorStateList {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The empty state set matches any state, so it must stay last as the catch-all.
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf()
                ),
                intArrayOf(
                    enabledColor,
                    disabledColor
                )
            )
        } else {
            // Before Lollipop the negated state_enabled entry names the disabled case explicitly
            // instead of using the wildcard.
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled)
                ),
                intArrayOf(
                    enabledColor,
                    disabledColor
                )
            )
        }
    }

    fun setText(value: String?) {
        this.textValue.text = value
    }

    fun setHint(value: String?) {
        this.textLabel.text = value
    }
}
