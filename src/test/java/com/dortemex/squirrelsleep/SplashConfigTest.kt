/*
 * Drives the app under Robolectric from the splash screen onward: a test launches an AppScreen,
 * taps 同意 through agree, and then checks the requests recorded by Backend.server or the values the
 * SplashViewModel publishes. The network tests skip the screens and build an AudioPageRepository
 * directly on RetrofitClient's AudioService. They read each flow with runBlocking and last(), so
 * they see only the final Success or Failure it emits. The @After hook runs closeAll between
 * tests, so no test starts with screens left over from an earlier one.
 */
package com.dortemex.squirrelsleep

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import com.dortemex.squirrelsleep.home.service.AudioPage
import com.dortemex.squirrelsleep.home.service.AudioService
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import com.dortemex.squirrelsleep.squirrel.ui.SplashActivity
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Agreeing on the splash, the start-up load against the stand-in backend, and the network layer's
 * error paths.
 */
@RunWith(RobolectricTestRunner::class)
class SplashConfigTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @org.junit.After
    fun closeApp() = AppScreen.closeAll()


    /**
     * The default argument is evaluated on each call, so a call without a screen launches a new
     * one. The method returns only after the view model's privacyFlow reads true, so callers can
     * count on the agreement having been recorded.
     */
    private fun agree(screen: AppScreen = AppScreen().launch()): Pair<AppScreen, SplashViewModel> {
        val viewModel = (screen.activity as SplashActivity).viewModel
        assertTrue(screen.tap("同意"))
        assertTrue(screen.waitFor { viewModel.privacyFlow.value })
        return screen to viewModel
    }

    @Test
    fun agreeingReportsTheAgreementAndMovesOnToHome() {
        val screen = AppScreen().launch()
        // Counting the requests before the tap lets the check below look only at what the
        // agreement sent, not at start-up traffic.
        val before = Backend.server.requests.size
        agree(screen)
        val sent = Backend.server.requests.drop(before)
        assertTrue(sent.any { it.startsWith("POST /api/user/readAgreement") })
        assertTrue(screen.waitFor { screen.activity is HomeActivity })
    }

    @Test
    fun startupLoadsUserConfigBannersAndAudioThenRestoresTheSameGuest() {
        val (screen, viewModel) = agree()
        // Waits for both the config and the banners, since the checks below dereference them with
        // !!.
        assertTrue(screen.waitFor { viewModel.initAppConfig.value != null && viewModel.bannersData.value != null })
        val guest = UserConstants.userData!!
        assertEquals(1, guest.userStatus)
        assertTrue(guest.token.isNotEmpty())
        assertTrue(viewModel.initAppConfig.value!!.volcanoAppId.isNotEmpty())
        assertTrue(viewModel.bannersData.value!!.isNotEmpty())
        assertTrue(viewModel.audioPageData.value!!.childGroupList.isNotEmpty())
        assertTrue(viewModel.audioEffect.value!!.childGroupList.isNotEmpty())

        // A second launch in the same test takes its SplashActivity from the first opened screen
        // and waits on its own privacyFlow. The same userId afterwards shows that the earlier
        // guest was restored, not a new one registered.
        val again = AppScreen().launch()
        val restored = (again.opened.first() as SplashActivity).viewModel
        assertTrue(again.waitFor { restored.privacyFlow.value })
        assertEquals(guest.userId, UserConstants.userData!!.userId)
    }

    /**
     * This is a getter, so each use builds a new service and repository from RetrofitClient. Every
     * use in this class comes after a launch.
     */
    private val repository get() = AudioPageRepository(RetrofitClient.createService(AudioService::class.java))

    @Test
    fun aReplyWithAnErrorCodeFailsWithTheBackendsMessage() {
        AppScreen().launch()
        // With groupId -1 the test expects a reply that carries an error code, and the backend's
        // text 合集不存在 passed on as the exception's message.
        val result = runBlocking { repository.getAudioList(groupId = -1).last() }
        val error = (result as BaseResponseResult.Failure).value
        assertTrue(error is NetWorkException.ResponseCodeException)
        assertEquals("合集不存在", (error as Throwable).message)
    }

    @Test
    fun withoutAConnectionTheCachedReplyIsServedAndWithoutOneTheNetworkMessage() {
        val screen = AppScreen().launch()
        // The home page is fetched online first, so a reply exists to be served from the cache
        // inside offline.
        val online = runBlocking { repository.getAudioPageData(AudioPage.HOME_PAGE).last() }
        val page = (online as BaseResponseResult.Success).value
        assertNotNull(page)
        Backend.offline {
            val cached = runBlocking { repository.getAudioPageData(AudioPage.HOME_PAGE).last() }
            assertEquals(page, (cached as BaseResponseResult.Success).value)
            // Group -7 is never fetched online in this test, so it has no cached reply and the
            // Failure must carry the network message.
            val uncached = runBlocking { repository.getAudioPageDataByGroup(-7L).last() }
            val error = (uncached as BaseResponseResult.Failure).value as Throwable
            // The check compares against the app's string resource V4 rather than a literal, so it
            // follows the resource text.
            assertEquals(screen.app.getString(R.string.V4), error.message)
        }
    }
}
