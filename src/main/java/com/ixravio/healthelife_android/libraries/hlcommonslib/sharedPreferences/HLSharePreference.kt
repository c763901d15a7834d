/*
 * Reads and writes small values in the private "hl_preferences" store, which SiteChangeUtil also
 * reads site settings from.
 */
package com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences

import android.content.Context
import java.util.UUID

object HLSharePreference {
    private fun preferences(context: Context) = context.getSharedPreferences("hl_preferences", Context.MODE_PRIVATE)

    /**
     * The key embeds baseUrl, so each site keeps its own flag.
     */
    fun setHasOnboardingAlertShown(baseUrl: String, context: Context, shown: Boolean) =
        preferences(context).edit().putBoolean("onboarding_alert_shown_$baseUrl", shown).apply()

    fun getHLMobileServerUrl(context: Context) = preferences(context).getString("hl_mobile_server_url", null)

    fun getDeviceId(context: Context) = preferences(context).run {
        // The first call saves a random UUID, and later calls return that stored id.
        getString("device_id", null) ?: UUID.randomUUID().toString().also { edit().putString("device_id", it).apply() }
    }
}
