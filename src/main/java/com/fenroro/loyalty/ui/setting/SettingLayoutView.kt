/*
 * A reusable settings row: a white FrameLayout that inflates an item layout into itself and fills
 * its title, subtitle and icon from XML attributes. Every constructor calls init, which reads the
 * styleable values, recycles the TypedArray and passes the values through the three setters. A
 * null or empty subtitle is hidden, and a missing icon keeps whatever drawable the inflated layout
 * already shows.
 */
package com.fenroro.loyalty.ui.setting

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.fenroro.loyalty.R

class SettingLayoutView : FrameLayout {

    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var imgIcon: ImageView

    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mIconDrawable: Drawable? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        setBackgroundColor(Color.WHITE)

        // With this view as root, the layout is attached as a child and the returned view is this
        // FrameLayout, so the lookups below search inside it.
        val layoutView = View.inflate(context, R.layout.layout_setting_item_view_1, this)

        textTitle = layoutView.findViewById(R.id.text_title)
        textSubTitle = layoutView.findViewById(R.id.text_sub_title)
        imgIcon = layoutView.findViewById(R.id.img_arrow)

        // With attrs null, as from the one-argument constructor, every lookup below yields its
        // default: null strings and no icon.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SettingLayoutView)

        array?.let {
            mTitle = it.getString(R.styleable.SettingLayoutView_setting_b_title)
            mSubTitle = it.getString(R.styleable.SettingLayoutView_setting_a_sub_title)
            // From Lollipop on, TypedArray.getDrawable resolves the icon directly. Older versions
            // load the resource id through AppCompatResources, which can also inflate vector
            // drawables there. A missing attribute gives id 0, which leaves the icon null.
            mIconDrawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.getDrawable(R.styleable.SettingLayoutView_setting_c_icon)
            } else {
                val imageResource = it.getResourceId(R.styleable.SettingLayoutView_setting_c_icon, 0)
                if (imageResource > 0) AppCompatResources.getDrawable(context, imageResource) else mIconDrawable
            }
            // Hands the TypedArray back for reuse, so it must not be read after this call.
            it.recycle()
        }

        setTitle(mTitle)
        setSubTitle(mSubTitle)
        setIcon(mIconDrawable)
    }

    private fun setTitle(title: String?) {
        mTitle = title
        textTitle.text = title
    }

    private fun setSubTitle(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = subTitle
        // A null or empty subtitle is collapsed with GONE rather than left as blank space.
        textSubTitle.visibility = if (subTitle.isNullOrEmpty()) GONE else VISIBLE
    }

    private fun setIcon(iconDrawable: Drawable?) {
        // A null icon is ignored instead of clearing the image, so the drawable set in the layout
        // stays.
        if (iconDrawable == null) return
        mIconDrawable = iconDrawable
        imgIcon.setImageDrawable(iconDrawable)
    }

}
