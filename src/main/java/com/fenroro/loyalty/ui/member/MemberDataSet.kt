/*
 * Groups the app configuration with the member's profile and program list, where the profile and
 * programs may be absent.
 */
package com.fenroro.loyalty.ui.member

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberProgramInfo
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse

data class MemberDataSet(
    var appConfig: AppConfig,
    var memberProfileResponse: MemberProfileResponse?,
    var memberPrograms: List<MemberProgramInfo>? = null)
