package com.fenroro.loyalty.ui.member

import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.UserHeaderLayout
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.extension.convertToDecimalFormat

/**
 * Binds the member benefits (vouchers, points, entitlements) into the header layout
 * and shows the header only when at least one of them is visible.
 *
 * @param fragment [UserFragment]
 * @param metadata [Metadata]
 * @param homeLayoutHeader [View]
 *
 * **/
internal class MemberBenefitsRunnable(
    val fragment: UserFragment,
    private val metadata: Metadata,
    private val homeLayoutHeader: View,
) : Runnable {

    /****
     *
     * Runnable interface ရဲ့ main method ဖြစ်တဲ့ run() ကို override ထုတ်ပြီး အလုပ် စပြလုပ်မယ့် အပိုင်းပါ
     *
     * run() method ထဲမှာ Layout container ထဲက component တွေကို ပြသပေးမယ့် အပိုင်း ဖြစ်ပါတယ်
     *
     ***/
    override fun run() {
        // If an id is missing from the header layout, the lookup returns null and the assignments
        // below throw.
        val layoutVoucher = homeLayoutHeader.findViewById<UserHeaderLayout>(R.id.item_vouchers)
        val layoutPoint = homeLayoutHeader.findViewById<UserHeaderLayout>(R.id.item_points)
        val layoutEntitlement =
            homeLayoutHeader.findViewById<UserHeaderLayout>(R.id.item_entitlements)

        val grpVoucher = homeLayoutHeader.findViewById<Group>(R.id.group_vouchers)
        val grpPoint = homeLayoutHeader.findViewById<Group>(R.id.group_points)
        val grpEntitlement = homeLayoutHeader.findViewById<Group>(R.id.group_entitlement)
        // Each run starts with the groups hidden, so a balance that fell to zero is not left on
        // screen.
        grpVoucher.isVisible = false
        grpPoint.isVisible = false
        grpEntitlement.isVisible = false

        // toInt() drops the fraction, so 12.7 shows as 12 and 0.4 counts as zero. A null, zero or
        // negative balance leaves the group hidden.
        metadata.voucherBalance?.toInt()?.takeIf { it > 0 }?.let { voucherBalance ->
            layoutVoucher.text = String.format(
                "%s %s",
                metadata.currency,
                voucherBalance.toDouble().convertToDecimalFormat(0)
            )
            // A label from the metadata takes precedence over the bundled default string.
            layoutVoucher.hint = metadata.voucherLabel
                ?: fragment.getString(R.string.vouchers)

            // This must be set before the header check at the end, which reads each group's
            // visibility.
            grpVoucher.isVisible = true

            layoutVoucher.setOnClickListener(
                VoucherBenefitClickListener(
                    voucherBalance = voucherBalance,
                    metaData = metadata,
                    layoutVoucher = layoutVoucher,
                    grpVoucher = grpVoucher,
                    runnable = this
                )
            )
        }

        metadata.pointsBalance?.toInt()?.takeIf { it > 0 }?.let { pointBalance ->
            layoutPoint.text = String.format(
                "%s %s",
                metadata.currency,
                pointBalance.toDouble().convertToDecimalFormat(0)
            )
            layoutPoint.hint = metadata.pointsLabel
                ?: fragment.getString(R.string.points)

            grpPoint.isVisible = true

            layoutPoint.setOnClickListener(
                PointsBenefitClickListener(
                    pointsBalance = pointBalance,
                    metaData = metadata,
                    layoutPoint = layoutPoint,
                    grpPoint = grpPoint,
                    runnable = this
                )
            )
        }

        // The count is used as it is, with no conversion, and "%d" only accepts an integer value.
        metadata.entitlementsCount?.takeIf { it > 0 }?.let { entitlementBalance ->
            layoutEntitlement.text =
                String.format("%d", entitlementBalance)
            layoutEntitlement.hint =
                metadata.entitlementLabel ?: fragment.getString(R.string.entitlements)

            grpEntitlement.isVisible = true

            layoutEntitlement.setOnClickListener(
                EntitlementBenefitClickListener(
                    entitlementCount = entitlementBalance,
                    layoutEntitlement = layoutEntitlement,
                    grpEntitlement = grpEntitlement,
                    runnable = this
                )
            )
        }

        //show header layout
        val headerIsVisible: Boolean =
            grpPoint.isVisible || grpVoucher.isVisible || grpEntitlement.isVisible
        homeLayoutHeader.isVisible = headerIsVisible
    }
}
