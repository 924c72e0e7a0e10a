package com.fenroro.loyalty.helper.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.utils.PermissionUtil

/**
 * The host Activity must forward onRequestPermissionsResult and onActivityResult, or the
 * permission, settings and Play services flows never continue. With a null listener, results are
 * dropped.
 */
class LocationHelper(private val mActivity: Activity, private val mLocationListener: ILocationListener?) {
    private var mFusedLocationClient: FusedLocationProviderClient

    // Location updates intervally, in milliseconds
    private lateinit var mLocationRequest: LocationRequest

    // FusedLocationProviderClient - Main class for receiving location updates.
    // LocationSettingsRequest - Used for checking the device location settings.
    private lateinit var mLocationSettingsRequest: LocationSettingsRequest

    /**
     * Provides access to the Location Settings API.
     */
    private val mSettingsClient: SettingsClient
    private lateinit var mLocationCallback: LocationCallback
    private var mRequestingLocationUpdates = false

    internal val mPrefManagerShared: SharedPreferenceManager
    private var lastLocation: MyLocation? = null

    init {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity)
        mSettingsClient = LocationServices.getSettingsClient(mActivity)
        mPrefManagerShared = SharedPreferenceManager.getInstance(mActivity)
        // Both lateinit fields must be set before checkLocationSettings or startLocationUpdates
        // can run.
        buildLocationSettingsRequest()
        createLocationCallback()
    }

    /**
     * Returns false for any status other than SUCCESS, even when a resolution dialog is shown. The
     * dialog's result comes back through onActivityResult with PLAY_SERVICES_RESOLUTION_REQUEST.
     */
    private fun isPlayServiceAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(mActivity)
        var isSupported = true
        if (status != ConnectionResult.SUCCESS) {
            // Fall back to a toast when the error can't be resolved through the dialog.
            if (!googleApiAvailability.isUserResolvableError(status) ||
                !googleApiAvailability.showErrorDialogFragment(
                    mActivity,
                    status,
                    PLAY_SERVICES_RESOLUTION_REQUEST,
                    DialogInterface.OnCancelListener { }
                )
            ) {
                // Reached only when no resolution dialog could be shown.
                val error = googleApiAvailability.getErrorString(status)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log(error)
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show()
            }
            isSupported = false
        }
        return isSupported
    }

    /**
     * Only the GPS provider is checked, so a device with just network location on counts as
     * disabled here.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
    /**
     * Creates a callback for receiving location events.
     */
    private fun createLocationCallback() {
        // Each result starts one geocode run and then stops updates, so a request yields a single
        // fix.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                val currentLocation = locationResult.lastLocation
                // Handler(Callback) binds to the looper of the thread running this callback. That
                // is the looper passed in startLocationUpdates, so geocode replies come back on
                // it.
                val mGeocodeThread =
                    GeocodeThread(mActivity, currentLocation, Handler(Handler.Callback { message ->
                        val bundle = message.data
                        // Only RESULT_OK (-1) and RESULT_CANCELED (0) are handled; any other code
                        // is ignored.
                        when (message.what) {
                            Activity.RESULT_OK -> {
                                val loadLocation =
                                    bundle.getParcelable<Location>(GeocodeThread.LOCATION_DATA_EXTRA)
                                if (loadLocation != null) {
                                    // The default covers both a missing key and a stored null
                                    // address.
                                    val address =
                                        bundle.getString(
                                            GeocodeThread.LOCATION_ADDRESS,
                                            mActivity.getString(R.string.address_not_found)
                                        )
                                    // Stored as floats, which keep about 7 significant digits,
                                    // e.g. 12.3456789 becomes about 12.345679.
                                    mPrefManagerShared.latitude = loadLocation.latitude.toFloat()
                                    mPrefManagerShared.longitude = loadLocation.longitude.toFloat()
                                    mPrefManagerShared.locationAddress = address
                                    mLocationListener?.onLocationFound(
                                        MyLocation(
                                            loadLocation.latitude,
                                            loadLocation.longitude,
                                            address
                                        )
                                    )
                                } else {
                                    onLocationFailed("Current location not found")
                                }
                            }
                            Activity.RESULT_CANCELED -> {
                                val errorMsg =
                                    bundle.getString(GeocodeThread.LOCATION_ERROR_MESSAGE, "Current location not found")
                                Log.d(TAG, "####errorMessage -> $errorMsg")
                                onLocationFailed(errorMsg!!)
                            }
                        }
                        // Returning false lets the Handler's own handleMessage run too; a plain
                        // Handler does nothing there.
                        false
                    }))
                Thread(mGeocodeThread).start()
                // Updates stop as soon as the geocode thread starts, without waiting for its
                // reply.
                stopLocationUpdates()
            }
        }
    }

    /**
     * Sets up the location request and the settings request built from it.
     */
    private fun buildLocationSettingsRequest() {
        val _SECOND: Long = 1000
        mLocationRequest = LocationRequest()
        // Interval is 10 * 1000 = 10 000 ms; the fastest interval is half that, 5 000 ms.
        mLocationRequest.interval = 10 * _SECOND
        mLocationRequest.fastestInterval = 10 * _SECOND / 2
        // The accuracy and battery usage
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        mLocationSettingsRequest = builder.addLocationRequest(mLocationRequest).build()
    }

    fun getLastKnownLocation(): MyLocation? {
        val  lat =  mPrefManagerShared.latitude
        val lng =  mPrefManagerShared.longitude
        val address = mPrefManagerShared.locationAddress
        // A cached location counts only if the address is non-empty; anything else returns null.
        // Coordinates may be negative in the southern and western hemispheres.
        return if (address.isNotEmpty()){
            MyLocation(lat.toDouble(),lng.toDouble(),address)
        }else null
    }

    /**
     * A usable cached location is reported at once and no fresh fix is requested.
     */
    fun getCurrentLocation() {
        lastLocation = getLastKnownLocation()
        if (lastLocation == null){
            // Runtime location permission exists from API 23 (M).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissionState = PermissionUtil.hasPermission(mActivity, ACCESS_FINE_LOCATION)
                if (!permissionState) {
                    // Permission is not granted
                    requestPermission()
                } else {
                    checkLocationSettings()
                }
            } else {
                // Permission automatically granted on sdk < 23 upon installation
                checkLocationSettings()
            }
        }else {
            mLocationListener?.onLocationFound(lastLocation!!)
        }

    }

    /**
     * With GPS on and permission held, a fresh fix is requested even if a cached one exists.
     * Otherwise the cached one is used if present.
     */
    fun getHomeLocation() {
        var permissionState = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionState = PermissionUtil.hasPermission(mActivity, ACCESS_FINE_LOCATION)
        }
        // Set before checkLocationSettings so that any later failure falls back to this cached
        // value.
        lastLocation = getLastKnownLocation()
        if (isLocationEnabled() && permissionState){
            checkLocationSettings()
        }else{
            if (lastLocation != null){
                mLocationListener?.onLocationFound(lastLocation!!)
            }else{
                if (!permissionState) {
                    // Permission is not granted
                    requestPermission()
                } else {
                    checkLocationSettings()
                }
            }
        }
    }

    /**
     * Check device's location settings
     * If can not fix location settings, get last known location from preference
     *
     */
    private fun checkLocationSettings() {
        if (!isPlayServiceAvailable()) {
            onLocationFailed("This device, Google play service is not supported")
            return
        }
        // Listeners registered with an Activity are removed when that Activity stops, so late
        // results after onStop are not delivered.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
            .addOnSuccessListener(
                mActivity
            ) {
                Log.i(TAG, "####All location settings are satisfied.")
                // The flag must be true before updates start, or stopLocationUpdates becomes a
                // no-op after the first result.
                mRequestingLocationUpdates = true
                startLocationUpdates()
            }
            .addOnFailureListener(
                mActivity
            ) { e: Exception ->
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.recordException(e)
                // A failure that is not an ApiException, or a status code not handled below, is
                // reported as a failed location.
                val statusCode = (e as? ApiException)?.statusCode

                when (statusCode) {
                    CommonStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ")
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the
                            // result in onActivityResult().
                            val rae = e as ResolvableApiException
                            // The user's choice returns through onActivityResult with
                            // REQUEST_CHECK_SETTINGS.
                            rae.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS)
                        } catch (sie: IntentSender.SendIntentException) {
                            Log.i(TAG, "PendingIntent unable to execute request.")
                            onLocationFailed("PendingIntent unable to execute request.")
                        }

                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                        Log.e(TAG,"####SETTINGS_CHANGE_UNAVAILABLE - $errorMessage - ${LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE}")
                        onLocationFailed(errorMessage)
                        mRequestingLocationUpdates = false
                    }
                    else -> onLocationFailed(e.message ?: "Location settings check failed.")
                }

            }
    }

    /**
     * Requests location updates from the FusedLocationApi. Note: we don't call this unless location
     * runtime permission has been granted.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Looper.myLooper() is the calling thread's looper, here the one running the success
        // listener. Location callbacks run on that thread.
        mFusedLocationClient.requestLocationUpdates(
            mLocationRequest,
            mLocationCallback, Looper.myLooper()
        )
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private fun stopLocationUpdates() {
        // Guards against removing a callback that was never registered.
        if (!mRequestingLocationUpdates) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.")
            return
        }
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
            .addOnCompleteListener(
                mActivity
            ) { task: Task<Void?>? -> mRequestingLocationUpdates = false }
    }

    /**
     * True only after an earlier denial without "Don't ask again".
     */
    private fun provideRationale(): Boolean {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        return ActivityCompat.shouldShowRequestPermissionRationale(
            mActivity,
            ACCESS_FINE_LOCATION
        )
    }

    private fun requestPermission() {
        // Request permission. It's possible this can be auto answered if device policy
        // sets the permission in a given state or the user denied the request
        // previously and ticked the 'Don't ask again' checkbox.
        // Request a new location permission request.
        ActivityCompat.requestPermissions(
            mActivity,
            arrayOf(ACCESS_FINE_LOCATION),
            REQUEST_PERMISSIONS_CODE
        )
    }

    /**
     * after execute permission request [LocationHelper.getCurrentLocation]
     * @param requestCode
     * @param grantResults
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        Log.i(TAG, "####onRequestPermissionResult")
        // Other request codes are ignored, so the host may forward every result here.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            when {
                grantResults.isEmpty() -> {
                    // If user interaction was interrupted, the permission request
                    // is cancelled and you receive empty arrays.
                    Log.i(TAG, "####User interaction was cancelled.")
                }
                // Only one permission is requested, so only the first entry is checked.
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    // Permission was granted.
                    checkLocationSettings()
                }
                else -> {
                    // Permission denied.

                    // Show a rationale dialog if the system allows it, otherwise report the denial.
                    val shouldProvideRationale = provideRationale()
                    if (shouldProvideRationale) {
                        val alertDialog: AlertDialog =
                            AlertDialog.Builder(mActivity).setTitle("Location Permission Required") // Set Dialog Title
                                .setMessage(R.string.permission_rationale) // Set Dialog Message
                                .setPositiveButton(R.string.retry
                                ) { dialog: DialogInterface?, _: Int -> requestPermission() }
                                .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                    mLocationListener?.onLocationPermissionDenied(
                                        "Permission Denied, You cannot access location data.",
                                        shouldProvideRationale
                                    )
                                }).create()
                        // The dialog cannot be dismissed by back or an outside tap; the user must
                        // choose retry or cancel.
                        alertDialog.setCancelable(false)
                        alertDialog.setCanceledOnTouchOutside(false)
                        alertDialog.show()
                    } else {
                        mLocationListener?.onLocationPermissionDenied(
                            "Permission Denied, You cannot access location data.",
                            shouldProvideRationale
                        )
                    }
                }
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int) {
        // Codes not listed are ignored. Other result codes for a listed request get no listener
        // call.
        when (requestCode) {
            REQUEST_CHECK_SETTINGS -> when (resultCode) {
                Activity.RESULT_OK -> {
                    Log.i(TAG, "User agreed to make required location settings changes.")
                    checkLocationSettings()
                }
                Activity.RESULT_CANCELED -> {
                    Log.i(TAG, "User chose not to make required location settings changes.")
                    val errorMessage = "Current Location not found, Enable Location Settings"
                    onLocationFailed(errorMessage)
                }
            }
            PLAY_SERVICES_RESOLUTION_REQUEST ->
                when (resultCode) {
                    Activity.RESULT_OK -> checkLocationSettings()
                    Activity.RESULT_CANCELED -> {
                        onLocationFailed("Google Play Service is not supported")
                        mRequestingLocationUpdates = false
                    }
                }
        }

    }

    /**
     * Reports the last known location if there is one, otherwise the failure.
     *
     * @param msg
     */
    internal fun onLocationFailed(msg: String) {
        if (lastLocation != null) {
            mLocationListener?.onLocationFound(lastLocation!!)
        } else {
            mLocationListener?.onLocationFailed(msg)
        }
    }

    fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null) {
            outState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates)
        }
    }


    private fun updateValuesFromBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet()
                    .contains(REQUESTING_LOCATION_UPDATES_KEY)
            ) {
                // Restored only when the key exists; otherwise the current value stays.
                mRequestingLocationUpdates =
                    savedInstanceState.getBoolean(REQUESTING_LOCATION_UPDATES_KEY)
            }
        }
    }

    companion object {
        private const val TAG = "LocationHelper"
        // Keys for storing activity state in the Bundle.
        const val REQUESTING_LOCATION_UPDATES_KEY = "requesting_location_updates"
        /**
         * Code used in requesting runtime permissions.
         */
        const val REQUEST_PERMISSIONS_CODE = 34
        /**
         * Code used for checking status of the device location settings
         */
        const val REQUEST_CHECK_SETTINGS = 0x1
        /**
         * Request codes must stay distinct, since onActivityResult dispatches on them: 1 for
         * settings, 17 for Play services, 34 for permissions.
         */
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 17
    }

}
