/*
 * Builds the selected site's settings from the shared "hl_preferences" store.
 */
package com.ixravio.healthelife_android.util

import android.content.Context

data class SiteModel(val baseUrl: String, val realmId: String, val onboardingUrl: String?, val idpAuthUrl: String)

object SiteChangeUtil {
    fun getSelectedSiteModel(context: Context) = context.getSharedPreferences("hl_preferences", Context.MODE_PRIVATE).run {
        // Missing keys become empty strings rather than nulls, except onboardingUrl, which stays
        // null when absent.
        SiteModel(getString("site_base_url", "")!!, getString("site_realm_id", "")!!,
            getString("site_onboarding_url", null), getString("site_idp_auth_url", "")!!)
    }

    /**
     * Each accessor rereads the whole model from storage.
     */
    fun getSelectedSiteBaseUrl(context: Context) = getSelectedSiteModel(context).baseUrl

    fun getSelectedSiteIdpAuthUrl(context: Context) = getSelectedSiteModel(context).idpAuthUrl
}
