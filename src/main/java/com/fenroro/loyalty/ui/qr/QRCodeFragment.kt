/*
 * Shows the logged-in member's QR code while the screen is lit to full brightness, and offers a
 * button that opens the scanner. onCreate attaches the brightness observer. onViewCreated animates
 * the card, shows the spinner and hides the image, then starts initUserDetail. That method reads
 * the member from the database on a worker thread and posts it to a main-thread Handler.
 * updateQRCode then starts QRCodeRunnable on a second thread, which posts back the Bitmap that
 * replaces the spinner.
 */
package com.fenroro.loyalty.ui.qr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.helper.QRCodeRunnable
import com.fenroro.loyalty.ui.base.BaseFragment

import java.lang.ref.WeakReference

class QRCodeFragment : BaseFragment() {

    private lateinit var progressBar: ProgressBar
    private lateinit var imgQrCode: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so the observer records the window's brightness before the first
        // resume raises it; the WeakReference keeps the observer from holding the activity alive.
        lifecycle.addObserver(ScreenBrightnessLifecycleObserver(WeakReference<Activity>(activity)))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cardQr = requireView().findViewById<CardView>(R.id.card_qr_top)
        cardQr.startAnimation(
            AnimationUtils.loadAnimation(cardQr.context, R.anim.alpha_scale_animation)
        )

        progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
            .apply { visibility = View.VISIBLE }

        imgQrCode = requireView().findViewById<AppCompatImageView>(R.id.img_qr_code)
            .apply { visibility = View.INVISIBLE }
        requireView().findViewById<View>(R.id.btn_scan).setOnClickListener {
            startActivityForResult(Intent(it.context, QRScannerActivity::class.java), QR_CODE_REQ_CODE)
        }

        initUserDetail()
    }

    private fun initUserDetail() {
        // For a logged-out user it returns early, so the spinner stays visible and the QR image
        // stays hidden.
        if (!dataManager.sharedPreferenceManager.isUserLoggedIn()) {
            return
        }

        // This Handler is built on the main thread, since it is called from onViewCreated, so
        // handleMessage can touch views; what 0 means the lookup threw, and 1 carries the
        // MemberDetail in obj.
        val handler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                when (msg.what) {
                    0 -> baseActivity?.toast(message = "User Detail not found")
                    1 -> updateQRCode(msg.obj as MemberDetail)
                }
                return false
            }
        })
        // The database read runs on a plain thread so it does not block the UI thread; its result
        // crosses back only through the handler.
        Thread(object : Runnable {
            override fun run() {
                val message = handler.obtainMessage()
                val bundle = Bundle()
                message.data = bundle
                try {
                    // Any exception from the query turns into what = 0, which shows a toast
                    // instead of a code.
                    message.obj = dataManager.appDatabase.userDao().memberDetail
                    message.what = 1
                } catch (exception: Exception) {
                    message.what = 0
                }
                handler.sendMessage(message)
            }
        }).start()
    }

    private fun updateQRCode(memberDetail: MemberDetail) {
        // A null qr becomes an empty string, which takes the branch that hides both the spinner
        // and the image, so no code is drawn.
        val registrationID = memberDetail.qr ?: ""
        if (registrationID.isNullOrEmpty()) {
            imgQrCode.visibility = View.INVISIBLE
            progressBar.visibility = View.INVISIBLE
        } else {
            // QRCodeRunnable builds the image off the main thread; its handler always hides the
            // spinner, but shows the image only when a non-null Bitmap comes back in obj.
            Thread(
                QRCodeRunnable(
                    baseActivity as Context,
                    handler = Handler(object : Handler.Callback {
                        override fun handleMessage(msg: Message): Boolean {
                            progressBar.visibility = View.INVISIBLE
                            if (msg.obj != null) {
                                imgQrCode.setImageBitmap(msg.obj as Bitmap)
                                imgQrCode.visibility = View.VISIBLE
                            }
                            return false
                        }
                    }),
                    registrationID
                )
            ).start()
        }
    }

    companion object {
        private const val TAG = "QRCodeFragment"
        /**
         * The request code that marks the scanner's result when it returns to this fragment.
         */
        private const val QR_CODE_REQ_CODE = 10

        fun newInstance(): QRCodeFragment {
            val args = Bundle()
            val fragment = QRCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
