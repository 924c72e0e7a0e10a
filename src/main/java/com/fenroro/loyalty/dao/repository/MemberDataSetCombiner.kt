/*
 * Builds one MemberDataSet from the app config, the member profile and the member's programs, then
 * writes the app logo and the profile's full name onto each program.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberProgramInfo
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse
import com.fenroro.loyalty.ui.member.MemberDataSet

import io.reactivex.functions.Function3

internal object MemberDataSetCombiner : Function3<AppConfig, MemberProfileResponse, List<MemberProgramInfo>, MemberDataSet> {
    override fun apply(appConfig: AppConfig, profileResponse: MemberProfileResponse, programs: List<MemberProgramInfo>): MemberDataSet {
        val dataSet = MemberDataSet(appConfig, profileResponse, programs)
        val memberName = dataSet.memberProfileResponse?.data?.fullName
        // When the profile, its data or the full name is null or empty, the programs get neither
        // logo nor name, so both fields are set together or not at all.
        if (!memberName.isNullOrEmpty()) {
            dataSet.memberPrograms?.forEach {
                it.appLogo = appConfig.logo
                it.memberName = memberName
            }
        }
        return dataSet
    }


}
