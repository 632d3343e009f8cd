package com.example.debtinex.data.sync

import java.util.Date

/**
 * Source of row versions (updatedAt). It never hands out a stamp at or below the raised floor, so a
 * row written after a sync is always newer than the sync watermark, even when the device clock is
 * behind the stamps pulled from the server.
 */
object SyncClock {
    private var floor = 0L

    @Synchronized
    fun now(): Date = Date(maxOf(System.currentTimeMillis(), floor + 1))

    /** Later [now] calls return stamps after [stamp]; the floor never moves down. */
    @Synchronized
    fun raiseFloor(stamp: Date) {
        floor = maxOf(floor, stamp.time)
    }
}
