package com.fenroro.loyalty

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.ui.JoinInfoActivity
import com.fenroro.loyalty.ui.join.form.EmailValidationFragment
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.program.list.AllProgramActivity
import com.fenroro.loyalty.ui.program.detail.ProgramDetailActivity
import com.fenroro.loyalty.JobKit.api
import com.fenroro.loyalty.JobKit.confirm
import com.fenroro.loyalty.JobKit.dialogMessage
import com.fenroro.loyalty.JobKit.followMail
import com.fenroro.loyalty.JobKit.memberToken
import com.fenroro.loyalty.JobKit.newMember
import com.fenroro.loyalty.JobKit.pick
import com.fenroro.loyalty.JobKit.row
import com.fenroro.loyalty.JobKit.rows
import com.fenroro.loyalty.JobKit.tap
import com.fenroro.loyalty.JobKit.texts
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 11-14: all programmes, programme detail with the entity filter, the enrol form (guest and member), why join. */
@RunWith(RobolectricTestRunner::class)
class JoinJobsTest {
    @Before
    fun fresh() = AppDriver.newInstall()

    @Test
    fun guestBrowsesProgrammesAndEnrols() {
        val list = guestProgrammes()
        assertEquals(listOf("Gold Dining Club", "Shopper Plus", "Leisure Pass"),
            list.rows().map { it.findViewById<TextView>(R.id.text_program).text.toString() }.toList())
        tap(list.row("Gold Dining Club"), R.id.label_enroll)
        val form: EnrollFormActivity = AppDriver.next()!!
        AppDriver.type(form, R.id.edit_email, "guest.join@example.com")
        AppDriver.click(form, R.id.btn_continue)
        form.findViewById<View>(R.id.edit_salutation).performClick()
        val popup = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow }
        AppDriver.settleUntil { popup()?.isShowing == true }
        (popup().contentView as ListView).performItemClick(null, 1, 0)
        assertEquals("Ms", form.findViewById<TextView>(R.id.edit_salutation).text.toString())
        mapOf(R.id.edit_first_name to "Nora", R.id.edit_last_name to "Haddad", R.id.edit_mobile_number to "+971501234567",
            R.id.edit_confirm_email to "guest.join@example.com", R.id.edit_password to "joinme1", R.id.edit_confirm_password to "joinme1")
            .forEach { (id, text) -> AppDriver.type(form, id, text) }
        form.findViewById<View>(R.id.edit_nationality).performClick()
        pick(form, "Jordan")
        AppDriver.click(form, R.id.btn_submit)
        AppDriver.settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogMessage().contains("Gold Dining Club"))
        // The stand-in kept the new member and the enrolment: verify the mailed link, sign in, read the programmes.
        followMail("guest.join@example.com")
        val token = memberToken("guest.join@example.com", "joinme1")
        val mine = api("GET", "member/programs", token = token).getJSONObject("data").getJSONArray("member_programs")
        assertEquals("Gold Dining Club", mine.getJSONObject(0).getString("name"))
    }

    @Test
    fun programmeDetailFiltersBenefitsByEntity() {
        tap(guestProgrammes().row("Gold Dining Club"), R.id.program_container)
        val detail: ProgramDetailActivity = AppDriver.next()!!
        val vouchers = detail.findViewById<RecyclerView>(R.id.rv_vouchers)
        AppDriver.settleUntil { vouchers.adapter!!.itemCount > 0 }
        AppDriver.settle(300)
        assertEquals(2, vouchers.adapter!!.itemCount)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.group_points).visibility)
        assertEquals("Vouchers you get", detail.findViewById<TextView>(R.id.label_vouchers).text.toString())
        shadowOf(detail).clickMenuItem(R.id.item_filter)
        pick(detail, "Kids Corner Café")
        AppDriver.settleUntil { vouchers.adapter!!.itemCount == 1 }
        AppDriver.settle(300)
        assertEquals(1, vouchers.adapter!!.itemCount)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.group_points).visibility)
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.rv_entitlements).adapter!!.itemCount)
        // A benefit opens as the programme's, not the member's.
        tap(vouchers.rows().first(), 0)
        val voucher: Activity = AppDriver.next()!!
        assertEquals(0, voucher.intent.getIntExtra("is_related_to_member", -1))
        val named = { voucher.window.decorView.texts().any { it.startsWith("AED 50 Dining Voucher") } }
        AppDriver.settleUntil(done = named)
        assertTrue(named())
    }

    @Test
    fun memberEnrolsWithMessage() {
        newMember("member.join@example.com", "joinme2")
        val home: Activity = AppDriver.signIn("member.join@example.com", "joinme2")
        AppDriver.click(home, R.id.nav_item_all_program)
        val programmes: Activity = AppDriver.next()!!
        val list = programmes.findViewById<RecyclerView>(R.id.rv_programs)
        AppDriver.settleUntil { list.adapter!!.itemCount == 3 }
        tap(list.row("Shopper Plus"), R.id.label_enroll)
        val form: EnrollFormActivity = AppDriver.next()!!
        AppDriver.type(form, R.id.edit_messages, "Please call me")
        AppDriver.click(form, R.id.btn_submit)
        AppDriver.settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogMessage().contains("Shopper Plus"))
        confirm()
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The stand-in holds the request: a second one is refused as awaiting approval.
        val again = api("POST", "programs/2/enroll", "{}", memberToken("member.join@example.com", "joinme2"))
        assertEquals("Your request for this programme is awaiting approval", again.getString("message"))
    }

    @Test
    fun whyJoinPageOpensTheForm() {
        val login = JobKit.guestLanding()
        AppDriver.click(login, R.id.btn_know_more)
        val why: JoinInfoActivity = AppDriver.next()!!
        AppDriver.settle(500)
        assertTrue(shadowOf(why.findViewById<WebView>(R.id.web_view)).lastLoadData.data.contains("Collect points"))
        AppDriver.click(why, R.id.btn_join)
        assertTrue(why.isFinishing)
        val form: EnrollFormActivity = AppDriver.next()!!
        AppDriver.settle(500)
        assertEquals("Join the programme", form.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(form.supportFragmentManager.findFragmentById(R.id.fl_programForm) is EmailValidationFragment)
    }

    private fun guestProgrammes(): RecyclerView {
        val login = JobKit.guestLanding()
        AppDriver.click(login, R.id.btn_join)
        val all: AllProgramActivity = AppDriver.next()!!
        return all.findViewById<RecyclerView>(R.id.recycler_view).also { list -> AppDriver.settleUntil { list.adapter!!.itemCount == 3 } }
    }
}

