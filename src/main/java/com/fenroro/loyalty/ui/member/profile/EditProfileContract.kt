/*
 * Groups the edit-profile view callbacks: one delivers a loaded MemberDetail for display, the
 * other receives the profile update response.
 */
package com.fenroro.loyalty.ui.member.profile

import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.UpdateProfileResponse
import com.fenroro.loyalty.mvvm.IBaseView

interface EditProfileContract {

    interface View : IBaseView{
        fun onBindMemberDetails(detail: MemberDetail)
        fun onUpdateSuccess(response: UpdateProfileResponse)
    }

}
