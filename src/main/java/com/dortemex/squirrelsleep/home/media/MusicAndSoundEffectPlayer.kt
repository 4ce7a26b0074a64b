/*
 * Plays audio through one or more ExoPlayer instances behind a single facade, in one of two modes
 * chosen by refreshMediaItems. In playlist mode one player holds the whole list and is edited in
 * place around the playing item. In direct mode each item gets its own player, all sounding at
 * once, with a per-item volume. Repeat, shuffle and listener settings are kept in fields so
 * createPlayer applies them to players made later, while the setters also push them to existing
 * players. Transport calls fan out through forEachPlayer, and the read-only properties look at the
 * last player in the list.
 */
package com.dortemex.squirrelsleep.home.media

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.home.media.data_source.AudioCacheConfig
import com.dortemex.squirrelsleep.home.media.data_source.MusicDataSourceFactory
import com.dortemex.squirrelsleep.home.media.data_source.createOkHttpDataSourceFactory
import com.dortemex.squirrelsleep.home.media.util.stripQuery
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource

class MusicAndSoundEffectPlayer {
    private var playerListener: Player.Listener? = null
    private var repeatMode = Player.REPEAT_MODE_ALL
    private var shuffleEnabled = false
    /**
     * After refreshMediaItems in playlist mode this holds exactly one player; in direct mode it
     * holds one player per active item.
     */
    private val players=mutableListOf<ExoPlayer>()
    private var directMode=false

    /**
     * Rebuilt in refreshMediaItems with 1 for playlist mode and 0 for direct mode; each player
     * keeps the factory it was built with.
     */
    private var dataSourceFactory= MusicDataSourceFactory.create(
        Utils.getApp(),
        AudioCacheConfig.createCacheDataSourceFactory(1, createOkHttpDataSourceFactory())
    )

    /**
     * Synchronized on this instance; it copies the current volume, repeat, shuffle and listener
     * fields so a new player matches the others.
     */
    @Synchronized
    private fun createPlayer()=ExoPlayer.Builder(Utils.getApp())
        .setMediaSourceFactory(ProgressiveMediaSource.Factory(dataSourceFactory,
            DefaultExtractorsFactory()
        ))
        .build().also {
            it.volume=1.0f
            it.repeatMode=repeatMode
            it.shuffleModeEnabled=shuffleEnabled
            playerListener?.let { listener->it.addListener(listener) }
        }
    /**
     * Null in direct mode because items are spread across players; the catch covers last()
     * throwing on an empty list.
     */
    val nextMediaItemIndex:Int?
        get() = try {
            if (!directMode) players.last().nextMediaItemIndex else null
        }catch (e:Throwable){
            null
        }
    /**
     * Returns -1 in direct mode or when there is no player, using the same fallback as
     * nextMediaItemIndex.
     */
    val currentMediaItemIndex:Int
        get() = try {
        if (!directMode) players.last().currentMediaItemIndex else -1
    }catch (e:Throwable){
        -1
    }
    /**
     * Reads only the last player, so in direct mode this is the position of the most recently
     * added track; 0 when there are none.
     */
    val currentPosition:Long
        get() = try {
        players.last().currentPosition
    }catch (e:Throwable){
        0
    }
    val duration:Long
        get() = try {
        players.last().duration
    }catch (e:Throwable){
        0
    }

    fun getPlayerListener() = playerListener

    fun getPlayers() = players

    fun getRepeatMode() = repeatMode

    fun isShuffleEnabled() = shuffleEnabled

    /**
     * True if any single player is playing.
     */
    fun isPlaying() = players.any { it.isPlaying }

    fun pause() = forEachPlayer { pause() }

    fun play() = forEachPlayer { play() }

    fun prepare() = forEachPlayer { prepare() }

