package com.example.debtinex.data.entitlement

/** Gated capabilities, identified on the wire by [wireName]. */
enum class PremiumFeature(val wireName: String) {
    CloudSync("cloudSync"),
    ExportData("exportData"),
    FullAnalytics("fullAnalytics"),
    AppLock("appLock");

    companion object {
        /**
         * Names must match the server's strings exactly. Unknown names return null.
         */
        fun fromWire(name: String): PremiumFeature? =
            entries.firstOrNull { it.wireName == name }
    }
}
