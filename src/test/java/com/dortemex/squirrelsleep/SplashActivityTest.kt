/*
 * Launches the app fresh through AppScreen in each test and checks the splash's privacy dialog.
 * Declining once shows a second notice and declining twice finishes the activity, while agreeing
 * stores __HAD_AGREE_PRIVACY_ in XzPref, so a later launch shows no dialog. Each agreement link
 * opens a web dialog whose tag names the page it loads. closeApp closes every screen after each
 * test.
 */
package com.dortemex.squirrelsleep

import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.core.util.XzPref
import com.dortemex.squirrelsleep.squirrel.App
import com.dortemex.squirrelsleep.squirrel.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as drawn, so a finger finds the links in it
class SplashActivityTest {

    @org.junit.After
    fun closeApp() = AppScreen.closeAll()


    @Test
    fun appStartsAndOpensTheSplashWithThePrivacyDialog() {
        val screen = AppScreen().launch()
        assertTrue(screen.app is App)
        // ARouter's getInstance throws if ARouter was not initialised, so this checks that the
        // application set it up.
        ARouter.getInstance()
        // A round trip through XzPref shows the preferences are readable and writable during the
        // test.
        XzPref.get().putString("probe", "kept")
        assertEquals("kept", XzPref.get().getString("probe", ""))
        assertTrue(screen.activity is SplashActivity)
        assertTrue(screen.texts().contains("用户协议与隐私政策"))
    }

    @Test
    fun decliningTwiceClosesTheApp() {
        val screen = AppScreen().launch()
        assertTrue(screen.tap("不同意"))
        assertTrue(screen.texts().contains("温馨提示"))
        assertFalse(screen.activity!!.isFinishing)
        assertTrue(screen.tap("不同意"))
        assertTrue(screen.activity!!.isFinishing)
        // Declining never stores agreement, so the next start would show the dialog again.
        assertFalse(XzPref.get().getBoolean("__HAD_AGREE_PRIVACY_", false))
    }

    @Test
    fun agreeingIsRememberedSoTheNextStartShowsNoDialog() {
        val screen = AppScreen().launch()
        assertTrue(screen.tap("同意"))
        assertTrue(XzPref.get().getBoolean("__HAD_AGREE_PRIVACY_", false))
        // The second launch in the same test sees the flag stored by the first.
        val again = AppScreen().launch()
        assertFalse(again.texts().contains("用户协议与隐私政策"))
    }

    @Test
    fun agreeingAfterDecliningOnceIsRememberedToo() {
        val screen = AppScreen().launch()
        screen.tap("不同意")
        assertTrue(screen.tap("同意"))
        assertTrue(XzPref.get().getBoolean("__HAD_AGREE_PRIVACY_", false))
        assertFalse(screen.activity!!.isFinishing)
    }

    @Test
    fun eachLinkOpensItsAgreementPage() {
        val screen = AppScreen().launch()
        val activity = screen.activity as AppCompatActivity
        for ((link, tag) in listOf("《隐私政策》" to "private", "《用户协议》" to "user", "《未成年人个人信息保护规则》" to "underage")) {
            assertTrue(screen.tap(link))
            val page = activity.supportFragmentManager.findFragmentByTag(tag) as CommonWebViewDialogFragment
            val web = page.requireView().findViewById<WebView>(R.id.mWebView)
            // The expected URL joins the squirrel.baseUrl system property directly to the path, so
            // that property must end with a slash.
            assertEquals("${System.getProperty("squirrel.baseUrl")}api/agreement/$tag/1.html", shadowOf(web).lastLoadedUrl)
            // Closes the page by its back view's id name before the next link is tapped.
            screen.tap("iv_back")
        }
    }
}