    /**
     * The Int in each pair is a volume percent and is only read in direct mode, for example 50
     * becomes volume 0.5f; the mode flag is compared with the previous call's mode throughout.
     */
    fun refreshMediaItems(listItem: List<Pair<Int, MediaItem>>, directMode:Boolean) {
        // The new factory only affects players created after this point.
        if (directMode!=this.directMode) {
            dataSourceFactory = MusicDataSourceFactory.create(
                Utils.getApp(),
                AudioCacheConfig.createCacheDataSourceFactory(
                    if (!directMode) 1 else 0,
                    createOkHttpDataSourceFactory()
                )
            )
        }
        if (directMode) {
            // Items are matched by URI with the query stripped, so the same resource with
            // different query parameters counts as one item; a null URI becomes the string "null".
            val uriMediaList=listItem.map {
                it to stripQuery(it.second.localConfiguration?.uri.toString())
            }.toMutableList()
            val uris=uriMediaList.map {
                (_, uri) -> uri
            }
            // Players whose item is still listed keep playing and only get the new volume; each
            // match is removed from uriMediaList so only new items remain. With two players on the
            // same URI listed once, the first takes the listed volume and the second falls back to
            // 100, that is 1.0f.
            forEachPlayer {
                val currentUriString=stripQuery(currentMediaItem?.localConfiguration?.uri.toString())
                if (uris.contains(currentUriString)) {
                    val matchMedia = uriMediaList.find { (_, uri) -> uri==currentUriString }
                    var volume = 100f
                    matchMedia?.let {
                        uriMediaList.remove(it)
                        volume=it.first.first.toFloat()
                    }
                    this@forEachPlayer.volume = (volume/100)
                }
            }
            // Drops players whose URI is no longer listed, stopping and releasing them before
            // removal.
            players.removeAll {
                val uri= stripQuery(it.currentMediaItem?.localConfiguration?.uri.toString())
                val oldMediaExist = !uris.contains(uri)
                if (oldMediaExist){
                    it.stop()
                    it.release()
                }
                oldMediaExist
            }
            // Whatever is left is new, so each item gets its own player that starts at once at its
            // own volume.
            for (addingMedia in uriMediaList) {
                val player= createPlayer().apply {
                    setMediaItem(addingMedia.first.second)
                    prepare()
                    volume = addingMedia.first.first.toFloat() / 100
                    play()
                }
                players.add(player)
            }

        } else {
            // In-place editing is only attempted when already in playlist mode with existing
            // players; coming from direct mode always rebuilds.
            if (players.isNotEmpty() && !this.directMode) {
                if (players.size == 1) {
                    val player = players.last()
                    val currentMediaItem = player.currentMediaItem
                    val currentMediaItemIndex = player.currentMediaItemIndex
                    val player2ItemCount = player.mediaItemCount
                    // Without a current item there is nothing to keep, so the whole list replaces
                    // the queue.
                    if (currentMediaItem == null || currentMediaItemIndex == -1) {
                        // current item is not exist, set all items
                        player.setMediaItems(
                            listItem.map { (_, media) -> media }
                        )
                        player.prepare()
                        player.play()
                    } else {
                        // Keeps the playing item and rebuilds the queue around it. For example,
                        // with [A,B,C] playing B at index 1 and a new list [X,B,Y,Z], C is
                        // removed, then A, then X is inserted before B and Y,Z appended, giving
                        // [X,B,Y,Z] without interrupting B. If the playing URI is not in the new
                        // list, or any step throws, replace is false.
                        val replace = listItem.runCatching {
                            // on error would not continue run
                            val playingUri =
                                stripQuery(currentMediaItem.localConfiguration?.uri.toString())
                            val playingIndex = indexOfFirst { (_, media) ->
                                stripQuery(media.localConfiguration?.uri.toString()) == playingUri
                            }.takeIf { it != -1 } ?: throw RuntimeException()
                            // remove media after playing
                            if (player2ItemCount > currentMediaItemIndex + 1) {
                                player.removeMediaItems(
                                    currentMediaItemIndex + 1,
                                    player2ItemCount
                                )
                            }
                            // remove media before playing
                            player.removeMediaItems(0, currentMediaItemIndex)
                            // add before playing
                            player.addMediaItems(
                                0,
                                subList(
                                    0,
                                    playingIndex
                                ).map { (_ ,media) -> media }
                            )
                            // add after playing
                            player.addMediaItems(
                                subList(
                                    playingIndex + 1,
                                    size
                                ).map { (_ ,media) -> media }
                            )
                            // Logs the resulting queue URIs at error level.
                            for (i in 0 until player.mediaItemCount) {
                                LogUtils.e(
                                    stripQuery(
                                    player.getMediaItemAt(i).localConfiguration?.uri?.toString() ?: "")
                                )
                            }
                            true
                        }.getOrElse {
                            false
                        }
                        // Fallback: replace the whole queue and restart playback.
                        if (!replace) {
                            player.setMediaItems(listItem.map { (_, media) -> media })
                            player.prepare()
                            player.play()
                        }
                    }
                } else {
                    // More than one player in playlist mode: release them all and start a single
                    // fresh player with the whole list.
                    players.forEach {
                        it.stop()
                        it.release()
                    }
                    players.clear()
                    players += createPlayer().apply {
                        addMediaItems(listItem.map { (_, media) -> media })
                        prepare()
                        play()
                    }
                }
            } else {
                // No players yet, or switching from direct mode: release any per-item players and
                // start one player with the whole list.
                players.forEach {
                    it.stop()
                    it.release()
                }
                players.clear()
                players += createPlayer().apply {
                    addMediaItems(listItem.map { (_, media) -> media })
                    prepare()
                    play()
                }
            }
        }
        // Recorded last so every branch above compares against the previous mode.
        this.directMode = directMode
    }

    /**
     * Players are released and dropped, so a later refreshMediaItems starts from an empty list.
     */
    fun release() {
        forEachPlayer {
            release()
        }
        players.clear()
    }

    fun seekTo(pos:Long) = forEachPlayer { seekTo(pos) }

    fun seekToDefaultPosition(mediaItemIndex: Int) = forEachPlayer { seekToDefaultPosition(mediaItemIndex) }

    fun seekToNextMediaItem() = forEachPlayer { seekToNextMediaItem() }

    fun seekToPreviousMediaItem() = forEachPlayer { seekToPreviousMediaItem() }

    /**
     * Only stores the listener, which createPlayer attaches to players made later; existing
     * players are not touched.
     */
    fun setPlayerListener(listener: Player.Listener?) {
        playerListener = listener
    }

    /**
     * Stores the listener for future players and also attaches it to each current one.
     */
    fun addListener(listener: Player.Listener) {
        playerListener=listener
        forEachPlayer { addListener(listener) }
    }

    fun setRepeatMode(value:Int) {
        repeatMode=value
        forEachPlayer { this.repeatMode = value }
    }

    fun setShuffleModeEnabled(value:Boolean) {
        shuffleEnabled=value
        forEachPlayer { this.shuffleModeEnabled = value }
    }

    /**
     * Clears and stops each player but keeps it in the list, unreleased.
     */
    fun stop() {
        forEachPlayer {
            clearMediaItems()
            stop()
        }
    }

    /**
     * Runs the block with each player as receiver; runCatching means one player throwing neither
     * stops the loop nor reaches the caller.
     */
    fun forEachPlayer(block:ExoPlayer.()->Unit) {
        players.forEach {
            runCatching {
                block.invoke(it)
            }
        }
    }
}
