/*
 * Reverse-geocodes one Location on whatever thread runs this Runnable and reports back through a
 * Handler message. run() checks that a Geocoder exists and that a location was given, asks for at
 * most one address, and sends every outcome through deliverResultToReceiver. The message's what
 * field carries the result code. Its data Bundle carries the companion-object keys, which the
 * receiving Handler must read.
 */
package com.fenroro.loyalty.helper.location

import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.fenroro.loyalty.R
import java.io.IOException
import java.util.Locale

/**
 * Reverse-geocodes one location off the calling thread and posts the outcome to mHandler. Failures
 * use Activity.RESULT_CANCELED, so the receiver treats them as failures.
 */
class GeocodeThread(
    private val mContext: Context,
    private val location: Location?,
    private val mHandler: Handler
) :
    Runnable {
    override fun run() {
        if (!Geocoder.isPresent()) {
            deliverResultToReceiver(
                Activity.RESULT_CANCELED, null,
                mContext.getString(R.string.no_geocoder_available)
            )
            return
        }
        if (location == null) {
            deliverResultToReceiver(
                Activity.RESULT_CANCELED, null,
                mContext.getString(R.string.address_not_found)
            )
            Log.w(TAG,"onSuccess:null")
            return
        }

        var addresses: List<Address>? = null
        var errorMessage = ""

        try {
            // getFromLocation blocks on network or disk I/O, which is why this runs on a worker
            // thread rather than the main thread.
            addresses = Geocoder(mContext, Locale.getDefault()).getFromLocation(
                location.latitude,
                location.longitude,
                // Get just a single address.
                1
            )
        } catch (ioException: IOException) {
            // Catch network or other I/O problems.
            errorMessage = mContext.getString(R.string.service_not_available)
            deliverResultToReceiver(Activity.RESULT_CANCELED, null, errorMessage)
            Log.e(TAG, errorMessage, ioException)
            return
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = mContext.getString(R.string.invalid_lat_long_used)
            Log.e(
                TAG, "$errorMessage. " +
                        "Latitude = " + location.latitude +
                        ", Longitude = " +
                        location.longitude, illegalArgumentException
            )
            deliverResultToReceiver(Activity.RESULT_CANCELED, null, errorMessage)
            return
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.isEmpty()) {
            // Both catch branches return, so errorMessage is still empty when this point is
            // reached.
            if (errorMessage.isEmpty()) {
                errorMessage = mContext.getString(R.string.address_not_found)
                Log.e(TAG, "errorMessage -> $errorMessage")
            }
            deliverResultToReceiver(Activity.RESULT_CANCELED, null, errorMessage)
        } else {
            // Safe to index, since the list was just checked to be non-null and non-empty, and
            // maxResults 1 allows at most one entry.
            val address = addresses[0]
            // Fetch the address lines and log them; only the first line is sent.
            address.apply {
                // maxAddressLineIndex is -1 when the address has no lines, so the range 0..-1 is
                // empty and nothing is fetched.
                val addressFragments = with(address) {
                    (0..maxAddressLineIndex).map { getAddressLine(it) }
                }
                Log.i(TAG, "####addressFragments -> " + addressFragments.joinToString(separator = "\n")
                )
                // getAddressLine(0) can be null when there are no lines, so RESULT_OK may arrive
                // with a null address string.
                deliverResultToReceiver(
                    Activity.RESULT_OK,
                    address.getAddressLine(0), errorMessage
                )
            }

        }
    }

    private fun deliverResultToReceiver(
        resultCode: Int, address: String?,
        errorMessage: String?
    ) {
        var bundle = Bundle()
        val m = mHandler.obtainMessage()
        m.what = resultCode
        // The Bundle is attached before it is filled. The later puts still reach the message
        // because it holds this same Bundle object.
        m.data = bundle
        // An error text is stored only for RESULT_CANCELED. The location is always attached, even when
        // null.
        if (resultCode == Activity.RESULT_CANCELED) {
            bundle.putString(LOCATION_ERROR_MESSAGE, errorMessage)
        }
        bundle.putParcelable(LOCATION_DATA_EXTRA, location)
        bundle.putString(LOCATION_ADDRESS, address)
        // The message is queued on the Handler's Looper, so the receiver runs on the thread that
        // created the Handler, not this worker.
        mHandler.sendMessage(m)
    }


    companion object {
        private const val TAG = "GeocodeThread"
        /**
         * These keys must match the ones the receiving Handler reads from message.data.
         */
        const val LOCATION_ADDRESS = "LOCATION_ADDRESS"
        const val LOCATION_ERROR_MESSAGE = "LOCATION_ERROR_MESSAGE"
        const val LOCATION_DATA_EXTRA = "LOCATION_DATA_EXTRA"
    }
}
