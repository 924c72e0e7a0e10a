/*
 * Checks for an active network and opens text in a Custom Tab, turning anything that is not a link
 * into a search query.
 */
package com.fenroro.loyalty.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import com.google.firebase.crashlytics.FirebaseCrashlytics

object NetworkUtil {

    private const val GOOGLE_SEARCH_URL = "https://www.google.com/search?q="

    @JvmStatic
    fun isInternetConnected(context: Context): Boolean {
      val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val activeNetwork = connectivityManager.activeNetworkInfo
      return activeNetwork != null && activeNetwork.isConnected
    }

    @JvmStatic
    fun openChromeBrowser(activity: Activity, url: String?) {
      if (url.isNullOrEmpty()) {
        return
      }
      try {
        val uri: Uri? = if (url.startsWith("http")) {
          Uri.parse(url)
        } else if (url.startsWith("www.")) {
          Uri.parse("https://$url")
        } else {
          // Search request with key word or meaning less words
          Uri.parse("$GOOGLE_SEARCH_URL$url")
        }

      val customTabsIntent = CustomTabsIntent.Builder()
          .setToolbarColor(Color.WHITE)
          .addDefaultShareMenuItem()
          .build()
          customTabsIntent.launchUrl(activity, uri!!)


      } catch (e: Exception) {
        // A failure while parsing or launching shows a short toast and is logged both locally and
        // to Crashlytics.
        Toast.makeText(activity, "Invalid URL", Toast.LENGTH_SHORT).show()
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
      }
    }



}
