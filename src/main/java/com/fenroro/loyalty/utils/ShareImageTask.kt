/*
 * Downloads an image on a background thread, saves it as a JPEG in the app cache and returns a
 * shareable Uri to a callback on the main thread. onPreExecute shows a progress dialog.
 * doInBackground produces the File, or null on any failure. onPostExecute hides the dialog and
 * turns the File into a Uri. If the Context has been collected by then, the callback is never
 * invoked.
 */
package com.fenroro.loyalty.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.fenroro.loyalty.R
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.network.ApiServiceUtil
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

class ShareImageTask(
    context: Context,
    private val view: IBaseView?,
    private val result: (uri: Uri?) -> Unit
) : AsyncTask<String, Void, File>() {

    /**
     * Held weakly so a running task does not keep an Activity alive; every later step checks
     * whether it is still reachable.
     */
    private val weakContextReference: WeakReference<Context> = WeakReference(context)


    override fun onPreExecute() {
        super.onPreExecute()
        view?.showProgressDialog(R.string.sharing)
    }

    override fun doInBackground(vararg params: String?): File? {
        val imagePath = params[0]
        // Only the first argument is used; a null or empty path gives a null File, so the callback
        // receives a null Uri.
        if (imagePath.isNullOrEmpty()) return null

        var file: File? = null
        weakContextReference.get()?.also { context ->
            try {
                // The cache file takes the last path segment as its name, so "img/a/photo.jpg"
                // becomes cacheDir/photo.jpg and images with the same name overwrite each other.
                val shareImagePath = context.cacheDir.toString() +
                        File.separator + File(imagePath).name
                Log.d("Local", "####shareImagePath -> $shareImagePath")
                // Glide fetching the Bitmap in the background thread
                val future = Glide.with(context)
                    .asBitmap()
                    .load(ApiServiceUtil.makeUrl(imagePath))
                    .submit()

                // Blocks until Glide finishes, which is acceptable only because this runs off the
                // main thread; load errors surface here and are caught below.
                val bitmap = future.get()
                val compressSuccess = FileOutputStream(shareImagePath).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                }
                Log.d("Share Image", "####Image Success = $compressSuccess")

                // If compress reports failure, file stays null.
                if (compressSuccess) {
                    file = File(shareImagePath)
                }
            } catch (e: Exception) {
                Log.e("SHARE", "Sharing  failed", e)
            }
        }
        return file
    }

    override fun onPostExecute(file: File?) {
        super.onPostExecute(file)
        view?.hideProgressDialog()
        weakContextReference.get()?.also {
            val uri = when {
                file == null -> null
                // File Uris are used below API 24; newer versions get a content Uri whose
                // authority must match a FileProvider declared in the manifest.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N ->  Uri.fromFile(file)
                else -> FileProvider.getUriForFile(it, "${it.packageName}.authority", file)
            }
            result(uri)
        }
    }
}
