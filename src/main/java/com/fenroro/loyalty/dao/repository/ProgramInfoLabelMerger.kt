/*
 * Copies the voucher, point and entitlement labels for non-members from the app config onto the
 * program, then returns that same program object, so the input itself is changed.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.program.ProgramInfo

import io.reactivex.functions.BiFunction

//Add the nonMember labels data into program
object ProgramInfoLabelMerger : BiFunction<ProgramInfo, AppConfig, ProgramInfo> {
    override fun apply(program: ProgramInfo, appConfig: AppConfig): ProgramInfo {
        program.nonMemberVoucherLabel = appConfig.nonMemberVoucherLabel
        program.nonMemberPointLabel = appConfig.nonMemberPointLabel
        program.nonMemberEntitlementLabel = appConfig.nonMemberEntitlementLabel
        return program
    }
}
