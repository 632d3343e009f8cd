package com.example.debtinex.data.entitlement

/**
 * readClaims maps only "premium" and "trial". Every other tier value becomes Free.
 */
enum class Tier {
    /** Access during the trial period. */
    Trial,

    /** A verified, paid-for subscription. */
    Premium,

    /** No trial and no subscription. */
    Free
}
