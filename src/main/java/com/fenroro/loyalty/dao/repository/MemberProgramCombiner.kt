/*
 * Writes the app logo from AppConfig and the given member name onto one program detail and returns
 * that same object, as a three-source RxJava combiner.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberProgramDetail

import io.reactivex.functions.Function3

internal object MemberProgramCombiner : Function3<AppConfig, MemberProgramDetail, String, MemberProgramDetail> {
    override fun apply(appConfig: AppConfig, memberProgramDetail: MemberProgramDetail, memberName: String): MemberProgramDetail {
        memberProgramDetail.appLogo = appConfig.logo
        memberProgramDetail.memberName = memberName
        return memberProgramDetail
    }

}