/** View and stand-in helpers shared by the join, venue and notification job tests. */
internal object JobKit {
    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Each row of the list, scrolled into view in turn. */
    fun RecyclerView.rows(): Sequence<View> = (0 until adapter!!.itemCount).asSequence().map {
        scrollToPosition(it)
        AppDriver.settle(50)
        findViewHolderForAdapterPosition(it)!!.itemView
    }

    fun RecyclerView.row(text: String): View = rows().first { text in it.texts() }

    /** From the launcher to the login landing as a guest, the location chosen. */
    fun guestLanding(): Activity = AppDriver.launch<Activity>().let { AppDriver.next<Activity>()!! }.also { AppDriver.chooseLocation(it) }

    /** Taps the view [id] inside [row] (or the row itself) and settles. */
    fun tap(row: View, id: Int) {
        (row.findViewById<View>(id) ?: row).performClick()
        AppDriver.settle()
    }

    /** Picks [text] in the list dialog ("master-dialog") the screen shows. */
    fun pick(activity: AppCompatActivity, text: String) {
        val fm = activity.supportFragmentManager
        AppDriver.settleUntil { (fm.findFragmentByTag("master-dialog") as? DialogFragment)?.view != null }
        val list = fm.findFragmentByTag("master-dialog")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        AppDriver.settleUntil { list.adapter!!.itemCount > 0 }
        tap(list.row(text), R.id.master_item_container)
    }

    fun dialogMessage(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** Presses the positive button of the latest dialog. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.settle()
    }

    /** A call to the stand-in as a client of its own; [path] is under the API root unless it is a full URL. */
    fun api(method: String, path: String, body: String? = null, token: String? = null): JSONObject {
        val c = URL(if (path.startsWith("http")) path else AppDriver.apiUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

    fun memberToken(email: String, password: String): String {
        val guest = api("POST", "auth/guest").getJSONObject("data").getString("token")
        val login = JSONObject().put("email", email).put("password", password).toString()
        return api("POST", "auth/login", login, guest).getJSONObject("data").getString("token")
    }

    /** Follows the last link the stand-in mailed to [email]. */
    fun followMail(email: String) {
        val mails = api("GET", "_dev/outbox?email=$email").getJSONArray("data")
        api("POST", mails.getJSONObject(mails.length() - 1).getString("link"))
    }

    /** A fresh verified member of the stand-in, joined as a guest through its API. */
    fun newMember(email: String, password: String) {
        val guest = api("POST", "auth/guest").getJSONObject("data").getString("token")
        api("POST", "enrollments/guest", JSONObject().put("first_name", "Test").put("last_name", "Member").put("email", email)
            .put("mobile", "+971500000000").put("password", password).toString(), guest)
        followMail(email)
    }
}
