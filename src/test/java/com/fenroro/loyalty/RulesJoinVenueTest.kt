/*
 * Covers the join flow's enrol form checks, the mappers behind programme and entity lists,
 * distance formatting and the inbox time label. The form test goes from the landing screen through
 * the programme list into EnrollFormActivity. It checks the e-mail step's answers for known
 * accounts, then submits again and again while filling one field at a time, expecting exactly one
 * field error after each submit. The other tests call mappers, extensions and model methods
 * directly.
 */
package com.fenroro.loyalty

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.dao.model.entities.EntityResponse
import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.dao.model.program.ProgramDetailResponse
import com.fenroro.loyalty.dao.repository.GetEntitiesByProgramMapper
import com.fenroro.loyalty.dao.repository.SingleProgramMapper
import com.fenroro.loyalty.extension.toKm
import com.fenroro.loyalty.utils.PhoneUtils
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Rules under the join, venue and notification jobs: the enrol form's checks and the lists' mappers. */
@RunWith(RobolectricTestRunner::class)
class RulesJoinVenueTest {
    @Before
    fun fresh() = AppDriver.newInstall()

    @Test
    fun enrolFormChecksTheEmailThenEachField() {
        val login = AppDriver.landing()
        AppDriver.click(login, R.id.btn_join)
        val list = AppDriver.next<Activity>()!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The join button opens the programme list, and tapping the enrol label on the named row
        // opens the form.
        TestKit.tap(TestKit.row(list, "Gold Dining Club"), R.id.label_enroll)
        val form: EnrollFormActivity = AppDriver.next()!!
        // check types an address and presses continue; only an address that passes reaches the
        // form fragment.
        fun check(email: String) {
            AppDriver.type(form, R.id.edit_email, email)
            AppDriver.click(form, R.id.btn_continue)
        }
        check("not-an-email")
        assertEquals(form.getString(R.string.err_invalid_email), form.findViewById<TextInputLayout>(R.id.til_email).error)
        // Known accounts by state: active, unverified, inactive.
        for ((email, says) in listOf("sara@example.com" to "active account", "lina@example.com" to "verification email has been sent",
            "karim@example.com" to "inactive account")) {
            check(email)
            val message = TestKit.alert()
            // The alert text doubles as the assertion message, so a failure shows what the dialog
            // said.
            assertTrue(message, message.contains(says))
            // Dismissing the alert leaves the form ready for the next address.
            ShadowDialog.getLatestDialog().dismiss()
        }
        check("rules.form@example.com")
        assertTrue(form.supportFragmentManager.findFragmentById(R.id.fl_programForm) is EnrollFormFragment)

        // Each submit marks the first field that fails, in form order (self-activation: confirm e-mail and password too).
        val fields = listOf(R.id.til_salutation, R.id.til_first_name, R.id.til_last_name, R.id.til_mobile_number, R.id.til_confirm_email,
            R.id.til_password, R.id.til_confirm_password, R.id.til_nationality)
        fun failing(): Int? {
            AppDriver.click(form, R.id.btn_submit)
            // singleOrNull returns null when no field or several fields show an error, so each
            // step also checks that only one field is marked.
            return fields.singleOrNull { form.findViewById<TextInputLayout>(it).error != null }
        }
        val steps = listOf<Pair<() -> Unit, Int>>(
            {} to R.id.til_salutation,
            { form.findViewById<android.view.View>(R.id.edit_salutation).tag = 2 } to R.id.til_first_name,
            { AppDriver.type(form, R.id.edit_first_name, "Rula") } to R.id.til_last_name,
            { AppDriver.type(form, R.id.edit_last_name, "Aziz"); AppDriver.type(form, R.id.edit_mobile_number, "05-12ab") } to R.id.til_mobile_number,
            { AppDriver.type(form, R.id.edit_mobile_number, "+971501234567") } to R.id.til_confirm_email,
            { AppDriver.type(form, R.id.edit_confirm_email, "rules.form@example.com") } to R.id.til_password,
            { AppDriver.type(form, R.id.edit_password, "12345") } to R.id.til_password,
            { AppDriver.type(form, R.id.edit_password, "123456") } to R.id.til_confirm_password,
            { AppDriver.type(form, R.id.edit_confirm_password, "654321") } to R.id.til_confirm_password,
            { AppDriver.type(form, R.id.edit_confirm_password, "123456") } to R.id.til_nationality)
        // The steps run in order and each builds on the ones before, so the order of the list is
        // part of the test.
        steps.forEach { (change, field) ->
            change()
            assertEquals(form.resources.getResourceEntryName(field), failing()?.let { form.resources.getResourceEntryName(it) })
        }
    }

    @Test
    fun mappersShapeTheProgrammeAndEntityLists() {
        // The entity filter: "All" leads, and the last chosen entity is ticked; no entities, no "All".
        val entities = Gson().fromJson("""{"data":[{"id":1,"name":"Olive"},{"id":8,"name":"Kids"}]}""", EntityResponse::class.java)
        // 8 is the entity to tick; Kids has id 8, so only it is checked, while All and Olive are
        // not.
        val choices = GetEntitiesByProgramMapper(8).apply(entities)
        assertEquals(listOf("All", "Olive", "Kids"), choices.map { it.value })
        assertEquals(listOf(false, false, true), choices.map { it.isChecked })
        assertEquals(0, GetEntitiesByProgramMapper(0).apply(EntityResponse(listOf(), null)).size)
        // A programme's vouchers are listed once per unit of quantity (none given counts as one).
        val program = Gson().fromJson("""{"data":{"id":1,"vouchers":[{"id":1,"name":"A","quantity":2},{"id":2,"name":"B","quantity":0},
            {"id":3,"name":"C"}]}}""", ProgramDetailResponse::class.java)
        // Quantity 2 gives two copies of A, quantity 0 gives no B, and a missing quantity gives
        // one C.
        assertEquals(listOf("A", "A", "C"), SingleProgramMapper.apply(program).vouchers!!.map { it.name })
    }

    @Test
    fun venueDistancesReadInEveryLocale() {
        val locale = Locale.getDefault()
        try {
            // Germany writes decimals with a comma, so the expected dot shows toKm ignores the
            // default locale. It keeps at most two decimals without grouping: 3.456 becomes 3.46
            // and 1234.5 stays 1234.5.
            Locale.setDefault(Locale.GERMANY)
            assertEquals("3.46 km", 3.456.toKm())
            Locale.setDefault(Locale.US)
            assertEquals("1234.5 km", 1234.5.toKm())
        } finally {
            Locale.setDefault(locale)
        }
        // Standing at the venue itself is no distance at all.
        assertEquals(0.0, PhoneUtils.locationDistance(25.22, 55.28, 25.22, 55.28, 'K'), 0.0)
    }

    @Test
    fun inboxShowsTodaysTimeOrTheDate() {
        // now is written in the pattern the model parses, so this notification is dated the
        // current second.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
        val today = NotificationDetail(1, 1, 1, "t", "m", now).apply { calculateDuration() }
        // A notification from today shows its time in 12-hour form with AM or PM.
        assertEquals(SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(Date()), today.duration)
        // An older timestamp shows only a two-digit day and a short month name.
        assertEquals("20 Jun", NotificationDetail(2, 1, 2, "t", "m", "2025-06-20 10:00:00").apply { calculateDuration() }.duration)
    }
}
