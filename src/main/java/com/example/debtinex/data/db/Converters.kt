package com.example.debtinex.data.db

import androidx.room.TypeConverter
import com.example.debtinex.data.model.TransactionType
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * Column forms: UUID as its string, Date as epoch milliseconds, BigDecimal as its plain string (exact),
 * a currency list as comma-joined codes, TransactionType by name.
 */
class Converters {
    @TypeConverter
    fun fromUuid(value: UUID?): String? = value?.toString()

    @TypeConverter
    fun toUuid(value: String?): UUID? = value?.let(UUID::fromString)

    @TypeConverter
    fun fromDate(value: Date?): Long? = value?.time

    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let(::Date)

    @TypeConverter
    fun fromBigDecimal(value: BigDecimal?): String? = value?.toPlainString()

    @TypeConverter
    fun toBigDecimal(value: String?): BigDecimal? = value?.let(::BigDecimal)

    @TypeConverter
    fun fromList(value: List<String>?): String? = value?.joinToString(",")

    @TypeConverter
    fun toList(value: String?): List<String>? = value?.split(",")?.filter { it.isNotEmpty() }

    @TypeConverter
    fun fromType(value: TransactionType?): String? = value?.name

    @TypeConverter
    fun toType(value: String?): TransactionType? = value?.let(TransactionType::valueOf)
}
