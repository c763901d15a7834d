/*
 * Robolectric tests of LoginWebViewClient as installed by QuickStartViewActivity. An auth redirect
 * must hand off to MainWebViewActivity, and a visit to the site base URL must be replaced by the
 * server login page.
 */
package com.ixravio.healthelife_android.webclients

import android.content.Context
import android.webkit.*
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference
import com.ixravio.healthelife_android.presenter.MainWebViewActivity
import com.ixravio.healthelife_android.presenter.QuickStartViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginWebViewClientTest {
    /**
     * Settings are committed synchronously before the activity is built, because its onCreate
     * reads the base URL at once.
     */
    private val activity = RuntimeEnvironment.getApplication().getSharedPreferences("hl_preferences", Context.MODE_PRIVATE)
        .edit().putString("site_base_url", "https://s.test").putString("site_realm_id", "r1")
        .putString("site_idp_auth_url", "https://i.test").putString("hl_mobile_server_url", "https://m.test").commit()
        .let { Robolectric.buildActivity(QuickStartViewActivity::class.java).setup().get() }
    private val webView = shadowOf(activity).contentView as WebView
    /**
     * Field initializers run in order, so the client comes from the WebView that the
     * already-created activity set as its content.
     */
    private val client = shadowOf(webView).webViewClient

    @Test
    fun authRedirectHandsOverToMainWebViewActivity() {
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://i.test", "i=1")
        cookies.setCookie("https://s.test", "s=1")
        val url = "app.test://app/auth?code=1"
        assertTrue(client.shouldOverrideUrlLoading(webView, url))
        assertTrue(activity.isFinishing)
        // Identity-provider cookies must survive, while site cookies are removed.
        assertEquals("i=1", cookies.getCookie("https://i.test"))
        assertNull(cookies.getCookie("https://s.test"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainWebViewActivity::class.java.name to url, intent.component?.className to intent.dataString)
    }

    @Test
    fun siteBaseUrlTurnsIntoTheLoginPage() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://s.test/"))
        // The expected URL uses the stored device id and the challenge_code from the latest start.
        assertEquals("https://m.test/oauth/login/r1?app_id=com.example.patientportal.play&device_id=" +
            "${HLSharePreference.getDeviceId(activity)}&code_challenge=${QuickStartViewActivity.challenge_code}&keep_logged_in=true",
            shadowOf(webView).lastLoadedUrl)
        // A null request is not intercepted.
        assertFalse(client.shouldOverrideUrlLoading(webView, null as WebResourceRequest?))
    }
}
