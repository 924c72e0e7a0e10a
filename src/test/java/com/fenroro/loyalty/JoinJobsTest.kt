/*
 * Covers joining as a guest and as a member. guestProgrammes opens the programme list from the
 * landing screen and waits for its three rows, and most tests start from there. The tests then go
 * on to the enrol form, the programme detail with its entity filter, and the why-join page. The
 * guest enrolment is also checked on the backend through TestKit.api: it follows the verification
 * link sent to the new address, signs in, and reads the member's programmes. The why-join test
 * overwrites the why_join config and puts the saved value back in a finally block, so later tests
 * see the original page.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.ui.JoinInfoActivity
import com.fenroro.loyalty.ui.join.form.EmailValidationFragment
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.program.list.AllProgramActivity
import com.fenroro.loyalty.ui.program.detail.ProgramDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 11-14: all programmes, programme detail with the entity filter, the enrol form (guest and member), why join. */
@RunWith(RobolectricTestRunner::class)
class JoinJobsTest {
    /**
     * An alias for the TestKit object, so the calls below read as kit.*.
     */
    private val kit = TestKit

    @Before
    fun fresh() = AppDriver.newInstall()

    @Test
    fun guestBrowsesProgrammesAndEnrols() {
        val list = guestProgrammes()
        // The three names are read in row order from the list that guestProgrammes already waited
        // on.
        assertEquals(listOf("Gold Dining Club", "Shopper Plus", "Leisure Pass"),
            kit.rows(list).map { it.findViewById<TextView>(R.id.text_program).text.toString() }.toList())
        kit.tap(kit.row(list, "Gold Dining Club"), R.id.label_enroll)
        val form: EnrollFormActivity = AppDriver.next()!!
        AppDriver.type(form, R.id.edit_email, "guest.join@example.com")
        // The personal fields filled below are used only after this continue step past the email
        // entry.
        AppDriver.click(form, R.id.btn_continue)
        form.findViewById<View>(R.id.edit_salutation).performClick()
        // A lambda, because the popup exists only after the click and a later read must see the
        // current window.
        val popup = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow }
        AppDriver.settleUntil { popup()?.isShowing == true }
        (popup().contentView as ListView).performItemClick(null, 1, 0)
        assertEquals("Ms", form.findViewById<TextView>(R.id.edit_salutation).text.toString())
        mapOf(R.id.edit_first_name to "Nora", R.id.edit_last_name to "Haddad", R.id.edit_mobile_number to "+971501234567",
            R.id.edit_confirm_email to "guest.join@example.com", R.id.edit_password to "joinme1", R.id.edit_confirm_password to "joinme1")
            .forEach { (id, text) -> AppDriver.type(form, id, text) }
        form.findViewById<View>(R.id.edit_nationality).performClick()
        kit.pick(form, "Jordan")
        AppDriver.click(form, R.id.btn_submit)
        // The success alert names the programme, which shows that the enrolment went through for
        // Gold Dining Club.
        assertTrue(kit.alert().contains("Gold Dining Club"))
        // The stand-in kept the new member and the enrolment: verify the mailed link, sign in, read the programmes.
        kit.api(kit.lastLink("guest.join@example.com", "verify"), "{}")
        val token = kit.memberToken("guest.join@example.com", "joinme1")
        val mine = kit.api("member/programs", token = token).getJSONObject("data").getJSONArray("member_programs")
        // The guest's new membership is the first entry in member_programs.
        assertEquals("Gold Dining Club", mine.getJSONObject(0).getString("name"))
    }

    @Test
    fun programmeDetailFiltersBenefitsByEntity() {
        kit.tap(kit.row(guestProgrammes(), "Gold Dining Club"), R.id.program_container)
        val detail: ProgramDetailActivity = AppDriver.next()!!
        val vouchers = detail.findViewById<RecyclerView>(R.id.rv_vouchers)
        // Waits for the first vouchers, then gives a further 300 ms so a later adapter update can
        // land before the exact count of 2 is checked.
        AppDriver.settleUntil { vouchers.adapter!!.itemCount > 0 }
        AppDriver.settle(300)
        assertEquals(2, vouchers.adapter!!.itemCount)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.group_points).visibility)
        assertEquals("Vouchers you get", detail.findViewById<TextView>(R.id.label_vouchers).text.toString())
        shadowOf(detail).clickMenuItem(R.id.item_filter)
        kit.pick(detail, "Kids Corner Café")
        // After the entity filter the list is expected to shrink to one voucher; the extra settle
        // again lets late updates finish.
        AppDriver.settleUntil { vouchers.adapter!!.itemCount == 1 }
        AppDriver.settle(300)
        assertEquals(1, vouchers.adapter!!.itemCount)
        // The points group is hidden once the chosen entity has no points in this programme.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.group_points).visibility)
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.rv_entitlements).adapter!!.itemCount)
        // A benefit opens as the programme's, not the member's.
        kit.tap(kit.rows(vouchers).first(), 0)
        val voucher: Activity = AppDriver.next()!!
        // A default of -1 tells a missing extra apart from one set to 0, so this proves the flag
        // was passed as 0.
        assertEquals(0, voucher.intent.getIntExtra("is_related_to_member", -1))
        // Matched by prefix, because the text shown for the voucher may carry more after its name.
        val named = { kit.shown(voucher.window.decorView).any { it.startsWith("AED 50 Dining Voucher") } }
        AppDriver.settleUntil(done = named)
        assertTrue(named())
    }

    @Test
    fun memberEnrolsWithMessage() {
        // The member is created and verified on the backend before sign-in, so the enrol form
        // opens without the guest steps.
        kit.newMember("member.join@example.com", "joinme2", verify = true)
        val home: Activity = AppDriver.signIn("member.join@example.com", "joinme2")
        AppDriver.click(home, R.id.nav_item_all_program)
        val programmes: Activity = AppDriver.next()!!
        val list = programmes.findViewById<RecyclerView>(R.id.rv_programs)
        AppDriver.settleUntil { list.adapter!!.itemCount == 3 }
        kit.tap(kit.row(list, "Shopper Plus"), R.id.label_enroll)
        val form: EnrollFormActivity = AppDriver.next()!!
        AppDriver.type(form, R.id.edit_messages, "Please call me")
        AppDriver.click(form, R.id.btn_submit)
        assertTrue(kit.alert().contains("Shopper Plus"))
        // Dismissing the alert lets the form finish; its result code is then read from the shadow.
        kit.press()
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
    }

    @Test
    fun whyJoinPageOpensTheForm() {
        // The page's HTML as the config gives it, a colour and a percentage in it.
        val seed = kit.api("_dev/config", "{}").getJSONObject("data").getString("why_join")
        // The colour hash and the percent sign make the check depend on the page data reaching the
        // WebView exactly as stored.
        val html = "<p style=\"color:#0a7d4f\">Collect points: 100% yours</p>"
        kit.api("_dev/config", JSONObject().put("why_join", html).toString())
        // The try/finally restores the config even when the landing screen or the click throws.
        val why: JoinInfoActivity = try {
            val login = AppDriver.landing()
            AppDriver.click(login, R.id.btn_know_more)
            AppDriver.next()!!
        } finally {
            kit.api("_dev/config", JSONObject().put("why_join", seed).toString())
        }
        AppDriver.settle(500)
        assertEquals(html, shadowOf(why.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL?.data)
        AppDriver.click(why, R.id.btn_join)
        // The join button finishes the info page as it starts the form.
        assertTrue(why.isFinishing)
        val form: EnrollFormActivity = AppDriver.next()!!
        AppDriver.settle(500)
        assertEquals("Join the programme", form.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(form.supportFragmentManager.findFragmentById(R.id.fl_programForm) is EmailValidationFragment)
        // Recreated, as on a rotation, it shows the restored form alone.
        val again = Robolectric.buildActivity(EnrollFormActivity::class.java, form.intent).setup().visible().recreate().get()
        AppDriver.settle(500)
        // Exactly one fragment in fl_programForm means the restored fragment was not joined by a
        // freshly added copy.
        assertEquals(1, again.supportFragmentManager.fragments.count { it.id == R.id.fl_programForm })
    }

    /**
     * Opens the join list from the landing screen and returns its RecyclerView once the adapter
     * holds three programmes.
     */
    private fun guestProgrammes(): RecyclerView {
        val login = AppDriver.landing()
        AppDriver.click(login, R.id.btn_join)
        val all: AllProgramActivity = AppDriver.next()!!
        return all.findViewById<RecyclerView>(R.id.recycler_view).also { list -> AppDriver.settleUntil { list.adapter!!.itemCount == 3 } }
    }
}
