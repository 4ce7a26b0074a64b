/*
 * Membership gate that runs the wrapped action only when the response reports a VIP. Otherwise it
 * sends the user either to membership sign-up or to login, depending on the stored user status.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment

class PlaylistDescVipGate(private val fragment: DialogPlaylistDescFragment, private val action: () -> Unit) :
    (GetVipExpiredTimeStampResponse) -> Unit {
    override fun invoke(response: GetVipExpiredTimeStampResponse) {
        if (response.hasVip().not()) {
            val userStatus = UserConstants.userData?.userStatus
            // Status 2 opens the sign-up dialog in the fragment's child manager; that dialog's
            // callback then opens the membership center, also with 2.
            if (userStatus == 2) {
                FragmentExt.showDialogFragment(
                    DialogSignUpForMembershipFragment.newInstance(2) {
                        FragmentExt.showDialogFragment(
                            DialogMembershipCenterFragment.newInstance(2),
                            fragment.childFragmentManager,
                            "DialogMembershipCenterFragment"
                        )
                    }, fragment.childFragmentManager, "DialogSignUpForMembershipFragment"
                )
            } else {
                // Any other status, including missing user data where userStatus is null, routes
                // to the login page.
                Navigations.navigate("/login/main")
            }
        } else {
            action()
        }
    }
}
