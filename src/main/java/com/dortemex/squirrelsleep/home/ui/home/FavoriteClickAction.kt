/*
 * Toggles whether the shown playlist is in the user's collection, based on the selected state of
 * the favorite icon. When the icon is not selected, a user whose userStatus is 2 adds the playlist
 * at once while below the collection limit, or through PlaylistDescVipGate when at or over it. The
 * add step is held in a lambda so the gate can run it later. When the icon is selected, it clears
 * the icon, cancels by groupId, shows a toast and logs a dislike event. Both paths track the click
 * with the binding's class name as the page name.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.model.getLocalCollectionCount

/**
 *  @Description  : Top-level click action classes
 */
class FavoriteClickAction(
    private val binding: DialogFragmentPlaylistDescBinding,
    private val fragment: DialogPlaylistDescFragment,
    private val playlistDesc: PlaylistDescModel
) : () -> Unit {
    override fun invoke() {
        if (!binding.ivFavorite.isSelected) {
            // Sets the icon to selected before calling the view model, then shows a toast and
            // tracks "collection_like". It runs either directly or from the VIP gate's callback.
            val action = {
                binding.ivFavorite.isSelected = true
                fragment.collectionViewModel.deleteGroups(mutableListOf(playlistDesc))
                FragmentExt.showToastMessage(fragment, "歌单收藏成功")
                VolcanoLoggerTracker.getInstance().trackEvent(
                    "page_event", hashMapOf(
                        "page_name" to binding.javaClass.simpleName,
                        "action" to "click",
                        "btn_name" to "collection_like"
                    )
                )
            }
            // A null userData or any userStatus other than 2 goes to login and adds nothing.
            if (UserConstants.userData?.userStatus != 2) {
                Navigations.navigate("/login/main")
            } else {
                // Server-side count for collectionType 3; it is 0 when counts have not loaded or
                // have no such entry.
                val collectionCount =
                    fragment.collectionViewModel.counts.value?.firstOrNull { it.collectionType == 3 }?.collectionCount
                        ?: 0
                // Adds the local count from the pair whose first value converts to 1. For example,
                // a server count of 18 plus a local count of 2 gives 20, which reaches the default
                // limit.
                val currentCount = collectionCount + (getLocalCollectionCount()
                    ?.find { it.first.toInt() == 1 }?.second?.toInt() ?: 0)
                // Falls back to a limit of 20 when counts are missing.
                val limit =
                    fragment.collectionViewModel.counts.value?.firstOrNull { it.collectionType == 3 }?.limit ?: 20
                // At the collection limit, adding goes through the VIP check
                if (currentCount >= limit) {
                    fragment.homeViewModel.launch {
                        fragment.homeViewModel.getVipExpiredTimeStamp(onResult = PlaylistDescVipGate(fragment, action))
                    }
                } else {
                    action()
                }
            }
        } else {
            // Removing needs no login or limit check, and the icon is cleared before cancelIds is
            // sent.
            binding.ivFavorite.isSelected = false
            fragment.collectionViewModel.cancelIds(listOf(playlistDesc.groupId))
            FragmentExt.showToastMessage(fragment, "已取消收藏")
            VolcanoLoggerTracker.getInstance().trackEvent(
                "page_event", hashMapOf(
                    "page_name" to binding.javaClass.simpleName,
                    "action" to "click",
                    "btn_name" to "collection_dislike"
                )
            )
        }
    }
}
