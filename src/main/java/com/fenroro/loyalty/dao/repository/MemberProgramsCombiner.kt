/*
 * Writes the app logo and member name onto every member program in the data, changing and
 * returning that same data object; the separate programs list is not touched.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberProgramResponse

import io.reactivex.functions.Function3

internal object MemberProgramsCombiner : Function3<AppConfig, MemberProgramResponse.Data, String, MemberProgramResponse.Data> {

    override fun apply(
        appConfig: AppConfig, data: MemberProgramResponse.Data, memberName: String
    ): MemberProgramResponse.Data {
        data.memberPrograms?.forEach {
            it.appLogo = appConfig.logo
            it.memberName = memberName
        }
        return data
    }

}
