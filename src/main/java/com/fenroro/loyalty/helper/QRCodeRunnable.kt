package com.fenroro.loyalty.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.util.Log

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws text as a QR code bitmap, sized to the screen's shorter side, and hands it to handler as
 * the message obj. A failed encode sends obj null.
 */
class QRCodeRunnable(private val context: Context, private val handler: Handler, private val text: String) : Runnable {

    override fun run() {
        val bitmap = try {
            val metrics = context.resources.displayMetrics
            val size = minOf(metrics.widthPixels, metrics.heightPixels) * 3 / 4
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
            val pixels = IntArray(matrix.width * matrix.height) { if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            Log.e("QRCodeRunnable", "####" + e.message)
            null
        }
        handler.sendMessage(handler.obtainMessage(0, bitmap))
    }
}
