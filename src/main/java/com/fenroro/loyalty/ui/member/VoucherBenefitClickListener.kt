/*
 * Handles a click by switching the home screen's bottom menu to the Benefits destination, passing
 * a Bundle whose tab position is 1, reached through the fragment that the given runnable holds.
 */
package com.fenroro.loyalty.ui.member

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.Group
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.UserHeaderLayout
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.ui.benefit.BenefitFragment

/**
 * Opens the Benefits tab on its vouchers page (tab 1).
 */
internal class VoucherBenefitClickListener(
    private val voucherBalance: Int,
    private val metaData: Metadata,
    private val layoutVoucher: UserHeaderLayout,
    private val grpVoucher: Group,
    private val runnable: MemberBenefitsRunnable
) : View.OnClickListener {
    override fun onClick(v: View) {
        // When the fragment has no home callback set, the click does nothing.
        runnable.fragment.iHomeCallback?.navigateBottomMenu(R.id.navigation_benefits,
            Bundle().apply { putInt(BenefitFragment.TAB_POSITION, 1) })
    }
}
