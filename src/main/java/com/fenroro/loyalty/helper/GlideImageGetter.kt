/*
 * Supplies images for Html rendering in a TextView: each request returns an empty placeholder at
 * once while Glide loads the bitmap into it. When Glide reports a placeholder, error image or
 * result, the placeholder swaps in that drawable and sizes it to a square of the large text font
 * dimension. It then reassigns the TextView text so the new image is shown. Glide's request
 * tracking and lifecycle hooks are left empty.
 */
package com.fenroro.loyalty.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.fenroro.loyalty.R

class GlideImageGetter
@JvmOverloads
constructor(private val context: Context, val textView: TextView, val circle : Boolean = false) : Html.ImageGetter {
    override fun getDrawable(url: String): Drawable {
        val holder = BitmapDrawablePlaceholder()
        val options = RequestOptions()
        if (circle) {
            options.circleCrop()
        }
        // The application context keeps the load from being tied to an activity's lifecycle.
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(url)
            .apply(options)
            .into(holder)
        return holder
    }

    /**
     * [BitmapDrawablePlaceholder] : class to use as default drawable and used to listen to updates from glide
     */
    private inner class BitmapDrawablePlaceholder :
        BitmapDrawable(context.resources, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), Target<Bitmap> {
        /**
         * Null until the first Glide callback, so nothing is drawn before then.
         */
        protected var drawable: Drawable? = null
        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        private fun updateDrawable(bmp: Drawable) {
            drawable = bmp
            val size = context.resources.getDimensionPixelSize(R.dimen.text_font_size_lg)
            Log.d("PlaceHolder", "####textSize - $size")
            bmp.setBounds(0, -1, size, size)
            setBounds(0, -1, size, size)
            // Reassigning the same text makes the TextView lay out and draw its image spans again.
            textView.text = textView.text
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            placeholder?.let { updateDrawable(it) }

        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            errorDrawable?.let { updateDrawable(it) }

        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            updateDrawable(BitmapDrawable(context.resources, resource))

        }

        override fun onLoadCleared(placeholder: Drawable?) {
            placeholder?.let { updateDrawable(it) }

        }

        override fun getSize(cb: SizeReadyCallback) {
            // Posting reports the TextView's size later on its UI thread, after pending layout
            // work, instead of during the request.
            textView.post {

                cb.onSizeReady(
                    textView.width,
                    textView.height
                )
            }
        }

        override fun removeCallback(cb: SizeReadyCallback) {
            // ignore
        }

        override fun setRequest(request: Request?) {
            // ignore
        }

        /**
         * No request is stored, so Glide cannot find or clear an earlier load through this target.
         */
        override fun getRequest(): Request? {
            return null
        }

        override fun onStart() {
            // ignore
        }

        override fun onStop() {
            // ignore
        }

        override fun onDestroy() {
            // ignore
        }
    }
}
