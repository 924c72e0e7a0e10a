/*
 * Opens the settings, support and about screens from the drawer of a signed-in member and checks
 * what each screen keeps, refuses, sends or opens. Each test signs in, clicks a drawer item on the
 * home activity, then takes the activity that click started from AppDriver.next, so the click must
 * come before next. newInstall runs before and after every test, so a switch change or sign-in
 * from one test does not reach the next.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.textfield.TextInputLayout
import com.fenroro.loyalty.ui.AboutActivity
import com.fenroro.loyalty.ui.setting.SettingActivity
import com.fenroro.loyalty.ui.support.SupportActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Settings, support and about (jobs 41–43), reached from the drawer of a signed-in member. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OtherJobsTest {
    private val kit = TestKit

    @Before @After
    fun newInstall() = AppDriver.newInstall()

    @Test
    fun settingsKeepTheNotificationSwitch() {
        val home: Activity = AppDriver.signIn()
        AppDriver.click(home, R.id.nav_item_settings)
        // The non-null assertion fails the test here if the drawer click started no activity.
        val settings: Activity = AppDriver.next()!!
        assertTrue(settings is SettingActivity)
        assertTrue(settings.findViewById<android.view.View>(R.id.layout_logout).isShown)
        val switch = settings.findViewById<SwitchCompat>(R.id.switch_notification)
        // The switch is expected to start checked on a new install, the same default
        // RulesAccountTest asserts for the preferences.
        assertTrue(switch.isChecked)
        switch.isPressed = true  // a tap, as the screen's listener tells taps from its own changes
        switch.performClick()
        // The screen is finished and opened again, so it must read the switch from stored state;
        // an unchecked switch then shows the tap was saved.
        settings.finish()
        AppDriver.click(home, R.id.nav_item_settings)
        val again: Activity = AppDriver.next()!!
        assertFalse(again.findViewById<SwitchCompat>(R.id.switch_notification).isChecked)
    }

    @Test
    fun supportRefusesAnEmptyMessageAndSendsFeedback() {
        val home: Activity = AppDriver.signIn()
        AppDriver.click(home, R.id.nav_item_feedback)
        val support: Activity = AppDriver.next()!!
        assertTrue(support is SupportActivity)
        AppDriver.click(support, R.id.btn_send)
        assertEquals(support.getString(R.string.err_msg_field_required), support.findViewById<TextInputLayout>(R.id.til_message).error)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        support.findViewById<android.view.View>(R.id.rb_suggestion).performClick()
        AppDriver.type(support, R.id.edit_message, "Please add more venues in Sharjah")
        AppDriver.click(support, R.id.btn_send)
        assertEquals(support.getString(R.string.support_success_response), kit.alert())
        kit.press()
        assertTrue(support.isFinishing)
        // The last entry of the data array is taken as the message just sent, so the check relies
        // on each send being added at the end.
        val kept = kit.api("_dev/support").getJSONArray("data").let { it.getJSONObject(it.length() - 1) }
        assertEquals("Suggestion Please add more venues in Sharjah", kept.getString("type") + " " + kept.getString("message"))
    }

    @Test
    fun aboutShowsVersionAndOpensTheSite() {
        val home: Activity = AppDriver.signIn()
        AppDriver.click(home, R.id.nav_item_about)
        val about: Activity = AppDriver.next()!!
        assertTrue(about is AboutActivity)
        assertEquals("Version 1.0.1", kit.text(about, R.id.text_version))
        val link = about.findViewById<TextView>(R.id.text_link)
        (link.text as Spanned).getSpans(0, link.length(), ClickableSpan::class.java).single().onClick(link)
        assertEquals("https://rewards.example/", kit.started().last().dataString)
    }
}
