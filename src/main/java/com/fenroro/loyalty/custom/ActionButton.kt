/*
 * Custom FrameLayout that inflates an icon-plus-label layout and configures it from XML
 * attributes: label text, start drawable, checked flag and icon tint. Each of the three
 * constructors funnels into init, which reads the attributes, maps the checked flag onto the
 * selected state, sets the text, gives the icon an enabled/disabled tint and finally sets the
 * drawable. setEnabled passes the enabled state on to the icon so its tint follows the button.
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
import com.fenroro.loyalty.utils.ColorUtil

class ActionButton : FrameLayout {
    private lateinit var view: View
    private lateinit var textView: AppCompatTextView
    private var imgIcon: AppCompatImageView? = null
    private var textTitle: String? = null
    private var mIconDrawable: Drawable? = null
    private var checked: Boolean = false
    private var checkable: Boolean = false
    /**
     * -1 marks "no tint given", in which case init falls back to the theme's colorAccent; since -1
     * is also the int value of opaque white, an ab_image_tint of white is handled the same as no
     * tint.
     */
    private var mIconTintColor: Int = -1

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs)
    }

    /**
     * textView is lateinit and is assigned only here, so setText or setTextColor called before
     * init throws UninitializedPropertyAccessException.
     */
    fun init(context: Context, attrs: AttributeSet?) {
        isEnabled = true
        // Passing this as the root attaches the inflated layout as a child and returns this, so
        // the lookups below search inside the button itself.
        view = inflate(context, R.layout.layout_icon_text, this)
        imgIcon = view.findViewById(R.id.icon)
        textView = view.findViewById(R.id.icon_title)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ActionButton)
            textTitle = a.getString(R.styleable.ActionButton_ab_text)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mIconDrawable = a.getDrawable(R.styleable.ActionButton_ab_drawableStart)
            else {
                // Below API 21 the drawable is resolved by resource id through AppCompatResources;
                // an id of 0 means the attribute was not set and the icon is left as inflated.
                val iconResId = a.getResourceId(R.styleable.ActionButton_ab_drawableStart, 0)
                if (iconResId > 0) {
                    mIconDrawable = AppCompatResources.getDrawable(context, iconResId)
                }
            }

            checked = a.getBoolean(R.styleable.ActionButton_ab_checked, false)
            checkable = a.getBoolean(R.styleable.ActionButton_ab_checkable, false)
            mIconTintColor =
                a.getColor(R.styleable.ActionButton_ab_image_tint, -1/* default color*/)

            // The TypedArray must not be read after recycle, so every attribute is fetched before
            // this call.
            a.recycle()
        }
        isSelected = checked

        setText(textTitle)

        //set Icon tint enable state
        if (mIconTintColor != -1) {
            if (imgIcon != null)
                imgIcon!!.applyImageEnableColorState(
                    mIconTintColor,
                    Color.GRAY /* disable color */
                )
        } else {
            /* use default tint color*/
            val accentColor =
                ColorUtil.getAttributeColor(context, R.attr.colorAccent)
            if (imgIcon != null)
                imgIcon!!.applyImageEnableColorState(
                    accentColor,
                    Color.GRAY /* disable color */
                )
        }

        // Only replaces the image from the inflated layout when an ab_drawableStart was supplied.
        if (mIconDrawable != null) {
            imgIcon?.setImageDrawable(mIconDrawable)
        }
    }

    /**
     * set value for {@link ActionButton#setEnabled(boolean)} and apply for icons
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (imgIcon != null)
            imgIcon!!.isEnabled = enabled
    }

    fun setText(textValue: String?) {
        textView.text = textValue
    }

    fun setTextColor(colorStateList: ColorStateList) {
        textView.setTextColor(colorStateList)
    }



    companion object {
        private val TAG = "ActionButton"
    }
}
