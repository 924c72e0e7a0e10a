/*
 * FrameLayout placeholder for empty screens that inflates a title, subtitle, icon and action
 * button and fills them from XML attributes. Each setter stores its value in a field and writes it
 * to the matching view. setImage hides the icon when given null. updateView posts its change to
 * the view's message queue and only reacts to HTTP 500, swapping in a no-connection message.
 * setButton shows the action button only when its text is non-empty.
 */
package com.fenroro.loyalty.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.fenroro.loyalty.R

import java.net.HttpURLConnection

class EmptyStateLayout : FrameLayout {
    /**
     * Last code passed to updateView; it is stored even when the code leaves the views unchanged.
     */
    private var mResponseCode: Int = 0
    private lateinit var btnAction: Button
    private lateinit var imgIcon: ImageView
    private lateinit var textSubTitle: TextView
    private lateinit var textTitle: TextView
    private var mSubTitle: String? = null
    private var mTitle: String? = null
    private var mIconDrawable: Drawable? = null
    /**
     * When this is null, setImage hides the icon.
     */
    private var mNetworkIconDrawable: Drawable? = null
    private var mGravity: Int = Gravity.CENTER/* default gravity*/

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
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val view = inflate(context, R.layout.layout_empty_states, this)
        textTitle = view.findViewById(R.id.text_title)
        textSubTitle = view.findViewById(R.id.text_sub_title)
        imgIcon = view.findViewById(R.id.img_icon)
        btnAction = view.findViewById(R.id.btn_action)
        // With a null AttributeSet the styled attributes all fall back to defaults, so title and
        // subtitle stay null and the icon is hidden.
        val a = context.obtainStyledAttributes(attrs, R.styleable.EmptyStateLayout)
        mTitle = a.getString(R.styleable.EmptyStateLayout_esl_title)
        mSubTitle = a.getString(R.styleable.EmptyStateLayout_esl_sub_title)
        // Below API 21 the icon goes through AppCompatResources by resource id; an id of 0 leaves
        // mIconDrawable null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mIconDrawable = a.getDrawable(R.styleable.EmptyStateLayout_esl_icon_drawable)
        else {
            val iconResId = a.getResourceId(R.styleable.EmptyStateLayout_esl_icon_drawable, 0)
            if (iconResId > 0) {
                mIconDrawable = AppCompatResources.getDrawable(context, iconResId)
            }
        }

        // Falls back to Gravity.CENTER when esl_gravity is absent.
        mGravity = a.getInt(R.styleable.EmptyStateLayout_esl_gravity, Gravity.CENTER)

        a.recycle()

        // Going through the setters applies the same rules as later calls, including hiding a
        // missing icon.
        setTitle(mTitle)
        setSubTitle(mSubTitle)
        setImage(mIconDrawable)

    }

    fun setTitle(title: String?) {
        mTitle = title
        textTitle.text = title
    }

    fun setSubTitle(subTitle: String?) {
        mSubTitle = subTitle
        textSubTitle.text = subTitle
    }

    private fun setImage(icon: Drawable?) {
        mIconDrawable = icon
        // GONE rather than INVISIBLE, so a missing icon takes no space in the layout.
        imgIcon.visibility = if (mIconDrawable == null) View.GONE else View.VISIBLE
        imgIcon.setImageDrawable(icon)
    }

    private fun updateView(responseCode: Int) {
        mResponseCode = responseCode
        // post defers the view changes to the UI thread, so a caller on another thread sees the
        // update applied later rather than immediately.
        this.post {
            when (responseCode) {
                // Only 500 changes the views; any other code just updates mResponseCode.
                HttpURLConnection.HTTP_INTERNAL_ERROR//can't connect to web server.
                -> {
                    setTitle("No Connection")
                    setSubTitle("There seems to be problem with your Network Connection.")
                    setImage(mNetworkIconDrawable)
                }
            }
        }
    }

    fun setButton(text: String?, onClickListener: View.OnClickListener?) {
        // Null or "" hides the button, and text and listener are still applied in both cases.
        btnAction.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        btnAction.text = text
        btnAction.setOnClickListener(onClickListener)
    }
}
