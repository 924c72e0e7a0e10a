/*
 * Builds and recolors Android drawables and color lists in code: theme attribute lookup, tinting
 * of gradient and bitmap drawables, rounded and oval shapes, a selected/unselected state list, a
 * rotating wrapper, text stamped onto a decoded bitmap, and a tinted layer list. Each recolor
 * calls mutate() first, so the new color stays on the returned instance and does not reach the
 * constant state shared by other drawables loaded from the same resource. getStateDrawable and
 * getLayerDrawable are built on the shape factories and the private bitmap tint helper, so changes
 * to those carry into them.
 */
package com.fenroro.loyalty.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.fenroro.loyalty.R

object DrawableUtil {

  private const val TAG = "DrawableUtil"

  @JvmStatic
  fun getAttributeDrawable(context: Context, attributeId: Int): Drawable? {
    val typedValue = TypedValue()
    val theme = context.theme
    theme.resolveAttribute(attributeId, typedValue, true)
    val resourceId = typedValue.resourceId
    var drawable: Drawable? = null
    try {
      drawable = ContextCompat.getDrawable(context, resourceId)
    } catch (e: Resources.NotFoundException) {
      Log.e(TAG, "Not found drawable resource by id: $resourceId")
    }
    return drawable
  }

  /**
   * Only a GradientDrawable is recolored, by replacing its fill; null or any other drawable type
   * gives null, so callers must handle a null result.
   */
  fun applyDrawableColor(drawable: Drawable?, color: Int): Drawable? {
    if (drawable == null) {
      return null
    }
    return when (drawable) {
      is GradientDrawable -> {
        val resultDrawable = drawable.mutate() as GradientDrawable
        resultDrawable.setColor(color)
        resultDrawable
      }
      else -> null
    }
  }

  /**
   * Multiplies the bitmap's pixels by the color and shows the result in the given view, so white
   * areas take the full color and black stays black; null or non-bitmap drawables leave the view
   * untouched.
   */
  fun applyBitmapDrawableColor(deleteImage: ImageView, drawable: Drawable?, color: Int) {
    if (drawable == null) {
      return
    }
    when (drawable) {
      is BitmapDrawable -> {
        val resultDrawable = drawable.mutate() as BitmapDrawable
        resultDrawable.colorFilter = PorterDuffColorFilter(
          color,
          PorterDuff.Mode.MULTIPLY
        )
        deleteImage.setImageDrawable(resultDrawable)
      }
    }
  }

  /**
   * Unlike the public overload, this tints with SRC_ATOP, so every opaque pixel takes the color
   * and transparency is kept; null or non-bitmap input gives null.
   */
  private fun applyBitmapDrawableColor(drawable: Drawable?, color: Int): Drawable? {
    if (drawable == null) {
      return null
    }
    return when (drawable) {
      is BitmapDrawable -> {
        val resultDrawable = drawable.mutate() as BitmapDrawable
        resultDrawable.colorFilter = PorterDuffColorFilter(
          color,
          PorterDuff.Mode.SRC_ATOP
        )
        resultDrawable
      }
      else -> null
    }
  }


