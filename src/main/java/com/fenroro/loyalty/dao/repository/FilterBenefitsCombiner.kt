package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.program.ProgramBenefitResponse

import io.reactivex.functions.BiFunction

object FilterBenefitsCombiner : BiFunction<ProgramBenefitResponse.Data, AppConfig, ProgramBenefitResponse.Data> {

    override fun apply(t1: ProgramBenefitResponse.Data, t2: AppConfig): ProgramBenefitResponse.Data {
        // Copies the three non-member labels from the config onto t1 and returns that same
        // instance, not a copy.
        t1.nonMemberVoucherLabel = t2.nonMemberVoucherLabel
        t1.nonMemberPointLabel = t2.nonMemberPointLabel
        t1.nonMemberEntitlementLabel = t2.nonMemberEntitlementLabel
        return t1
    }

}
