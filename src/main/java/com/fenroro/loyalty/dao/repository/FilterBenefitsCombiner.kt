package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.program.ProgramBenefitResponse

import io.reactivex.functions.BiFunction

object FilterBenefitsCombiner : BiFunction<ProgramBenefitResponse.Data, AppConfig, ProgramBenefitResponse.Data> {

    override fun apply(benefits: ProgramBenefitResponse.Data, appConfig: AppConfig): ProgramBenefitResponse.Data {
        // Copies the three non-member labels from the config onto benefits and returns that same
        // instance, not a copy.
        benefits.nonMemberVoucherLabel = appConfig.nonMemberVoucherLabel
        benefits.nonMemberPointLabel = appConfig.nonMemberPointLabel
        benefits.nonMemberEntitlementLabel = appConfig.nonMemberEntitlementLabel
        return benefits
    }

}