  @JvmStatic
  fun getTabTextColorStateList(selectedColor: Int, unSelectedColor: Int): ColorStateList {
    // The first matching state set wins and the empty set matches everything, so it must stay
    // last: a selected or pressed view gets selectedColor, any other gets unSelectedColor.
    return ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        ), intArrayOf(selectedColor, selectedColor, unSelectedColor)
    )
  }

  @JvmStatic
  @JvmOverloads
  fun getShapeDrawable(
      radius: Float,
      fillColor: Int,
      strokeWidth: Int = 0,
      strokeColor: Int = 0
  ): Drawable { // Create a GradientDrawable
    val shape = GradientDrawable()
    //  Define a rectangle.
    shape.shape = GradientDrawable.RECTANGLE //  Define the corner radius of the rectangle.
    // Eight values, an x and a y radius for each corner, so all four corners get the same circular
    // radius.
    shape.cornerRadii = floatArrayOf(
        radius,
        radius,
        radius,
        radius,
        radius,
        radius,
        radius,
        radius
    ) //  Set the fill color of the drawable.
    shape.setColor(fillColor) //  Configure the border color and thickness of the drawable.
    // The stroke is set only when strokeColor is zero or negative as an Int; colors with alpha
    // 0x80 or more are negative, so Color.BLACK (0xFF000000) gets a border while 0x40FF0000 is
    // positive and gets none. The oval factory uses the same rule, and with both defaults the call
    // is setStroke(0, 0).
    if (strokeColor <= 0) {
      shape.setStroke(strokeWidth, strokeColor)
    }

    return shape
  }

  @JvmStatic
  fun getShapeDrawable(
      radius: FloatArray,
      fillColor: Int
  ): Drawable { // Create a GradientDrawable
    val shape = GradientDrawable()
    //  Define a rectangle.
    shape.shape = GradientDrawable.RECTANGLE //  Define the corner radii of the rectangle.
    shape.cornerRadii = radius //  Set the fill color of the drawable.
    shape.setColor(fillColor)
    return shape
  }

  @JvmStatic
  @JvmOverloads
  fun getOvalShapeDrawable(
      fillColor: Int,
      strokeWidth: Int = 0,
      strokeColor: Int = 0
  ): Drawable { // Create a GradientDrawable
    val shape = GradientDrawable()
    //  Define an oval.
    shape.shape = GradientDrawable.OVAL
    //  Set the fill color of the drawable.
    shape.setColor(fillColor) //  Configure the border color and thickness of the drawable.
    if (strokeColor <= 0) {
      shape.setStroke(strokeWidth, strokeColor)
    }
    return shape
  }

  @JvmStatic
  fun getCircleDrawable(color: Int): Drawable {

    val shape = GradientDrawable()
    shape.shape = GradientDrawable.OVAL
    shape.setColor(color)
    return shape
  }


  /**
   * The selected state draws a 20-pixel-radius shape filled with color, and every other state
   * draws a transparent one. Both pass only strokeColor, so the stroke width stays at the default
   * 0.
   */
  fun getStateDrawable(context: Context, color: Int): Drawable {

    val stateDrawable = StateListDrawable()

    val shape = getShapeDrawable(20f, color, strokeColor = color)
    val unSelectedShape = getShapeDrawable(
        20f, Color.TRANSPARENT,
        strokeColor = ContextCompat.getColor(context, R.color.md_grey_200)
    )

    stateDrawable.addState(intArrayOf(android.R.attr.state_selected), shape)
    stateDrawable.addState(intArrayOf(), unSelectedShape)
    return stateDrawable
  }

  fun getRotateDrawable(d: Drawable, angle: Int): Drawable {
    // Wraps d as the only layer and rotates the canvas by angle degrees around the center of d's
    // bounds; save and restore keep the rotation out of later drawing on the same canvas.
    return object : LayerDrawable(arrayOf(d)) {
      override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(angle.toFloat(), d.bounds.width() / 2f, d.bounds.height() / 2f)
        super.draw(canvas)
        canvas.restore()
      }
    }
  }

  fun drawTextToBitmap(mContext: Context, resourceId: Int, mText: String): Bitmap? {
    try {
      val resources: Resources = mContext.resources
      val scale: Float = resources.displayMetrics.density
      var bitmap: Bitmap = BitmapFactory.decodeResource(resources, resourceId)
      var config = bitmap.config

      // set default bitmap config if none
      if (config == null) {
        config = Bitmap.Config.ARGB_8888
      }
      // resource bitmaps are imutable,
      // so we need to convert it to mutable one
      bitmap = bitmap.copy(config, true)
      val canvas = Canvas(bitmap)
      // new antialised Paint
      val paint = Paint(Paint.ANTI_ALIAS_FLAG)
      // text color - #6E6E6E
      paint.color = Color.rgb(110, 110, 110)
      // text size in pixels
      paint.textSize = (12 * scale).toInt().toFloat()
      // text shadow
      paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY)

      // draw text to the Canvas
      val bounds = Rect()
      paint.getTextBounds(mText, 0, mText.length, bounds)
      // Int arithmetic runs before scaling: with a 120 px wide bitmap, 60 px wide text and scale
      // 2, (120 - 60) / 6 = 10, times 2 gives x = 20; the y baseline is worked out the same way.
      val x = (bitmap.width - bounds.width()) / 6 * scale
      val y = (bitmap.height + bounds.height()) / 5 * scale
      canvas.drawText(mText, x, y, paint)
      return bitmap
    } catch (e: Exception) {
      return null
    }
  }

  /**
   * Removes the spinner layer's stroke and swaps the background tab layer for a SRC_ATOP
   * grey-tinted copy. From API 23 the layers are replaced by index, and on older versions by layer
   * id. The result is null only when the resource itself loads as null.
   */
  fun getLayerDrawable(context: Context): Drawable? {
    val layerDrawable = ContextCompat.getDrawable(context, R.drawable.img_map_default) as
        LayerDrawable?
    layerDrawable?.let {
      val spinnerDrawable = layerDrawable.findDrawableByLayerId(R.id.spinner_id).mutate()
      (spinnerDrawable as GradientDrawable).setStroke(0, 0)

      val layerItemDrawable = layerDrawable.findDrawableByLayerId(R.id.bg_tab_item_id)

      val newBlackItemDrawable =
          applyBitmapDrawableColor(
              layerItemDrawable, ContextCompat.getColor(context,
              R.color.md_grey_500
          )
          )

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        layerDrawable.setDrawable(
            layerDrawable.findIndexByLayerId(R.id.bg_tab_item_id),
            newBlackItemDrawable
        )
        layerDrawable.setDrawable(
            layerDrawable.findIndexByLayerId(R.id.spinner_id),
            spinnerDrawable
        )
      } else {
        layerDrawable.setDrawableByLayerId(R.id.bg_tab_item_id, newBlackItemDrawable)
        layerDrawable.setDrawableByLayerId(R.id.spinner_id, spinnerDrawable)
      }
    }
    return layerDrawable
  }

}
