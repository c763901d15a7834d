/*
 * Makes a fresh PKCE-style code challenge on each start and publishes it in a shared companion
 * field. It then opens the selected site's base URL in a WebView whose navigation
 * LoginWebViewClient handles.
 */
package com.ixravio.healthelife_android.presenter

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import com.ixravio.healthelife_android.util.SiteChangeUtil
import com.ixravio.healthelife_android.webclients.LoginWebViewClient
import java.security.MessageDigest
import java.security.SecureRandom

/** The start: opens the selected site through LoginWebViewClient. */
class QuickStartViewActivity : Activity() {
    /**
     * This is global and overwritten by every onCreate, so readers always see the latest start's
     * challenge.
     */
    companion object { var challenge_code: String? = null }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val base64Url = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val verifier = Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, base64Url)
        // The challenge is the base64url SHA-256 of the verifier's text, as in the S256 method.
        challenge_code = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()), base64Url)
        val webView = WebView(this)
        webView.webViewClient = LoginWebViewClient(this)
        setContentView(webView)
        webView.loadUrl(SiteChangeUtil.getSelectedSiteBaseUrl(this))
    }
}
