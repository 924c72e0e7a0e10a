/*
 * Runs the Me tab and the screens it leads to as the signed-in member. The meTab helper signs in,
 * switches to the tab and waits until the profile has loaded. The tests compare the UI with
 * TestKit.signInAnswer, so the expected names, balances and QR text come from the backend's
 * current answer rather than from literals. The QR test decodes the shown bitmap with ZXing. The
 * scanner test feeds QRScannerActivity a hand-made scan result and reads back its result intent.
 * Resetting both before and after each test keeps any session from outliving the class.
 */
package com.fenroro.loyalty

import android.Manifest
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.custom.UserHeaderLayout
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.program.list.ProgramAdapter
import com.fenroro.loyalty.ui.member.program.detail.MemProgramDetailActivity
import com.fenroro.loyalty.ui.member.program.list.MemberProgramActivity
import com.fenroro.loyalty.ui.member.profile.EditProfileActivity
import com.fenroro.loyalty.ui.qr.QRScannerActivity
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 28-33: the Me tab, edit profile, member programmes and their detail, the membership QR code and the scanner. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberJobsTest {
    /**
     * An alias for the TestKit object, so the calls below read as kit.*.
     */
    private val kit = TestKit

    /** The app's singletons outlive a test: each test starts signed out, as on a new install. */
    @Before @After
    fun newInstall() = AppDriver.newInstall()

    /** The Me tab of the signed-in member, once the profile is on it. */
    private fun meTab(): FragmentActivity = AppDriver.signIn<FragmentActivity>().also { home ->
        AppDriver.click(home, R.id.navigation_me)
        // The all-programmes label gets its click listener only once the profile is bound, so a
        // listener being present is the readiness signal.
        AppDriver.settleUntil { home.findViewById<View>(R.id.label_all_programs)?.hasOnClickListeners() == true }
    }

    @Test
    fun meTabShowsProfileBalancesAndProgrammes() {
        val home = meTab()
        AppDriver.settleUntil { home.findViewById<View>(R.id.user_layout_header).isShown }
        assertEquals("Sara Haddad", home.findViewById<TextView>(R.id.text_user_name).text.toString())
        assertEquals("sara@example.com", home.findViewById<TextView>(R.id.text_mail).text.toString())
        // Expected values come from the sign-in metadata; for example, a points_balance of "120"
        // must show as the hint "Points" and the text "AED 120".
        val meta = kit.signInAnswer().getJSONObject("metadata")
        // Joins a tile's hint and text with one space, the form the three assertions below expect.
        val tile = { id: Int -> home.findViewById<UserHeaderLayout>(id).let { it.hint + " " + it.text } }
        assertEquals("Vouchers AED ${meta.getString("voucher_balance")}", tile(R.id.item_vouchers))
        assertEquals("Points AED ${meta.getString("points_balance")}", tile(R.id.item_points))
        assertEquals("Entitlements ${meta.getInt("entitlements_count")}", tile(R.id.item_entitlements))
        assertTrue(kit.rows(home.findViewById(R.id.rv_member_programs)).any { "Gold Dining Club" in kit.shown(it) })
    }

    @Test
    fun editProfileIsKeptByTheStandInAndShownAgain() {
        val home = meTab()
        // The last five digits of the clock make the title differ between runs, so a value saved
        // by an earlier run cannot pass the check.
        val jobTitle = "Architect ${System.currentTimeMillis() % 100000}"
        AppDriver.click(home, R.id.btn_edit_profile)
        val edit: Activity = AppDriver.next()!!
        assertTrue(edit is EditProfileActivity)
        // Waits for the form to be filled from the profile before typing, so a late load cannot
        // overwrite the new job title.
        assertTrue(AppDriver.settleUntil { edit.findViewById<EditText>(R.id.edit_first_name).text.toString() == "Sara" })
        AppDriver.type(edit, R.id.edit_job_title, jobTitle)
        // The country comes from the stand-in's list, picked in a dialog.
        AppDriver.click(edit, R.id.edit_country)
        kit.pick(edit as FragmentActivity, "Jordan")
        AppDriver.click(edit, R.id.btn_save)
        assertTrue(AppDriver.settleUntil { edit.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The shadow does not pass results back on its own, so the result is handed to home by
        // hand to trigger its refresh.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, null)
        AppDriver.settle()
        // Reads the member as the backend now returns it, which shows that the edit was stored
        // there and is not only on screen.
        val kept = kit.signInAnswer().getJSONObject("data").getJSONObject("member")
        // The country id is expected to be 2 for the "Jordan" entry picked above.
        assertEquals(jobTitle to 2, kept.getString("job_title") to kept.getInt("country_id"))
        AppDriver.click(home, R.id.btn_edit_profile)
        val again: Activity = AppDriver.next()!!
        assertTrue(AppDriver.settleUntil { again.findViewById<EditText>(R.id.edit_job_title).text.toString() == jobTitle })
        assertEquals("Jordan", again.findViewById<EditText>(R.id.edit_country).text.toString())
    }

    @Test
    fun memberProgrammesActivateAndEnrol() {
        val home = meTab()
        AppDriver.click(home, R.id.label_all_programs)
        val screen: Activity = AppDriver.next()!!
        assertTrue(screen is MemberProgramActivity)
        assertTrue(kit.rows(screen.findViewById(R.id.rv_member_programs)).any { "Gold Dining Club" in kit.shown(it) })
        val others = screen.findViewById<RecyclerView>(R.id.rv_programs)
        kit.rows(others)
        val adapter = others.adapter as ProgramAdapter
        // A lambda that reads the adapter again on every call, so it sees rows removed after an
        // enrolment.
        val names = { (0 until adapter.itemCount).map { adapter.getItem(it).name } }
        // A programme without self-activation opens the enrol form for result 13.
        val review = (0 until adapter.itemCount).first { adapter.getItem(it).memberSelfActivation == false }
        others.findViewHolderForAdapterPosition(review)!!.itemView.findViewById<View>(R.id.label_enroll).performClick()
        // The start is only recorded, so the enrol form never opens; the request code expected for
        // it is 13.
        val form = shadowOf(screen).nextStartedActivityForResult
        assertEquals(EnrollFormActivity::class.java.name to 13, form.intent.component!!.className to form.requestCode)
        kit.started()
        // A self-activating one asks, then enrols the member: it leaves the other programmes.
        val self = (0 until adapter.itemCount).first { adapter.getItem(it).memberSelfActivation == true }
        val name = adapter.getItem(self).name!!
        others.findViewHolderForAdapterPosition(self)!!.itemView.findViewById<View>(R.id.label_enroll).performClick()
        // Confirms the question dialog; the enrolment request runs after this.
        kit.press()
        assertTrue(AppDriver.settleUntil { name !in names() })
        // The alert must equal the string resource formatted with the programme's name.
        assertEquals(screen.getString(R.string.msg_member_enroll_success, name), kit.alert())
    }

    @Test
    fun memberProgrammeDetailFiltersByEntity() {
        val home = meTab()
        kit.row(home.findViewById(R.id.rv_member_programs), "Gold Dining Club").findViewById<View>(R.id.program_container).performClick()
        val detail: Activity = AppDriver.next()!!
        assertTrue(detail is MemProgramDetailActivity)
        assertTrue(AppDriver.settleUntil { detail.findViewById<TextView>(R.id.text_program).text.toString() == "Gold Dining Club" })
        // Returns the first shown text of each row of a visible list; a hidden list counts as
        // empty, so hidden and empty sections assert the same.
        val names = { id: Int -> if (detail.findViewById<View>(id).isShown) kit.rows(detail.findViewById(id)).map { kit.shown(it)[0] }.toList() else emptyList() }
        assertEquals(listOf("AED 50 Dining Voucher"), names(R.id.rv_vouchers))
        assertEquals(listOf("Dining Points"), names(R.id.rv_points))
        assertEquals(listOf("Free Dessert"), names(R.id.rv_entitlements))
        // The second tab lists used items, where each voucher row must say "Used" and no points
        // are shown.
        detail.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        AppDriver.settle(500)
        assertTrue(kit.rows(detail.findViewById(R.id.rv_vouchers)).all { "Used" in kit.shown(it) })
        assertEquals(emptyList<String>(), names(R.id.rv_points))
        // Back to the first tab, so the filter below works on the current items.
        detail.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        // Filter by entity: the kids' café takes the voucher and the dessert, not the points.
        shadowOf(detail).clickMenuItem(R.id.item_filter)
        // After the entity filter the voucher and the dessert stay, and the points list empties.
        kit.pick(detail as FragmentActivity, "Kids Corner Café")
        assertEquals(listOf("AED 50 Dining Voucher"), names(R.id.rv_vouchers))
        assertEquals(emptyList<String>(), names(R.id.rv_points))
        assertEquals(listOf("Free Dessert"), names(R.id.rv_entitlements))
    }

    @Test
    fun membershipQrCodeCarriesTheMembersCode() {
        val home: FragmentActivity = AppDriver.signIn()
        AppDriver.click(home, R.id.fab_qr_code)
        val image = home.findViewById<ImageView>(R.id.img_qr_code)
        // Waits until the QR image is shown and holds a bitmap, since it is made after the tab
        // opens.
        assertTrue(AppDriver.settleUntil { image.isShown && image.drawable is BitmapDrawable })
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        // Reads every ARGB pixel row by row, with the stride equal to the width, into one array
        // for the ZXing source.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // ZXing decodes the luminance source through a HybridBinarizer; decode throws
        // NotFoundException when no QR code can be found.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals(kit.signInAnswer().getJSONObject("data").getJSONObject("member").getString("qr"), text)
        // The window's brightness is raised to full (1f) while the code is shown.
        assertEquals(1f, home.window.attributes.screenBrightness)
    }

    @Test
    fun scannerReturnsTheScannedCode() {
        val home: FragmentActivity = AppDriver.signIn()
        AppDriver.click(home, R.id.fab_qr_code)
        AppDriver.click(home, R.id.btn_scan)
        // The scan request is only recorded; the scanner is started by hand below with the same
        // intent.
        val request = shadowOf(home).nextStartedActivityForResult
        kit.started()
        // Granting the camera permission before start lets the scanner open without asking for it.
        shadowOf(kit.app).grantPermissions(Manifest.permission.CAMERA)
        val scanner: QRScannerActivity = AppDriver.start(request.intent)
        // handleResult is called directly with a result built by hand, so no camera frame is
        // needed.
        scanner.handleResult(Result("FNR-0002-OMAR", null, null, BarcodeFormat.QR_CODE))
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // The scanned code comes back under the "registration_id" extra.
        assertEquals("FNR-0002-OMAR", shadowOf(scanner).resultIntent.getStringExtra("registration_id"))
        // Only the scanner finishes; the home screen stays open beneath it.
        assertFalse(home.isFinishing)
    }
}
