/*
 * Extension functions on Activity, Context and CoordinatorLayout for everyday UI tasks. They cover
 * toasts, a white-text snackbar, a fixed OK/Cancel dialog, showing and hiding the keyboard,
 * starting activities or the app's settings page, and handing off to browser, email, dialer and
 * Google Maps apps. Only getDeviceId keeps state, an ID cached in private shared preferences. The
 * @JvmName functions take the activity as a plain first argument for Java callers.
 */
package com.fenroro.loyalty.extension

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenroro.loyalty.R
import com.fenroro.loyalty.utils.NetworkUtil
import java.util.UUID

/**
 * Shows a toast with the activity as context; the duration defaults to the long length.
 */
fun Activity.toast(message : String, duration : Int = Toast.LENGTH_LONG){
    Toast.makeText(this, message, duration).show()
}

@JvmName("toastOn")
fun toast(activity: Activity, message: String) = activity.toast(message)

/**
 * Delegates to NetworkUtil, passing the nullable URL on unchanged.
 */
fun Activity.openChromeBrowser(url : String?){
    NetworkUtil.openChromeBrowser(this, url)
}

@JvmName("openChromeBrowserFrom")
fun openChromeBrowser(activity: Activity, url: String?) = activity.openChromeBrowser(url)

fun CoordinatorLayout.showSnackBarMessage(message: String, duration: Int = Snackbar.LENGTH_LONG) {
    val snackBar = Snackbar.make(this, message, duration)
    // Finds the snackbar's own text view by the Material id and forces white text before showing
    // it.
    snackBar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
    snackBar.show()
}

fun Activity.showAlertDialog(title : String? = null, message : String? = null, positiveButton: DialogInterface.OnClickListener? = null,
                             negativeButton : DialogInterface.OnClickListener? = null){
    val alertDialogBuilder = AlertDialog.Builder(this)
    // The title is set only when it has text, so null and "" both leave it unset.
    if(!title.isNullOrEmpty())
        alertDialogBuilder.setTitle(title)
    // The message is set even when null, and OK is always added; a null listener there just closes
    // the dialog.
    alertDialogBuilder.setMessage(message)
            .setPositiveButton(R.string.ok, positiveButton)
    // Cancel appears only when a listener for it is passed.
    if(negativeButton != null)
        alertDialogBuilder.setNegativeButton(R.string.cancel, negativeButton)
    val alertDialog = alertDialogBuilder.create()
    // Back press and outside touches can't close the dialog, so it ends only through a button.
    alertDialog.setCancelable(false)
    alertDialog.setCanceledOnTouchOutside(false)
    alertDialog.show()
}

fun Activity.hideSoftInput(){
    // Nothing happens when no view has focus, because there is then no window token to hide the
    // keyboard from.
    getCurrentFocus()?.let {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

fun Context.hideSoftInput(view : View){
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideSoftInputFrom")
fun hideSoftInput(activity: Activity, view: View) = activity.hideSoftInput(view)

fun Activity.showSoftInput(edit : EditText){
    // The field is made focusable and focused first, because the input method shows for the view
    // holding focus.
    edit.isFocusable = true
    edit.isFocusableInTouchMode = true
    edit.requestFocus()
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(edit, 0)
}

fun Activity.toggleSoftInput(){
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flips the keyboard between shown and hidden, whatever view has focus.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun Activity.gotoApplicationSetting(){
    val intent = Intent()
    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
    // The "package:<name>" URI aims the app details settings screen at this app.
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    startActivity(intent)
}

/**
 * This mehtod start activity with bundle argument, if request is null it will redirect to activity other
 * it will redirect as activity for result
 */
fun Activity.navigateTo(aClass : Class<*>, bundle: Bundle? = null, requestCode: Int? = null) {
    val intent = Intent(this, aClass)
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    // With a request code the result comes back to onActivityResult; without one this is a plain
    // start.
    if (requestCode != null)
        startActivityForResult(intent, requestCode)
    else
        startActivity(intent)
}

fun Activity.navigateTo(aClass : Class<*>, bundle: Bundle = Bundle(), activityOptionsCompat: ActivityOptionsCompat, requestCode: Int = 0) {
    val intent = Intent(this, aClass)
    intent.putExtras(bundle)
    val options  = activityOptionsCompat.toBundle()
    // Here the code defaults to 0, so only positive codes start for a result; 0 or -1 start
    // normally, in both cases with the options bundle.
    if (requestCode > 0)
        ActivityCompat.startActivityForResult(this, intent, requestCode, options)
    else
        ActivityCompat.startActivity(this, intent, options)
}

@Synchronized
fun Activity.getDeviceId() = try {
    val sharedPrefs = this.getSharedPreferences("com.fenroro.loyalty.unique", Context.MODE_PRIVATE)
    var deviceId = sharedPrefs.getString("pref_unique_id", null)
    if (deviceId == null) {
        // A failure reading ANDROID_ID is only logged; deviceId stays null and falls through to
        // the UUID.
        try {
            deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        // Covers both a null and an empty result from the secure setting.
        if (TextUtils.isEmpty(deviceId))
            deviceId = UUID.randomUUID().toString()
        val editor = sharedPrefs.edit()
        // apply writes to disk later, but reads in this process see the new value at once.
        editor.putString("pref_unique_id", deviceId).apply()
    }
    deviceId
} catch (e : Exception){
    null
}

fun Activity.openEmailApp(emailId : String){
    try {
        // ACTION_SENDTO with a mailto URI matches only email apps.
        val uri = Uri.parse("mailto:$emailId").buildUpon().build()
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        // A null result means no installed app handles the intent, so a toast is shown and
        // startActivity isn't called.
        if (intent.resolveActivity(packageManager) != null)
            startActivity(Intent.createChooser(intent, "Send Email"))
        else toast("Email apps not found")
    } catch (e : Exception){
        toast("Invalid email")
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

fun Activity.openDialApp(dialNumber: String?) {
    try {
        // A null number throws into the catch below, giving the same "Invalid number" toast and
        // Crashlytics report as any other failure.
        dialNumber?.let {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))
            if (intent.resolveActivity(packageManager) != null)
                startActivity(intent)
            else toast("Phone apps not found")
        }?: throw Exception("Invalid number")
    } catch (e: Exception) {
        toast("Invalid number")
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

fun Activity.openGoogleMaps(gmmUri: Uri) {
    try {
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmUri)
        // Pinning the package limits the intent to Google Maps; if it isn't installed,
        // resolveActivity returns null and a toast is shown instead of another map app opening.
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(packageManager) != null)
            startActivity(mapIntent)
        else toast("Google maps not found")
    } catch (e: Exception) {
        e.printStackTrace()
        toast("Address not found")
    }
}
