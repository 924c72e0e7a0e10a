/*
 * Device and math helpers: a stable per-install id, logging of signing key hashes, distance
 * between coordinates, opening the app's settings screen, API level checks and byte-size
 * formatting. The id is cached in a private preferences file, so later calls return the same
 * value.
 */
package com.fenroro.loyalty.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object PhoneUtils {

  /**
   * Synchronized so that two first calls cannot each create and store a different id. A stored
   * value is returned as is; otherwise ANDROID_ID is tried, a random UUID is used when that is
   * empty, and the result is saved. Any exception gives null.
   */
  @Synchronized
  fun getAppUniqueId(
    context: Context
  ): String? {
    return try {
      val sharedPrefs = context.getSharedPreferences("com.fenroro.loyalty.unique", Context.MODE_PRIVATE)
      var uniqueID = sharedPrefs.getString("pref_unique_id", null)
      if (uniqueID == null) {
        try {
          uniqueID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
          e.printStackTrace()
        }
        if (TextUtils.isEmpty(uniqueID)) { //when Settings.Secure.ANDROID_ID is null then UUID is generated using backup way.
          uniqueID = UUID.randomUUID().toString()
        }
        val editor = sharedPrefs.edit()
        editor.putString("pref_unique_id", uniqueID)
        editor.apply()
      }
      uniqueID
    } catch (e: Exception) {
      null
    }
  }

  @JvmStatic
  fun getHashKey(context: Context) {
    try {
      val info = context.packageManager.getPackageInfo(
          context.packageName,
          PackageManager.GET_SIGNATURES
      )
      // Logs the Base64 SHA-1 digest of each signing certificate, since "SHA" names SHA-1; nothing
      // is returned.
      for (signature in info.signatures) {
        val md = MessageDigest.getInstance("SHA")
        md.update(signature.toByteArray())
        Log.d("KeyHash:", "####KeyHash" + Base64.encodeToString(md.digest(), Base64.DEFAULT))
      }
    } catch (e: PackageManager.NameNotFoundException) {
      Log.e("Hash Key", "####" + e.message)
    } catch (e: NoSuchAlgorithmException) {
      Log.e("Hash Key", "####" + e.message)
    }

  }

  /**
   * Haversine distance in meters on a 6371 km sphere, then combined with the elevation difference
   * by Pythagoras. The arguments come as both latitudes, then both longitudes. For the same point
   * with elevations 10 and 4, the result is 6.
   */
  fun distance(
      lat1: Double,
      lat2: Double,
      lon1: Double,
      lon2: Double,
      el1: Double,
      el2: Double
  ): Double {

    val R = 6371 // Radius of the earth

    val latDistance = Math.toRadians(lat2 - lat1)
    val lonDistance = Math.toRadians(lon2 - lon1)
    val a = (sin(latDistance / 2) * sin(latDistance / 2)
        + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2))
        * sin(lonDistance / 2) * sin(lonDistance / 2))
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    var distance = R * c * 1000.toDouble() // convert to meters

    val height = el1 - el2

    distance = Math.pow(distance, 2.0) + Math.pow(height, 2.0)
    return Math.sqrt(distance)
  }

  /**
   * Uses the spherical law of cosines, giving miles by default: the angle in degrees times 60
   * nautical miles times 1.1515. From (0,0) to (0,1) that is 69.09 miles, 111.19 with 'K' and 60.0
   * with 'N'; any other unit character stays in miles.
   */
  fun  locationDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double, unit: Char): Double  {
    val theta = lon1 - lon2
    var dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + (Math.cos(deg2rad(lat1))
        * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta)))
    // Rounding can push the sum just past 1 for equal points, where acos would give NaN.
    dist = Math.acos(dist.coerceIn(-1.0, 1.0))
    dist = rad2deg(dist)
    dist *= 60 * 1.1515
    if (unit == 'K') {
      dist *= 1.609344
    } else if (unit == 'N') {
      dist *= 0.8684
    }
    return dist
  }

  private fun getTelephonyManager(context: Context): TelephonyManager {
    return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
  }

  /**
   * Function to move the screen to Application Settings of app
   *
   * @param activity { activity current Activity }
   */
  fun gotoApplicationSetting(activity: Activity) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // A package: URI naming this app selects which app's details screen opens.
    val uri = Uri.fromParts("package", activity.packageName, null)
    intent.data = uri
    activity.startActivity(intent)
  }


  /**
   * Method used to check the OS version of the device.
   *
   * @return True if currentAPIVersion is greater than or equals to @version
   * else false.
   */
  fun checkOSVersion(version: Int): Boolean {
    val currentAPIVersion = Build.VERSION.SDK_INT
    return currentAPIVersion >= version
  }

  /**
   * Helper method to convert the bytes count to be human readable.
   *
   * @param bytes Size in bytes: long
   * @return Bytes in Human readable format.
   */
  private fun humanReadableByteCount(bytes: Long): String {
    val unit = 1024
    if (bytes < unit)
      return "$bytes Bytes"
    // The exponent is floor(log base 1024 of bytes) and picks a letter from "KMGTPE", so 1536
    // gives exponent 1 and prints "1.50 KB".
    val exponent = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
    val suffix = "KMGTPE"[exponent - 1] + ""
    return String.format(Locale.getDefault(), "%.2f %sB", bytes / Math.pow(
        unit.toDouble(),
        exponent.toDouble()
    ), suffix)
  }

  fun memoryByteConvert(bytes: Long): String {
    // Uses the same scale as humanReadableByteCount but without decimals, so 1536 prints "2 KB"
    // after rounding and 1023 prints "1023 Bytes".
    if (bytes < 1024) return "$bytes Bytes"
    val z = (Math.log(bytes.toDouble()) / Math.log(1024.toDouble())).toInt()
    val suffix = "KMGTPE"[z - 1] + ""
    return String.format(
        Locale.getDefault(), "%.0f %sB", bytes / Math.pow(
        1024.toDouble(),
        z.toDouble()
    ), suffix
    )
  }

  private fun deg2rad(deg: Double): Double {
    return deg * Math.PI / 180.0
  }

  private fun rad2deg(rad: Double): Double {
    return rad * 180.0 / Math.PI
  }
}
