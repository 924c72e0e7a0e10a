/*
 * Feeds hand-written JSON through the member mappers, runnables and view holders, and checks the
 * data and wording they produce. It covers the split of vouchers into available and used, the
 * combined member data set, the balance header, the voucher and point rows, and the voucher detail
 * screen's refusals. Gson parses the strings into the app's response models, so the JSON field
 * names must match those models' serialized names. Views are inflated in a lazily built
 * AppCompatActivity so the app's themed layouts resolve. The last test instead starts the real
 * detail activity through AppDriver and signs in part-way.
 */
package com.fenroro.loyalty

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenroro.loyalty.custom.UserHeaderLayout
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberProgramInfo
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.member.MemberVoucherResponse
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse
import com.fenroro.loyalty.dao.repository.MemberDataSetCombiner
import com.fenroro.loyalty.dao.repository.MemberPointsMapper
import com.fenroro.loyalty.dao.repository.MemberVoucherDataSetMapper
import com.fenroro.loyalty.ui.benefit.MemberPointAdapter
import com.fenroro.loyalty.ui.benefit.MemberVoucherAdapter
import com.fenroro.loyalty.ui.member.MemberBenefitsRunnable
import com.fenroro.loyalty.ui.member.UserFragment
import com.fenroro.loyalty.ui.voucher.detail.VoucherDetailActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Rules under the benefit and member jobs: the voucher split, the member data set, balances and row wording. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesBenefitMemberTest {
    /** The app's singletons outlive a test: each test starts signed out, as on a new install. */
    @Before @After
    fun newInstall() = AppDriver.newInstall()

    /**
     * reified T lets the helper hand the class to Gson without a parameter; for arrays the caller
     * names Array<...> and converts the result to a list.
     */
    private inline fun <reified T> json(text: String): T = Gson().fromJson(text, T::class.java)

    /** A themed screen to inflate the app's layouts in. */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Test
    fun memberVouchersSplitByIsUsedWithCdnImagesAndShortDates() {
        val response = json<MemberVoucherResponse>("""{"metadata":{"cdn":"http://cdn/"},"data":{
            "value_vouchers":[{"id":1,"is_used":false,"image":"v/1.png","expiry_date":"2030-12-31 23:59:59"},
              {"id":2,"is_used":true,"image":"http://elsewhere/2.png"},{"id":3}],
            "points_vouchers":[{"id":4,"image":"p/4.png","expiry_date":"2031-01-05 00:00:00"}]}}""")
        // In the expected mapping, a relative image path is joined to metadata.cdn and an absolute
        // URL is kept as given. The expiry text in yyyy-MM-dd HH:mm:ss form becomes dd MMM yyyy.
        val set = MemberVoucherDataSetMapper.apply(response)
        // A voucher whose is_used is missing is in neither list.
        assertEquals(listOf(1) to listOf(2), set.availableVouchers!!.map { it.id } to set.usedVouchers!!.map { it.id })
        assertEquals("http://cdn/v/1.png" to "31 Dec 2030", set.availableVouchers!![0].let { it.image to it.expiryDate })
        assertEquals("http://elsewhere/2.png", set.usedVouchers!![0].image)
        // Points vouchers go through a separate mapper with the same image and date rules; with no
        // points_vouchers in data it returns an empty list, not null.
        assertEquals("http://cdn/p/4.png" to "05 Jan 2031", MemberPointsMapper.apply(response)[0].let { it.image to it.expiryDate })
        assertEquals(emptyList<MemberVoucher>(), MemberPointsMapper.apply(json("""{"data":{}}""")))
    }

    @Test
    fun memberDataSetStampsLogoAndNameOnlyForANamedMember() {
        val config = json<AppConfig>("""{"logo":"config/logo.png"}""")
        // A function rather than a list, so each combine call gets new programme objects and the
        // second call starts from unstamped ones.
        val programmes = { json<Array<MemberProgramInfo>>("""[{"id":1},{"id":2}]""").toList() }
        val named = MemberDataSetCombiner.apply(config, json<MemberProfileResponse>("""{"data":{"first_name":"Sara","last_name":"Haddad"}}"""), programmes())
        // Each programme gets the config logo and the first and last names joined by one space.
        assertEquals(listOf("config/logo.png" to "Sara Haddad", "config/logo.png" to "Sara Haddad"), named.memberPrograms!!.map { it.appLogo to it.memberName })
        val nameless = MemberDataSetCombiner.apply(config, json<MemberProfileResponse>("""{"data":{}}"""), programmes())
        // Without a name, neither field is stamped, so the logo is also left null.
        assertEquals(listOf(null to null, null to null), nameless.memberPrograms!!.map { it.appLogo to it.memberName })
    }

    @Test
    fun balanceTilesShowOnlyPositiveBalancesAndHideAnEmptyHeader() {
        // Each call inflates a new fragment_user layout and runs the runnable on its header
        // synchronously, with a new UserFragment that is never attached.
        fun header(meta: String) = LayoutInflater.from(activity).inflate(R.layout.fragment_user, null).findViewById<View>(R.id.user_layout_header).also {
            MemberBenefitsRunnable(UserFragment(), json<Metadata>(meta), it).run()
        }
        // The raw string starts and ends with the quote of a JSON key or value, so labels is a
        // bare member list that each call wraps in braces together with its balances.
        val labels = """"currency":"AED","voucher_label":"Vouchers","points_label":"Points","entitlement_label":"Perks""""
        val some = header("""{$labels,"voucher_balance":"1250","points_balance":"0","entitlements_count":2}""")
        assertTrue(some.visibility == View.VISIBLE)
        // The label goes to the hint, and the text joins the currency and balance with thousands
        // grouping, so 1250 shows as 1,250.
        assertEquals("Vouchers AED 1,250", some.findViewById<UserHeaderLayout>(R.id.item_vouchers).let { it.hint + " " + it.text })
        assertEquals("Perks 2", some.findViewById<UserHeaderLayout>(R.id.item_entitlements).let { it.hint + " " + it.text })
        // A points balance of "0" hides only its own group; the voucher and perk groups stay
        // shown.
        assertEquals(View.GONE, some.findViewById<View>(R.id.group_points).visibility)
        assertEquals(View.GONE, header("""{$labels,"voucher_balance":"0","entitlements_count":0}""").visibility)
        // Run again after a refresh where the balances fell to zero: the header and its groups hide.
        MemberBenefitsRunnable(UserFragment(), json<Metadata>("""{$labels,"voucher_balance":"0","entitlements_count":0}"""), some).run()
        // Running on the header that was already shown checks that the runnable also hides views
        // it finds visible, not only views still at their layout defaults.
        assertEquals(listOf(View.GONE, View.GONE), listOf(some.visibility, some.findViewById<View>(R.id.group_vouchers).visibility))
    }

    @Test
    fun voucherAndPointRowsWordTheirValue() {
        val parent = android.widget.FrameLayout(activity)
        val inflater = LayoutInflater.from(activity)
        fun voucher(type: Int, partial: Boolean) = inflater.inflate(R.layout.member_voucher_item_view, parent, false).also {
            // The click listener does nothing, because binding alone sets the texts checked here.
            MemberVoucherAdapter.MemberVoucherVH(it, type, 0, object : com.fenroro.loyalty.helper.recyclerview.OnViewClickListener {
                override fun onViewClick(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, view: View, position: Int) {}
            }).onBindViewHolder(json("""{"currency":"AED","balance":"20","partial_redemption":$partial}"""), 0)
        }
        // Hidden views map to null, so a null in an assertion means the view is not visible,
        // whatever text it still holds.
        val text = { v: View, id: Int -> v.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null } }
        assertEquals("Balance AED 20", text(voucher(R.id.item_available, true), R.id.text_balance))
        assertEquals("Worth of AED 20", text(voucher(R.id.item_available, false), R.id.text_balance))
        // A used voucher shows its badge instead of its value and date.
        val used = voucher(R.id.item_used, true)
        assertEquals(listOf(null, null), listOf(text(used, R.id.text_balance), text(used, R.id.text_date)))
        assertEquals(View.VISIBLE, used.findViewById<View>(R.id.text_is_used).visibility)
        // A point row without currency or balance reads " 0".
        val point = inflater.inflate(R.layout.member_point_item_view, parent, false)
        // The listener is null, so binding an empty object is expected to work without one.
        MemberPointAdapter.MemberPointVH(point, null).onBindViewHolder(json("{}"), 0)
        assertEquals(" 0", text(point, R.id.text_cost))
    }

    @Test
    fun detailScreensRefuseWhatTheyCannotNameAndShowTheStandInsError() {
        val bad = Intent(RuntimeEnvironment.getApplication(), VoucherDetailActivity::class.java)
            .putExtra("member_voucher_id", 1).putExtra("is_related_to_member", 2).putExtra("voucher_type", "Value")
        // is_related_to_member 2 is expected to make the screen finish during start and show a
        // toast; the next start with voucher_type removed must also finish.
        assertTrue(AppDriver.start<Activity>(bad).isFinishing)
        assertEquals("Voucher Detail not found", ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.start<Activity>(Intent(bad).apply { putExtra("is_related_to_member", 1); removeExtra("voucher_type") }).isFinishing)
        // Another member's voucher: the stand-in refuses it and the screen closes with its message.
        AppDriver.signIn<Activity>()
        val foreign: Activity = AppDriver.start(Intent(bad).putExtra("member_voucher_id", 9999).putExtra("is_related_to_member", 1))
        // The test waits through settleUntil rather than checking at once, because the closing
        // follows the lookup of voucher 9999 for the signed-in member.
        assertTrue(AppDriver.settleUntil { foreign.isFinishing })
        assertEquals("Voucher not found", ShadowToast.getTextOfLatestToast())
    }
}
