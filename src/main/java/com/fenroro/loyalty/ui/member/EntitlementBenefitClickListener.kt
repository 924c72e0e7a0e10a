/*
 * A click switches the bottom navigation through runnable.fragment.iHomeCallback and passes
 * BenefitFragment.TAB_POSITION in a Bundle. When the fragment has no callback the click does
 * nothing.
 */
package com.fenroro.loyalty.ui.member

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.Group
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.UserHeaderLayout
import com.fenroro.loyalty.ui.benefit.BenefitFragment

/**
 * Opens the Benefits tab on its entitlements page (tab 2).
 */
internal class EntitlementBenefitClickListener(
    private val entitlementCount: Int,
    private val layoutEntitlement: UserHeaderLayout,
    private val grpEntitlement: Group,
    private val runnable: MemberBenefitsRunnable
) : View.OnClickListener {
    override fun onClick(v: View) {
        runnable.fragment.iHomeCallback?.navigateBottomMenu(R.id.navigation_benefits,
            Bundle().apply { putInt(BenefitFragment.TAB_POSITION, 2) })
    }
}
