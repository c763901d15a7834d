/*
 * Watches URLs loaded in the login WebView and takes over two of them. An OAuth redirect back to
 * the app (matched by "://app/auth" or the app-id redirect path) keeps the IdP auth cookie, clears
 * all other cookies and passes the URL to MainWebViewActivity. A load of the selected site's bare
 * base URL is swapped for the OAuth login URL. Both shouldOverrideUrlLoading overloads go through
 * handleUrl, and a true result stops the WebView from loading the URL itself.
 */
package com.ixravio.healthelife_android.webclients

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference
import com.ixravio.healthelife_android.presenter.MainWebViewActivity
import com.ixravio.healthelife_android.presenter.QuickStartViewActivity
import com.ixravio.healthelife_android.util.SiteChangeUtil

/**
 * Webclient to intercept oauth redirect to native application.
 */
class LoginWebViewClient(
    private val mContext: Context
) : WebViewClient() {


    private fun handleUrl(view: WebView?, url: String?): Boolean {
        if (url != null && (url.contains(
                "://app/auth",
                ignoreCase = true
            ) || url.contains(
                "oauth/redirect/com.example.patientportal.play",
                ignoreCase = true
            ))
        ) {
            val idpAuthUrl = SiteChangeUtil.getSelectedSiteIdpAuthUrl(mContext)
            // Read before removeAllCookies, because clearing would lose it; it may be null if no
            // cookie exists.
            val cookie = CookieManager.getInstance().getCookie(idpAuthUrl)
            val selectedSiteModel = SiteChangeUtil.getSelectedSiteModel(mContext)
            if(!selectedSiteModel.onboardingUrl.isNullOrEmpty() ) HLSharePreference.setHasOnboardingAlertShown(selectedSiteModel.baseUrl, mContext, true)
            // Cookies are cleared, then the IdP auth cookie is restored before handing over to the main activity
            CookieManager.getInstance().removeAllCookies {
                // Runs only after the asynchronous removal finishes, so the restored cookie is not
                // wiped. Here `this` is the enclosing client and `it` is the removal result.
                launchMainActivity(idpAuthUrl, cookie, this, url, it)
            }
            return true
        }
        if (url != null && url.equals("${SiteChangeUtil.getSelectedSiteBaseUrl(mContext)}/", ignoreCase = true)) {
            val selectedSiteModel = SiteChangeUtil.getSelectedSiteModel(mContext)
            if(!selectedSiteModel.onboardingUrl.isNullOrEmpty() ) HLSharePreference.setHasOnboardingAlertShown(selectedSiteModel.baseUrl, mContext, true)
            view?.let {
                view.loadUrl(buildLoginUrl(it.context))
            }
            return true
        }
        // False lets the WebView load the URL as usual.
        return false
    }

    private fun launchMainActivity(
        idpAuthUrl: String,
        cookie: String?,
        client: LoginWebViewClient,
        url: String?,
        cookiesRemoved: Boolean?
    ) {
        CookieManager.getInstance().setCookie(
            idpAuthUrl,
            cookie
        )
        val intent = Intent(client.mContext, MainWebViewActivity::class.java)
        intent.data = Uri.parse(url)
        client.mContext.startActivity(intent)
        (client.mContext as Activity).finish()
    }


    private fun buildLoginUrl(context:Context):String{
        val selectedSiteModel=SiteChangeUtil.getSelectedSiteModel(context)
        return String.format("%s/oauth/login/%s?app_id=%s&device_id=%s&code_challenge=%s&keep_logged_in=true",
            HLSharePreference.getHLMobileServerUrl(context),
            selectedSiteModel.realmId,
            "com.example.patientportal.play",
            HLSharePreference.getDeviceId(context),
            QuickStartViewActivity.challenge_code)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleUrl(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request gives the string "null", which matches neither branch.
        return handleUrl(view, request?.url.toString())
    }
}
