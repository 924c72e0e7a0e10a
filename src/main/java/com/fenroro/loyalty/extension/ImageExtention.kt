/*
 * Binds images into an ImageView through Glide (thumbnails, plain bitmaps, GIFs), loads drawables
 * from app assets, tints image views with one color or a selected/enabled color state list, sizes
 * a view to a fraction of screen height, and saves a Bitmap as JPEG. Each Glide request is built
 * from the application context, not the view's context, so it follows the application lifecycle
 * rather than an activity or fragment. The @JvmName top-level functions only forward to the
 * extension functions, giving Java or binding callers a plain static call.
 */
package com.fenroro.loyalty.extension

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * The default thumbnail binding center-crops and shows img_error_drawable when the load fails. A
 * null URL is handed to Glide unchanged.
 */
fun ImageView.onBindThumbnailImage(thumbnailUrl: String?) {
    Glide.with(this.context.applicationContext)
        .asBitmap()
        .load(thumbnailUrl)
        .apply(RequestOptions().error(R.drawable.img_error_drawable).centerCrop())
        .into(this)

}

/**
 * The caller's options replace the defaults entirely, so there is no error drawable or crop unless
 * requestOptions sets them.
 */
fun ImageView.onBindThumbnailImage(thumbnailUrl: String?,requestOptions:RequestOptions) {
    Glide.with(this.context.applicationContext)
        .asBitmap()
        .load(thumbnailUrl)
        .apply(requestOptions)
        .into(this)
}

/**
 * Picks the overload by whether requestOptions is null. Passing null gives the center-crop and
 * error-drawable default.
 */
@JvmName("onBindThumbnailImageOf")
fun onBindThumbnailImage(imageView: ImageView, thumbnailUrl: String?, requestOptions: RequestOptions? = null) =
    if (requestOptions == null) imageView.onBindThumbnailImage(thumbnailUrl) else imageView.onBindThumbnailImage(thumbnailUrl, requestOptions)

@JvmName("onBindImageOf")
fun onBindImage(imageView: ImageView, url: String?) = imageView.onBindImage(url)

/**
 * The request is made as a bitmap with no options, so an animated source shows only as a still
 * image.
 */
fun ImageView.onBindImage(url: String?) {
    Glide.with(this.context.applicationContext)
        .asBitmap()
        .load(url)
        .into(this)
}

fun ImageView.onBindGifImage(url: String?) {
    Glide.with(this.context.applicationContext)
        .asGif()
        .load(url)
        .into(this)
}

/**
 * Opens and decodes the asset on the calling thread. Any exception, such as a missing file, is
 * printed and the view keeps its current drawable. If decoding returns null, the view is cleared
 * instead.
 */
fun ImageView.onBindAssetImage(fileName: String) {
    var resultDrawable: Drawable?
    var stream: InputStream? = null
    try {
        stream = context.applicationContext.assets.open(fileName)
        resultDrawable = Drawable.createFromStream(stream, null)

        this.setImageDrawable(resultDrawable)
    } catch (ex: Exception) {
        ex.printStackTrace()
    } finally {
        // stream is still null when open() threw, so the ?. call skips close in that case.
        stream?.close()
    }
}

@JvmName("setImageTintColorOf")
fun setImageTintColor(imageView: ImageView, color: Int) = imageView.setImageTintColor(color)

/**
 * ImageView's imageTintList property exists only from API 21 (LOLLIPOP), so older devices get the
 * tint through ImageViewCompat.
 */
fun ImageView.setImageTintColor(color: Int) {
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
        imageTintList = ColorStateList.valueOf(color)
    }else{
        ImageViewCompat.setImageTintList(this,ColorStateList.valueOf(color))
    }
}

@SuppressLint("NewApi")
@Suppress("DEPRECATION")
fun ImageView.applyImageColorState(selectColor: Int, unSelectColor: Int) {
    // A ColorStateList returns the color of the first state set that matches, so the empty set
    // must come last as the catch-all. A selected view gets selectColor, and any other view gets
    // unSelectColor.
    val states = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf()
    )
    val colors = intArrayOf(
        selectColor,
        unSelectColor
    )
    if (Build.VERSION.SDK_INT >= 21) {
        this.imageTintList = ColorStateList(states, colors)
    } else {
        // The pre-21 branch uses an explicit negated state (-state_selected) in place of the empty
        // wildcard, with the same two colors.
        ImageViewCompat.setImageTintList(this, ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected),intArrayOf(-android.R.attr.state_selected)), colors))
    }
}

/**
 * Same pattern keyed on state_enabled: enabled views get enabledColor, and all others get
 * disabledColor.
 */
fun ImageView.applyImageEnableColorState(enabledColor: Int, disabledColor: Int) {

    val states = arrayOf(
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf()
    )
    val colors = intArrayOf(
        enabledColor,
        disabledColor
    )
    if (Build.VERSION.SDK_INT >= 21) {
        this.imageTintList = ColorStateList(states, colors)
    } else {
        ImageViewCompat.setImageTintList(this, ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled),intArrayOf(-android.R.attr.state_enabled)), colors))
    }
}

/**
 * height is a fraction of the screen height in pixels, so on a 2000 px tall display the default
 * 0.35 gives 700 px. It only acts when the view's params are ConstraintLayout.LayoutParams;
 * otherwise nothing changes.
 */
fun ImageView.updateHeight(height:Float = 0.35f) {
    if (this.layoutParams is ConstraintLayout.LayoutParams) {
        val param = this.layoutParams as ConstraintLayout.LayoutParams
        param.height = (this.resources.displayMetrics.heightPixels * height).toInt()
        // Reassigning layoutParams requests a new layout, so the changed height takes effect.
        this.layoutParams = param
    }
}


/**
 * Writes to getExternalFilesDir(null)/fileName at JPEG quality 100, overwriting any file with that
 * name. Only IOException is caught and logged; other exceptions propagate.
 */
fun Bitmap.saveImage(context: Context, fileName: String) {
    try {
        val filePath =
            context.getExternalFilesDir(null).toString() + File.separator + fileName
        // use closes the stream even if compress throws. successCompletion is compress's boolean
        // result and is only logged.
        val successCompletion =
            FileOutputStream(filePath).use { fileOutputStream ->
                this.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            }
        Log.d("Bitmap", "####Bimtap_Saved = $successCompletion")
    } catch (iox: IOException) {
        Log.d("Bitmap", "####Bitmap_Exception = $iox")
        iox.printStackTrace()
    }
}
