/*
 * Drives the app's favourites screens end to end under Robolectric through AppScreen, which
 * launches the app lazily, taps views and waits on conditions. Helpers compose into flows: home()
 * passes the agreement as a guest, loggedInHome() logs in a fresh user, and openPlaylist(),
 * saveMix() and openFavouritesFromHome() reach the screens under test. Results are checked three
 * ways: on the UI (rows, empty states, toasts), in the local change queue read by
 * prepareCollectionAddOrUpdate(), and on the backend through request counts (sent) and direct
 * calls made with the user's token (otherDevice). Because syncs are asynchronous, request counts
 * are taken before an action and waited past after it.
 */
package com.dortemex.squirrelsleep

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding
import com.dortemex.squirrelsleep.home.databinding.FragmentFavoriteSleepSoundBinding
import com.dortemex.squirrelsleep.home.databinding.ItemFavoriteSoundEffectBinding
import com.dortemex.squirrelsleep.home.databinding.ItemPlaylistDescBinding
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model.SoundCollection
import com.dortemex.squirrelsleep.home.model.SoundEffectCollectionRequest
import com.dortemex.squirrelsleep.home.model.SoundEffectCollectionItems
import com.dortemex.squirrelsleep.home.model._CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model.prepareCollectionAddOrUpdate
import com.dortemex.squirrelsleep.home.service.CollectionService
import com.dortemex.squirrelsleep.home.ui.favorite_history.SleepSoundFragment
import com.dortemex.squirrelsleep.home.ui.favorite_history.SoundFavoriteFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogNameForAudioEffectFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogPlaylistDescFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineFavoriteFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.dortemex.squirrelsleep.login.LoginActivity
import com.google.android.material.tabs.TabLayout
import com.mobile.auth.gatewayauth.LoginAuthActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Favourites (C9): a logged-in user favourites playlists, tracks and mixes on their screens, finds
 * them in the tabs of "我的收藏" (from the Home tab's icon or the Mine tab), plays and removes them
 * there; music and playlist changes wait in a local queue that goes to /api/collection/addOrUpdate
 * when a screen closes. Each test logs in a new user, so the shared stand-in backend holds only
 * that user's favourites.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone's screen: Robolectric's default one has no room for the playlist's tracks
class FavouritesTest {

    /**
     * Closes every screen after each test so the next launch starts clean.
     */
    @After
    fun closeApp() = AppScreen.closeAll()

    /** Each test starts on a fresh install: the MMKV stand-in keeps its store for the whole JVM. */
    @Before
    fun freshInstall() {
        // Without clearing this, a user left over from an earlier test would still be logged in,
        // and home() would not wait for a new guest.
        UserConstants.userData = null
    }

    /**
     * Launched only when a test first touches it, i.e. after freshInstall() has run.
     */
    private val screen by lazy { AppScreen().launch() }

    // Shrunk ids of the favourites rows (see the item bindings): tvFavoriteTitle, clickHot, ivCancelFavorite.
    private val rowTitle = R.id.mg
    private val rowPlay = R.id.V2
    private val rowCancel = R.id.x6

    /** The app from its start to HomeActivity, as a guest. */
    private fun home(): HomeActivity {
        // Accepting the agreement is the first tap every flow needs before Home opens.
        assertTrue(screen.tap("同意"))
        assertTrue(waitFor { screen.activity is HomeActivity })
        // The guest is made once the agreement is reported.
        assertTrue(waitFor { UserConstants.userData?.userStatus == 1 })
        return screen.activity as HomeActivity
    }

    /** Logs a new user in with an SMS code on the login page that is open, as LoginTest does. */
    private fun logInOnTheOpenPage(): Long {
        // The last LoginActivity opened is the one to wait on for finishing, even if several have
        // been opened.
        val login = screen.opened.filterIsInstance<LoginActivity>().last()
        // The one-key page opens by itself only within 3 s (fake clock) of the login page's start;
        // "other number" leaves it for the form.
        if (screen.waitFor(3000) { screen.activity is LoginAuthActivity }) assertTrue(screen.tap("iv_phone"))
        screen.tap("vPrivacy")
        screen.type("etCode", screen.gainCode(newMobile(), 15_000))
        // The login counts as done when the login page finishes. userData must then hold the new
        // user, since its id is read with !!.
        assertTrue(screen.tap("btnLogin"))
        assertTrue(waitFor { login.isFinishing })
        screen.idle(300)
        return UserConstants.userData!!.userId
    }

    /** Home as a new logged-in user: the guest's tap on the favourites icon leads to the login page. */
    private fun loggedInHome(): HomeActivity {
        val home = home()
        assertTrue(screen.tap("iv_favorite"))
        logInOnTheOpenPage()
        // 2 is the logged-in state, as opposed to the guest's 1.
        assertEquals(2, UserConstants.userData!!.userStatus)
        return home
    }

    /**
     * Collects the fragments of every open, non-finishing activity and keeps only those added and
     * with a view. This catches dialog fragments on top of HomeActivity as well as fragments in
     * other activities.
     */
    private inline fun <reified F : Fragment> shown(): List<F> = screen.opened.filterIsInstance<FragmentActivity>()
        .filter { !it.isFinishing }.flatMap { fragments(it.supportFragmentManager) }
        .filterIsInstance<F>().filter { it.isAdded && it.view != null }

    private fun favourites(): DialogMineFavoriteFragment? = shown<DialogMineFavoriteFragment>().lastOrNull()

    /** Waits in real time for the backend's replies; generous, as the machine may be busy. */
    private fun waitFor(condition: () -> Boolean) = screen.waitFor(15_000, condition)

    /** A tap reaches the nearest view that takes clicks, as a finger on the text would. */
    private var lastTapped: View? = null
    /**
     * Walks up the parents to the first view with a click listener or that is clickable. If none
     * has either, the tapped view itself is clicked.
     */
    private fun tap(view: View) {
        var target: View? = view
        while (target != null && !target.hasOnClickListeners() && !target.isClickable) target = target.parent as? View
        target = target ?: view
        // setDelayClickListener drops a second tap on the same view within 300 ms.
        if (target === lastTapped) Thread.sleep(350)
        lastTapped = target
        target.performClick()
        // Lets the app handle the click and any requests it starts before the next step.
        screen.idle(600)
    }

    private fun tapText(text: String) =
        tap(screen.views().filterIsInstance<TextView>().first { it.text.toString() == text })

    private fun viewNamed(idName: String) = screen.views().first { screen.idName(it) == idName }

    /** Taps the tab with this text in whichever tab bar shows it. */
    private fun tapTab(text: String) {
        // Looks at every tab of every TabLayout on screen, matching either the tab's own text or
        // any TextView inside its custom view.
        val tab = screen.views().filterIsInstance<TabLayout>().flatMap { bar -> (0 until bar.tabCount).map { bar.getTabAt(it)!! } }
            .first { tab -> tab.text?.toString() == text || textsIn(tab.customView).contains(text) }
        tap(tab.view)
    }

    /** The favourites page of this type (SoundFavoriteFragment.TYPE_*), once shown. */
    private fun page(type: Int): SoundFavoriteFragment {
        // Waits until a page with the wanted type argument is shown, then returns the last
        // matching one.
        assertTrue(waitFor { shown<SoundFavoriteFragment>().any { it.arguments?.getInt(SoundFavoriteFragment.FAVORITE_TYPE_KEY) == type } })
        return shown<SoundFavoriteFragment>().last { it.arguments?.getInt(SoundFavoriteFragment.FAVORITE_TYPE_KEY) == type }
    }

    private fun rows(page: Fragment): List<View> {
        // Only the RecyclerView's laid-out children are returned, so rows outside the screen are
        // missed; this is why the test class sets a phone-sized screen.
        val list = page.requireView().findViewById<RecyclerView>(R.id.zb)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles(page: Fragment) = rows(page).mapNotNull { it.findViewById<TextView>(rowTitle)?.text?.toString() }

    /** Waits until the page of this type lists exactly these titles. */
    private fun assertTitles(type: Int, vararg expected: String) {
        // Compares in order. Called with no titles, it waits for the page to list nothing.
        val ok = waitFor { titles(page(type)) == expected.toList() }
        assertTrue("titles ${titles(page(type))}", ok)
    }

    private fun row(page: Fragment, title: String) = rows(page).first { it.findViewById<TextView>(rowTitle)?.text?.toString() == title }

    /** The page's empty state (gEmpty) is what shows. */
    private fun emptyShown(page: Fragment) = page.requireView().findViewById<View>(R.id.O4).visibility == View.VISIBLE

    private fun textsIn(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A toast with this text was shown, whether made with a text or (utilcode's ToastUtils) a view. */
    @Suppress("DEPRECATION")
    private fun toasted(text: String): Boolean =
        ShadowToast.showedToast(text) || shadowOf(screen.app).shownToasts.any { textsIn(it.view).contains(text) }

    /**
     * Counts recorded requests whose text contains path, so snapshots taken before an action can
     * be compared after it.
     */
    private fun sent(path: String) = Backend.server.requests.count { it.contains(path) }

    /** Waits for a sync to be answered: the app reloads the counts after every successful sync. */
    private fun waitForSync(syncsBefore: Int, countsBefore: Int) {
        // The sync is awaited first, then the getCount reload that follows a successful one.
        // Waiting for both means the backend has applied the change before the test reads it.
        assertTrue(waitFor { sent("/api/collection/addOrUpdate") > syncsBefore })
        assertTrue(waitFor { sent("/api/collection/getCount") > countsBefore })
    }

    /** The same user on another device: calls made straight to the backend with the user's token. */
    private val otherDevice get() = RetrofitClient.createService(CollectionService::class.java)

    /**
     * Saves a mix directly on the backend with these audio ids and returns its collectionSoundId.
     */
    private fun savedElsewhere(userId: Long, name: String, vararg audioIds: Long): Long = runBlocking {
        otherDevice.addSoundCollection(
            SoundEffectCollectionRequest(SoundEffectCollectionItems(name, audioIds.map { SoundCollection(it, 50) }, userId))
        ).data!!.collectionSoundId
    }

    /**
     * Sends one change directly: in these tests, action 1 adds and 0 removes, and type 1 is a
     * track, 3 a playlist and 4 a sleep recording. Returns the reply's data map, keyed by the id.
     */
    private fun changedElsewhere(userId: Long, id: Long, type: Int?, action: Int) = runBlocking {
        otherDevice.addOrUpdateCollection(
            _CollectionAddOrUpdateRequest(listOf(CollectionAddOrUpdateRequest(id, type, action, userId = userId)))
        ).data!!
    }

    /**
     * Reads the backend's favourites directly, so they can be compared with what the UI shows.
     */
    private fun serverTracks() = runBlocking { otherDevice.getMusicCollection().data.orEmpty().map { it.title } }
    private fun serverPlaylists() = runBlocking { otherDevice.getAudioGroupCollection().data.orEmpty().map { it.groupName } }
    private fun serverMixes() = runBlocking { otherDevice.getSoundCollection().data.orEmpty().map { it.collectionSoundName } }

    /** Opens "我的收藏" from the Home tab's icon. */
    private fun openFavouritesFromHome(): DialogMineFavoriteFragment {
        tapTab("首页")
        tap(viewNamed("iv_favorite"))
        // Returns the favourites dialog once it is shown; fails the test if it does not appear
        // within 15 s.
        assertTrue(waitFor { favourites() != null })
        return favourites()!!
    }

    private fun closeFavourites() {
        tap(viewNamed("ivBack"))
        // Closing the dialog is what triggers the sync of queued track and playlist changes.
        assertTrue(waitFor { favourites() == null })
    }

    /** Opens a playlist from the Home tab's recommendations and waits for its tracks. */
    private fun openPlaylist(name: String): DialogFragmentPlaylistDescBinding {
        tapTab("首页")
        tapText(name)
        // Waits for the playlist's tracks to be laid out, since the test taps a track's own
        // favourite icon.
        assertTrue(waitFor {
            shown<DialogPlaylistDescFragment>().any { DialogFragmentPlaylistDescBinding.bind(it.requireView()).rv.childCount > 0 }
        })
        return DialogFragmentPlaylistDescBinding.bind(shown<DialogPlaylistDescFragment>().last().requireView())
    }

    /** Builds a mix from the help-asleep tab's white noise and saves it under name from the mix editor. */
    private fun saveMix(name: String, vararg sounds: String) {
        tapTab("助眠")
        tapTab("白噪音")
        // Each sound is tapped only after its name has appeared in the list.
        sounds.forEach { sound ->
            assertTrue(waitFor { screen.texts().contains(sound) })
            tapText(sound)
        }
        val bar = viewNamed("music_bar")
        assertTrue(waitFor { bar.isShown })
        // Opens the mix editor from the music bar, tapping its first child when the bar itself has
        // no listener.
        tap(if (bar.hasOnClickListeners()) bar else (bar as ViewGroup).getChildAt(0))
        tap(viewNamed("iv_collection"))
        assertTrue(waitFor { shown<DialogNameForAudioEffectFragment>().isNotEmpty() })
        screen.type("et_content", name)
        // Confirms the name; the tests then check for /api/collection/addSound or a toast.
        tap(viewNamed("tv_btn"))
    }

    // ---- the jobs ----

    @Test
    fun aPlaylistATrackAndAMixFavouritedOnTheirScreensAppearInTheirTabsAfterTheSync() {
        // Flow: favourite a playlist and a track on the playlist screen, sync them by closing it,
        // save a mix, then find all three in their favourites tabs.
        loggedInHome()
        val playlist = openPlaylist("雨夜钢琴")
        tap(playlist.vFavorite)
        assertTrue(toasted("歌单收藏成功"))
        val track = (0 until playlist.rv.childCount).map { ItemPlaylistDescBinding.bind(playlist.rv.getChildAt(it)) }
            .first { it.tvName.text.toString() == "月光小夜曲" }
        tap(track.ivFavorite)
        assertTrue(toasted("收藏成功"))
        // Both wait in the local queue until the playlist screen closes.
        assertEquals(listOf(301L, 2L), prepareCollectionAddOrUpdate()!!.map { it.collectionId })
        val syncs = sent("/api/collection/addOrUpdate")
        val counts = sent("/api/collection/getCount")
        tap(playlist.ivBack)
        waitForSync(syncs, counts)
        assertEquals(listOf("月光小夜曲"), serverTracks())
        assertEquals(listOf("雨夜钢琴"), serverPlaylists())

        saveMix("雨夜海浪", "雨声", "海浪")
        // A mix is saved straight away through addSound, without the queue. The naming dialog
        // closes on success.
        assertTrue(waitFor { sent("/api/collection/addSound") > 0 && shown<DialogNameForAudioEffectFragment>().isEmpty() })
        assertEquals(listOf("雨夜海浪"), serverMixes())
        screen.back()

        openFavouritesFromHome()
        assertTitles(SoundFavoriteFragment.TYPE_SOUND, "雨夜海浪")
        // The mix row lists its sounds joined by ", ".
        assertTrue(screen.texts().contains("雨声, 海浪"))
        tapTab("音乐")
        assertTitles(SoundFavoriteFragment.TYPE_MUSIC, "月光小夜曲")
        tapTab("歌单")
        assertTitles(SoundFavoriteFragment.TYPE_GROUP, "雨夜钢琴")
    }

    @Test
    fun aSavedMixAndAFavouriteTrackPlayFromTheirTabs() {
        // The mix and track are put on the backend directly, so the tabs load them on opening.
        val home = loggedInHome()
        val userId = UserConstants.userData!!.userId
        val mixId = savedElsewhere(userId, "晚安混音", 11, 12)
        changedElsewhere(userId, 2, 1, 1)
        // Taken from HomeActivity, so this is the same player the favourites rows drive.
        val player = ViewModelProvider(home)[MusicPlayViewModel::class.java]

        openFavouritesFromHome()
        assertTitles(SoundFavoriteFragment.TYPE_SOUND, "晚安混音")
        // A two-sound mix shows two icons, not four slots.
        val icons = ItemFavoriteSoundEffectBinding.bind(row(page(SoundFavoriteFragment.TYPE_SOUND), "晚安混音"))
            .run { listOf(ivFavorite1, ivFavorite2, ivFavorite3, ivFavorite4) }
        // Two sounds show exactly the first two icons.
        assertEquals(listOf(true, true, false, false), icons.map { it.visibility == View.VISIBLE })
        tap(row(page(SoundFavoriteFragment.TYPE_SOUND), "晚安混音").findViewById(rowPlay))
        // Playing a mix sets the playlist id to the mix's id and loads its audio ids in order.
        assertEquals(mixId, player.playlistId.value)
        assertEquals(listOf(11L, 12L), player.currentPlaylistLive.value!!.map { it.audioId })

        tapTab("音乐")
        assertTitles(SoundFavoriteFragment.TYPE_MUSIC, "月光小夜曲")
        tap(row(page(SoundFavoriteFragment.TYPE_MUSIC), "月光小夜曲").findViewById(rowPlay))
        assertTrue(waitFor { player.currentSound.value?.title == "月光小夜曲" })
        // Playing a single track leaves no playlist id.
        assertNull(player.playlistId.value)
    }

    @Test
    fun unFavouritingFromEachTabRemovesTheRowAndTheBackendsRecord() {
        // Flow: one mix, one track and one playlist on the backend; each is removed from its tab.
        // The mix is removed on the backend at once, and the other two only after closing syncs
        // them.
        loggedInHome()
        val userId = UserConstants.userData!!.userId
        savedElsewhere(userId, "晚安混音", 11, 12)
        changedElsewhere(userId, 2, 1, 1)
        changedElsewhere(userId, 301, 3, 1)

        openFavouritesFromHome()
        // A mix is removed at once through /api/collection/cancelSound.
        assertTitles(SoundFavoriteFragment.TYPE_SOUND, "晚安混音")
        tap(row(page(SoundFavoriteFragment.TYPE_SOUND), "晚安混音").findViewById(rowCancel))
        assertTitles(SoundFavoriteFragment.TYPE_SOUND)
        assertTrue(emptyShown(page(SoundFavoriteFragment.TYPE_SOUND)))
        // The backend already lacks the mix before any close.
        assertEquals(emptyList<String>(), serverMixes())

        // A track and a playlist leave their tabs at once but wait in the queue.
        tapTab("音乐")
        assertTitles(SoundFavoriteFragment.TYPE_MUSIC, "月光小夜曲")
        tap(row(page(SoundFavoriteFragment.TYPE_MUSIC), "月光小夜曲").findViewById(rowCancel))
        assertTrue(titles(page(SoundFavoriteFragment.TYPE_MUSIC)).isEmpty())
        tapTab("歌单")
        assertTitles(SoundFavoriteFragment.TYPE_GROUP, "雨夜钢琴")
        tap(row(page(SoundFavoriteFragment.TYPE_GROUP), "雨夜钢琴").findViewById(rowCancel))
        assertTrue(titles(page(SoundFavoriteFragment.TYPE_GROUP)).isEmpty())
        assertTrue(emptyShown(page(SoundFavoriteFragment.TYPE_GROUP)))
        // The track is still on the backend: its removal waits in the queue.
        assertEquals(listOf("月光小夜曲"), serverTracks())

        val syncs = sent("/api/collection/addOrUpdate")
        val counts = sent("/api/collection/getCount")
        closeFavourites()
        waitForSync(syncs, counts)
        assertEquals(emptyList<String>(), serverTracks())
        assertEquals(emptyList<String>(), serverPlaylists())
        // A successful sync empties the queue.
        assertEquals(emptyList<Any>(), prepareCollectionAddOrUpdate())
    }

    @Test
    fun aGuestIsSentToLoginAndEmptyTabsShowTheirEmptyState() {
        home()
        assertTrue(screen.tap("iv_favorite"))
        // The login page opens instead of the favourites dialog.
        assertTrue(screen.opened.any { it is LoginActivity })
        assertNull(favourites())
        val userId = logInOnTheOpenPage()
        // A sleep recording saved on another device.
        val recordedAt = System.currentTimeMillis() - 3_600_000
        runBlocking {
            otherDevice.addOrUpdateCollection(_CollectionAddOrUpdateRequest(listOf(CollectionAddOrUpdateRequest(
                recordedAt, 4, 1, 60_000, "sleepsound/$userId.aac", "sleepsound/$userId.wave", recordedAt, userId
            ))))
        }

        // The Mine tab's entry adds the sleep recordings tab.
        tapTab("我的")
        assertTrue(waitFor { screen.texts().contains("我的收藏") })
        tapText("我的收藏")
        assertTrue(waitFor { favourites() != null })
        // Opened from the Mine tab, the favourites include the sleep recordings tab.
        assertTrue(favourites()!!.hasSleepSound())
        val sounds = page(SoundFavoriteFragment.TYPE_SOUND)
        // Waits for the mix list request, so the empty state checked next reflects the reply.
        assertTrue(waitFor { sent("/api/collection/sound") > 0 })
        assertTrue(emptyShown(sounds))
        assertTrue(screen.texts().containsAll(listOf("暂无收藏", "去收藏")))
        tapTab("睡眠录音")
        // Exactly the one recording added above is listed.
        assertTrue(waitFor { recordings()?.rv?.childCount == 1 })
        closeFavourites()

        // Removed elsewhere: the backend answers the empty list with code -5, which empties the tab.
        changedElsewhere(userId, recordedAt, 4, 0)
        tapText("我的收藏")
        assertTrue(waitFor { favourites() != null })
        tapTab("睡眠录音")
        // Needs both the empty view shown and no rows left after the removal.
        assertTrue(waitFor { recordings()?.gEmpty?.visibility == View.VISIBLE && recordings()!!.rv.childCount == 0 })
        assertTrue(screen.texts().contains("暂无收藏的睡眠录音"))

        // "去收藏" closes the favourites and goes to the help-asleep tab.
        tapTab("音效")
        tap(page(SoundFavoriteFragment.TYPE_SOUND).requireView().findViewById(R.id.f2))
        assertTrue(waitFor { favourites() == null })
        // The last HomeActivity opened is the one whose tab state is checked.
        val home = screen.opened.filterIsInstance<HomeActivity>().last()
        assertEquals(HomeTabSelected.HELP_FALL_ASLEEP, ViewModelProvider(home)[HomeViewModel::class.java].tabStateFlow.value)
    }

    /**
     * Binds the shown recordings fragment's view, or gives null while none is shown.
     */
    private fun recordings() = shown<SleepSoundFragment>().lastOrNull()?.let { FragmentFavoriteSleepSoundBinding.bind(it.requireView()) }

    // ---- the rules ----

    @Test
    fun aCancelForARecordTheBackendNoLongerHoldsLeavesTheQueue() {
        // Flow: a playlist is removed on the backend while still listed here, then removed here.
        // The sync that follows drops the change rather than keeping it.
        loggedInHome()
        val userId = UserConstants.userData!!.userId
        changedElsewhere(userId, 301, 3, 1)
        openFavouritesFromHome()
        tapTab("歌单")
        assertTitles(SoundFavoriteFragment.TYPE_GROUP, "雨夜钢琴")
        // Meanwhile the other device removes it; then the user does here.
        assertEquals(mapOf("301" to "取消收藏成功:true"), changedElsewhere(userId, 301, null, 0).mapKeys { it.key.toString() })
        tap(row(page(SoundFavoriteFragment.TYPE_GROUP), "雨夜钢琴").findViewById(rowCancel))
        // The cancel is queued as 301 with action 0, even though the backend has already removed
        // it.
        assertEquals(listOf(301L to 0), prepareCollectionAddOrUpdate()!!.map { it.collectionId to it.action })

        val syncs = sent("/api/collection/addOrUpdate")
        val counts = sent("/api/collection/getCount")
        closeFavourites()
        waitForSync(syncs, counts)
        // "收藏记录不存在": the change is dropped, not sent again, and the playlist stays away.
        assertEquals(emptyList<Any>(), prepareCollectionAddOrUpdate())
        openFavouritesFromHome()
        tapTab("歌单")
        // At least two playlist requests, one for each opening, so the empty state is the second
        // loading's.
        assertTrue(waitFor { sent("/api/collection/audioGroup") >= 2 })
        assertTrue(waitFor { emptyShown(page(SoundFavoriteFragment.TYPE_GROUP)) })
        closeFavourites()
        screen.waitFor(500) { false }
        // Exactly one sync since the snapshot: the second close had nothing to send, and the
        // dropped change was never retried.
        assertEquals(syncs + 1, sent("/api/collection/addOrUpdate"))
    }

    @Test
    fun savingAMixPastTheLimitShowsTheBackendsLimitMessage() {
        // Flow: five mixes saved on the backend fill the limit. Saving a sixth here shows the
        // backend's message, keeps the naming dialog open and adds nothing.
        loggedInHome()
        val userId = UserConstants.userData!!.userId
        // Another device fills the free limit of five mixes after this one loaded its counts.
        repeat(5) { savedElsewhere(userId, "混音$it", 11) }
        saveMix("第六个", "雨声")
        assertTrue(waitFor { toasted("混音收藏已达上限，开通会员可收藏更多") })
        assertTrue(shown<DialogNameForAudioEffectFragment>().isNotEmpty())
        assertFalse(serverMixes().contains("第六个"))
    }

    @Test
    fun changesKeptWhileTheBackendIsUnreachableGoOutAtTheNextSync() {
        // Flow: a playlist favourite whose sync fails while the backend is down stays queued, and
        // goes out at the next close of the favourites.
        loggedInHome()
        val playlist = openPlaylist("星空摇篮曲")
        tap(playlist.vFavorite)
        // Closing the playlist with the server shut down makes the sync fail; the server is back
        // on the same port once the block returns.
        Backend.offline {
            tap(playlist.ivBack)
            // The failed sync logs its ConnectException (LogUtils) and emits a failure.
            assertTrue(waitFor { ShadowLog.getLogs().any { it.msg?.contains("ConnectException") == true } })
        }
        // The change survives the failure, still queued as playlist 302 with action 1.
        assertEquals(listOf(302L to 1), prepareCollectionAddOrUpdate()!!.map { it.collectionId to it.action })
        assertEquals(emptyList<String>(), serverPlaylists())

        // Closing the favourites syncs again.
        openFavouritesFromHome()
        // Snapshots taken after opening, so waitForSync waits for the sync that closing sends.
        val syncs = sent("/api/collection/addOrUpdate")
        val counts = sent("/api/collection/getCount")
        closeFavourites()
        waitForSync(syncs, counts)
        // The playlist reaches the backend, and opening the favourites again shows it.
        assertEquals(listOf("星空摇篮曲"), serverPlaylists())
        openFavouritesFromHome()
        tapTab("歌单")
        assertTitles(SoundFavoriteFragment.TYPE_GROUP, "星空摇篮曲")
    }
}
