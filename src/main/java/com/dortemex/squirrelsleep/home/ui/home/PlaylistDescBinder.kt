/*
 * Fills the playlist detail dialog from one PlaylistDescModel: a blurred cover behind the page, a
 * rounded cover thumbnail, title, description, counts, total duration, favorite state and the
 * track list. Click handlers for play-all, favorite and each row are built here from the same
 * model and fragment. For both the playlist and each track, a non-null local collection value
 * takes precedence over the model's collectionFlag.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.PlayListDescAdapter
import com.dortemex.squirrelsleep.home.adapter.PlaylistDescItem
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.model.checkLocalCollectionChanged
import jp.wasabeef.glide.transformations.BlurTransformation

internal class PlaylistDescBinder(
    private val binding: DialogFragmentPlaylistDescBinding,
    private val fragment: DialogPlaylistDescFragment
) : (PlaylistDescModel) -> Unit {

    override fun invoke(playlistDesc: PlaylistDescModel) {
        // The ERROR sentinel leaves every view as it was, so a failed load does not wipe an
        // earlier successful bind.
        if (playlistDesc == PlaylistDescModel.ERROR) {
            return
        }
        // Blur radius 25 with sampling 2, cached on disk in all forms; the result goes to a custom
        // target rather than straight into an ImageView.
        binding.root.loadViewImage(playlistDesc.groupCoverUrl)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 2)))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(PlaylistDescImageTarget(binding))

        // The same URL is loaded a second time for the thumbnail, with corners rounded to 10 dp
        // converted to pixels.
        binding.root.loadViewImage(playlistDesc.groupCoverUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(10.dp)))
            .into(binding.ivTitle)

        binding.tvTitle.text = playlistDesc.groupName
        binding.tvPlaylistDesc.text = playlistDesc.groupDesc
        binding.ivPlayAll.setDelayClickListener(
            clickAction = PlaylistDescPlayAllAction(fragment, playlistDesc)
        )
        // Counts above 10000 are shown in units of 10000 with W+, and counts above 1000 in units
        // of 1000 with K+; exactly 10000 is not above 10000, so it takes the K branch and shows
        // 10K+.
        binding.tvPlayCount.text = String.format(
            fragment.getString(R.string.music_count_concat_play_count),
            playlistDesc.audioCount.toString(),
            if (playlistDesc.playCount > 10000) {
                "${playlistDesc.playCount / 10000}W+"
            } else if (playlistDesc.playCount > 1000) {
                "${playlistDesc.playCount / 1000}K+"
            } else {
                playlistDesc.playCount.toString()
            }
        )
        binding.tvAllCountTime.text = String.format(
            fragment.getString(R.string.music_count_time),
            playlistDesc.audioCount.toString(),
            if (playlistDesc.getAllAudioConfig().isEmpty()) {
                "0秒"
            } else {
                // reduce throws on an empty list, which is why the isEmpty check above answers 0秒
                // first.
                val totalSeconds = playlistDesc.getAllAudioConfig()
                    .map { it.duration }
                    .reduce { acc, duration -> acc + duration }
                // Example: 3725 seconds gives 1小时2分钟 with the 5 seconds dropped, 3600 gives just
                // 1小时 because zero minutes are skipped, and 125 gives 2分钟5秒.
                StringBuffer().apply {
                    val hours = totalSeconds / 3600
                    if (hours > 0) {
                        append(hours)
                        append("小时")
                    }
                    val minutes = totalSeconds / 60 % 60
                    if (minutes > 0) {
                        append(minutes)
                        append("分钟")
                    }
                    // seconds are only shown for totals below one hour
                    if (totalSeconds < 3600) {
                        append(totalSeconds % 60)
                        append("秒")
                    }
                }.toString()
            }
        )

        // Only a collectionFlag of 1 counts as collected, and it is used just when
        // checkLocalCollectionChanged returns null.
        binding.ivFavorite.isSelected = checkLocalCollectionChanged(
            playlistDesc.groupId
        ) ?: (playlistDesc.collectionFlag == 1)

        binding.vFavorite.setDelayClickListener(
            clickAction = FavoriteClickAction(
                binding = binding,
                fragment = fragment,
                playlistDesc = playlistDesc
            )
        )

        (binding.rv.adapter as? PlayListDescAdapter)?.let { adapter ->
            adapter.setItems(
                playlistDesc.getAllAudioConfig().map {
                    // Each row gets its own listener objects sharing the fragment, adapter and
                    // binding, and its favorite state is resolved the same way as the playlist's.
                    PlaylistDescItem(
                        audioConfig = it,
                        isFavorite = checkLocalCollectionChanged(it.audioId)
                            ?: (it.collectionFlag == 1),
                        onFavoriteClickListener = LikeToggleListener(fragment, adapter, binding),
                        onRootClickListener = AudioItemClickListener(fragment, binding, playlistDesc)
                    ).apply {
                        // A row is highlighted only when a current sound exists and its audioId
                        // matches; a null current sound gives null, which == true turns into
                        // false.
                        isSelected = fragment.musicPlayViewModel.currentSound.value?.let { current ->
                            it.audioId == current.audioId
                        } == true
                    }
                }
            )
        }
    }
}
