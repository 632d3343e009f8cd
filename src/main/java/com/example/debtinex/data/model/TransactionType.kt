package com.example.debtinex.data.model

/**
 * Decides the sign in signedAmount: LEND is positive, BORROW negative.
 */
enum class TransactionType {
    BORROW,  // взял в долг (у меня долг)
    LEND     // дал в долг (мне должны)
}
