/*
 * Opens the camera once permission is confirmed on resume and registers this activity as the
 * decode callback. The first decoded code's text goes back to the caller under REGISTRATION_ID
 * with RESULT_OK, and the activity finishes. Pausing stops the camera, so each resume re-checks
 * permission and starts it again. If permission is denied, the activity shows a toast and finishes
 * without setting a result.
 */
package com.fenroro.loyalty.ui.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.google.zxing.Result
import com.fenroro.loyalty.R
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.PermissionUtil

import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * This class is used to open the camera to scan a QR code and returns the scanned text
 * as the activity result
 *
 */

class QRScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    private lateinit var frameLayout: FrameLayout
    private lateinit var mScannerView: ZXingScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        frameLayout = findViewById(R.id.frame_container)

        //Programmatically initialize the scanner view
        mScannerView = ZXingScannerView(this)
        frameLayout.addView(mScannerView)
    }

    public override fun onResume() {
        super.onResume()

        // Runtime permissions exist only from API 23; below that, camera access is granted at
        // install, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                mScannerView.setResultHandler(this)
                mScannerView.startCamera()
            } else {
                // The answer arrives in onRequestPermissionsResult with QR_CODE_REQ_CODE, and the
                // camera starts there if access is granted.
                PermissionUtil.requestPermission(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    QR_CODE_REQ_CODE
                )
            }
        } else {
            mScannerView.setResultHandler(this)
            mScannerView.startCamera()
        }
    }

    public override fun onPause() {
        super.onPause()
        // Stops the camera on every pause so it is freed while the activity is not in the
        // foreground; onResume reopens it.
        mScannerView.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        Log.v(TAG, rawResult.text) // Prints scan results
        Log.v(TAG, rawResult.barcodeFormat.toString()) // Prints the scan format (qrcode, pdf417 etc.)

        mScannerView.resumeCameraPreview(this)

        val data = Intent()
        // The caller reads the scanned text using the public REGISTRATION_ID key.
        data.putExtra(REGISTRATION_ID, rawResult.text)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            QR_CODE_REQ_CODE -> {
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.setResultHandler(this)
                    mScannerView.startCamera()
                } else {
                    showToastMessage(message = "Enable to access QR code scanner")
                    finish()
                }
            }
        }
    }

    companion object {
        private const val TAG = "QRScannerActivity"
        /**
         * Matched only by this activity's permission request; it is separate from the fragment's
         * request code with the same value.
         */
        private const val QR_CODE_REQ_CODE = 10
        const val REGISTRATION_ID = "registration_id"

    }
}
