/*
 * Handles taps and long presses on a TextView's links through a GestureDetector. onTouchEvent
 * stores the widget and text in fields, then feeds the event to the detector. The gesture
 * callbacks read those fields, so they only work after a touch has arrived. A tap classifies the
 * touched text and dials, opens an email chooser, opens a browser or calls the listener. A long
 * press copies the text to the clipboard and notifies the listener.
 */
package com.fenroro.loyalty.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.app.Activity
import android.text.Layout
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.Patterns
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.regex.Pattern

class TextViewClickMovement(
    private val context: Context,
    private val mListener: OnTextViewClickMovementListener?
) : LinkMovementMethod() {
    /**
     * Built in init because its listener is an inner class that needs this instance.
     */
    private val mGestureDetector: GestureDetector
    private var mWidget: TextView? = null
    private var mBuffer: Spannable? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Gesture callbacks receive only the MotionEvent, so the widget and text are kept here for
        // them.
        mWidget = widget
        mBuffer = buffer
        mGestureDetector.onTouchEvent(event)
        // super is not called, so LinkMovementMethod's own link handling and ClickableSpan.onClick
        // do not run from here.
        return false
    }

    inner class SimpleOnGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            Log.d("TextViewClick", "####onLongPress")
            val text = mBuffer!!.toString()
            try {
                Log.d("TextViewClickMovement", "####onLongPress ID: ${mWidget!!.id}\nText: $text")
                val tx = getLinkText(mWidget!!, mBuffer!!, e)

                val linkType: LinkType
                val result: String
                // Patterns are tested in order, so text matching several types takes the first;
                // long press has no T&C check, so such text is classed NONE.
                when {
                    Patterns.PHONE.matcher(tx).matches() -> {
                        linkType = LinkType.PHONE
                        result = "Number copied"
                    }
                    Patterns.WEB_URL.matcher(tx).matches() -> {
                        linkType = LinkType.WEB_URL
                        result = "URL copied"
                    }
                    Patterns.EMAIL_ADDRESS.matcher(tx).matches() -> {
                        linkType = LinkType.EMAIL_ADDRESS
                        result = "Email copied"
                    }
                    else -> {
                        linkType = LinkType.NONE
                        result = "Copied"
                    }
                }
                Log.d("TextViewClickMovement", "####onLongClick - $text")
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The type-specific message is the clip label; the copied data is the link text.
                val clip = ClipData.newPlainText(result, tx)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                mListener?.onLongClick(tx, linkType)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }

        /**
         * Fires only once the detector has ruled out a double tap.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            try {
                val tx = getLinkText(mWidget!!, mBuffer!!, e)
                val type: LinkType
                when {
                    Patterns.PHONE.matcher(tx).matches() -> {
                        type = LinkType.PHONE
                    }
                    Patterns.WEB_URL.matcher(tx).matches() -> {
                        type = LinkType.WEB_URL
                    }
                    Patterns.EMAIL_ADDRESS.matcher(tx).matches() -> {
                        type = LinkType.EMAIL_ADDRESS
                    }
                    // matches() requires the whole text to fit, so "T&C" or " t&c " qualify but
                    // "see T&C" does not.
                    tcPattern.matcher(tx).matches() -> {
                        type = LinkType.T_C
                    }
                    else -> {
                        type = LinkType.NONE
                    }
                }

                Log.d("TextViewClickMovement", "####TextViewID - ${mWidget!!.id} -> Text $tx -> Type $type")
                when (type) {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call.
                    LinkType.PHONE -> context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tx")))
                    LinkType.EMAIL_ADDRESS -> {
                        val data = Uri.parse("mailto:$tx").buildUpon().build()
                        val intent = Intent(Intent.ACTION_SENDTO, data)
                        // Checks for an email app first, since starting an unresolved intent
                        // throws.
                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(Intent.createChooser(intent, "Send Email"))
                        } else {
                            Toast.makeText(context, "Email apps not found", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The cast requires the Context to be an Activity; otherwise the exception is
                    // caught and recorded below.
                    LinkType.WEB_URL -> NetworkUtil.openChromeBrowser(context as Activity, tx)
                    LinkType.T_C -> mListener?.onLinkClicked(tx, type)
                    else -> mListener?.onLinkClicked(tx, type)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            return false
        }

        /**
         * TextViewClick 获取点击位置的文字即clickTxt
         */
        private fun getLinkText(widget: TextView, buffer: Spannable, event: MotionEvent): String {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts the touch into text coordinates: for example, a touch at x=50 with left
            // padding 10 and scrollX 0 gives x=40 within the layout.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout: Layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // A zero-length range returns the spans covering that character offset; only the first
            // is used.
            val link = buffer.getSpans(off, off, ClickableSpan::class.java)

            return if (link.isNotEmpty()) {
                buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString()
            } else {
                // Tapping outside any span yields the whole text, which is then classified as one
                // value.
                buffer.toString()
            }
        }

        override fun onDown(event: MotionEvent): Boolean {
            // The result is returned to the detector, and onTouchEvent ignores the detector's
            // return value.
            return true
        }
    }

    init {
        mGestureDetector = GestureDetector(context, SimpleOnGestureListener())
    }

    interface OnTextViewClickMovementListener {
        fun onLinkClicked(linkText: String, linkType: LinkType)
        fun onLongClick(text: String, linkType: LinkType)
    }

    enum class LinkType {
        PHONE,
        WEB_URL,
        EMAIL_ADDRESS,
        T_C,
        NONE
    }

    companion object {
        private val TAG = "TextViewClickMovement"
        private val tcPattern = Pattern.compile("(\\s?(t&c)\\s?)", Pattern.CASE_INSENSITIVE)
    }
}
