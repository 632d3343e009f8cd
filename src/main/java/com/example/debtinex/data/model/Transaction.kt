package com.example.debtinex.data.model

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Date
import java.util.UUID

/**
 * Root transactions carry their children in children; a child's own children list is not summed by
 * the net or total properties below.
 */
data class Transaction(

    // уникальный идентификатор транзакции
    val id: UUID,

    // ID человека к которому относится транзакция

    val personId: UUID,
    // если не null — это дочерняя транзакция (например "вернул часть")

    val parentTransactionId: UUID? = null,

    // сумма транзакции
    val amount: BigDecimal,

    // тип: BORROW или LEND
    val type: TransactionType,
    // note - заметка (например "Вернул наличными")
    val note: String = "",

    // Время создания транзакции
    val date: Date = Date(),
    val currencyCode: String = "UZS",

    // Дочерние транзакции
    val children: List<Transaction> = emptyList()
) {

    // Это корневая транзакция?

    val isRootTransaction: Boolean
        get() = parentTransactionId == null

    /**
     * LEND counts as positive and BORROW as negative, so a lend of 100 with a borrow child of 30
     * nets 70.
     */
    val signedAmount: BigDecimal
        get() = if (type == TransactionType.LEND) amount else amount.negate()

    val signedNetAmount: BigDecimal
        get() = (listOf(this) + children)
        .fold(BigDecimal.ZERO) { acc, t ->
            acc + t.signedAmount
        }
    // Общая сумма (корень + все дочерние)

    val totalAmount: BigDecimal
        get() = (listOf(this) + children)
            .filter { it.type == this.type } // учитываем только транзакции такого же типа
            .fold(BigDecimal.ZERO) { acc, t -> acc + t.amount }

    // Сколько еще осталось вернуть

    val remainingAmount: BigDecimal
        get() = signedNetAmount.abs()

    /**
     * Formats amount alone, without children, unlike the total and remaining variants.
     */
    fun formattedAmount(): String = format(amount)

    fun formattedAmountWithCurrency(): String =
        "${formattedAmount()} ${Currency.symbolFor(currencyCode)}"


    fun formattedTotalWithCurrency(): String =
        "${format(totalAmount)} ${Currency.symbolFor(currencyCode)}"


    fun formattedRemainingWithCurrency(): String =
        "${format(remainingAmount)} ${Currency.symbolFor(currencyCode)}"


    private fun format(value: BigDecimal): String {
        // Uses the device default locale, so grouping and decimal separators differ per user.
        val formatter = NumberFormat.getNumberInstance().apply {
            // Shows up to two decimals only when the value has a real fraction: 1500.00 prints as
            // 1,500, 12.5 keeps its decimal.
            maximumFractionDigits = if (value.stripTrailingZeros().scale() > 0) 2 else 0
            isGroupingUsed = true
        }
        return formatter.format(value)
    }
}
