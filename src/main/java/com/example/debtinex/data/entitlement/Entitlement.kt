package com.example.debtinex.data.entitlement

import java.util.Date

/**
 * A snapshot of what the signed-in user can do.
 */
data class Entitlement(
    val tier: Tier,
    val features: Set<PremiumFeature>,
    /** How far back (days) history reaches. `null` = unlimited. */
    val historyDays: Int?,
    val expiresAt: Date?,
) {
    /**
     * Checks only the features set. Tier and expiresAt play no part.
     */
    fun allows(feature: PremiumFeature): Boolean = feature in features

    /**
     * Trial counts as premium here, so UNKNOWN reports isPremium as true.
     */
    val isPremium: Boolean get() = tier == Tier.Premium || tier == Tier.Trial

    companion object {
        /**
         * Default with every feature, used while the tier is unknown.
         */
        val UNKNOWN = Entitlement(
            tier        = Tier.Trial,
            features    = PremiumFeature.entries.toSet(),
            historyDays = null,
            expiresAt   = null,
        )

        /**
         * Free gets no premium features and 30 days of history, while UNKNOWN has null, meaning
         * unlimited.
         */
        val FREE = Entitlement(
            tier        = Tier.Free,
            features    = emptySet(),
            historyDays = 30,
            expiresAt   = null,
        )
    }
}
