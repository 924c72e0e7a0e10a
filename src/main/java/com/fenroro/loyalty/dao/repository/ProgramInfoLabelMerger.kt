package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.program.ProgramInfo

import io.reactivex.functions.BiFunction

//Add the nonMember labels data into program
object ProgramInfoLabelMerger : BiFunction<ProgramInfo, AppConfig, ProgramInfo> {
    /**
     * Writes the three non-member labels from the config into the program, replacing any it held.
     * Returns the same program object.
     */
    override fun apply(t1: ProgramInfo, t2: AppConfig): ProgramInfo {
        t1.nonMemberVoucherLabel = t2.nonMemberVoucherLabel
        t1.nonMemberPointLabel = t2.nonMemberPointLabel
        t1.nonMemberEntitlementLabel = t2.nonMemberEntitlementLabel
        return t1
    }
}
