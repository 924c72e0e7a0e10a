/*
 * Thin wrappers over runtime permission checks and requests, plus a per-permission "first time
 * asking" flag kept in shared preferences under the permission string itself.
 */
package com.fenroro.loyalty.utils

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager

object PermissionUtil {

  @JvmStatic
  fun hasPermission(activity: Activity, permission: String): Boolean {
    val permissionCheck =
      ContextCompat.checkSelfPermission(activity, permission)
    return permissionCheck == PackageManager.PERMISSION_GRANTED
  }

  @JvmStatic
  fun showRationale(activity: Activity, permission: String): Boolean {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
  }

  @JvmStatic
  fun requestPermission(activity: Activity, permission: Array<String>, requestCode: Int) {
    // The result comes back later through the activity's permission result callback, tagged with
    // this requestCode.
    ActivityCompat.requestPermissions(activity, permission, requestCode)
  }

  fun firstTimeAskingPermission(
      sharedPreferenceManager: SharedPreferenceManager, permission: String,
      isFirstTime: Boolean
  ) {
    sharedPreferenceManager.getEditor().putBoolean(permission, isFirstTime).apply()
  }

  fun isFirstTimeAskingPermission(
      sharedPreferenceManager: SharedPreferenceManager,
      permission: String
  ): Boolean {
    // Defaults to true, so a permission that was never recorded counts as being asked for the
    // first time.
    return sharedPreferenceManager.getBoolean(permission, true)
  }

}
