package com.example.debtinex.util

import java.math.BigDecimal

/** Zero whatever the scale, so 0.00 counts as zero. */
fun BigDecimal.isZero(): Boolean = signum() == 0

fun BigDecimal.isNotZero(): Boolean = signum() != 0
