package com.example.debtinex.data.sync

import java.util.UUID

/**
 * Ids that every device derives alike, so the same seeded row merges instead of duplicating.
 */
object SyncIds {
    /** Name-based (type 3) UUID of a default expense category. */
    fun defaultCategory(name: String): UUID =
        UUID.nameUUIDFromBytes("expense_category:$name".toByteArray(Charsets.UTF_8))
}
