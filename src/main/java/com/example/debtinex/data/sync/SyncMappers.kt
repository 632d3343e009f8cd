package com.example.debtinex.data.sync

import com.example.debtinex.data.db.entity.ExpenseCategoryEntity
import com.example.debtinex.data.db.entity.ExpenseEntity
import com.example.debtinex.data.db.entity.ExpenseTemplateEntity
import com.example.debtinex.data.db.entity.PersonEntity
import com.example.debtinex.data.db.entity.TransactionEntity
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.model.TransactionType
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// JSONObject ↔ entity translation for the sync wire format.
//
// Wire rules:
//   - UUIDs: standard string form.
//   - Dates: ISO-8601 with fractional seconds and offset, UTC,
//     `yyyy-MM-dd'T'HH:mm:ss.SSSXXX`.
//   - Nullable fields: explicit JSON null.
//   - Monetary `amount` is a JSON string ("1234567.50"), never a float,
//     so the value survives transport exactly.
//   - `deleted_at`: null = live, non-null = tombstone. `toWire` writes
//     whatever `deleted_at` the row holds, and `personFrom`/etc. carry
//     the inbound `deleted_at` straight into the row.

/**
 * Object-with-methods mapper that translates between the local Room
 * entities and the backend's wire JSON.
 *
 * A missing or malformed required field makes the `*From` function
 * return `null` instead of throwing.
 */
object SyncMappers {

    // MARK: Date formatting

    /**
     * Wire date format, always UTC.
     *
     * US locale pins the digits so device locale does not change the format.
     * The zone is fixed here; [formatDate] has no TimeZone parameter.
     */
    private val iso: SimpleDateFormat
        get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply {
            // A fresh formatter is built on every access, so no SimpleDateFormat instance, which
            // keeps mutable parse state, is shared between threads.
            timeZone = TimeZone.getTimeZone("UTC")
        }

    /** Wire date for a [Date] (ISO-8601, UTC, fractional seconds). */
    fun formatDate(date: Date): String = iso.format(date)

    /**
     * Parses a wire date, tolerating precision/offset variations:
     * `+00:00`, `Z` (via XXX), with or without fractional seconds, and
     * 6-digit fractions. Returns `null` for a null/blank value or if it
     * can't parse — callers treat that as "missing".
     */
    fun parseDate(value: String?): Date? {
        // Blank text and the empty string from a missing field both end here without trying any
        // pattern.
        if (value.isNullOrBlank()) return null
        // SimpleDateFormat reads all fraction digits as milliseconds, so the fraction is cut or
        // padded to three digits first: ".123456" is 123 ms and ".5" is 500 ms.
        val text = value.replace(Regex("\\.(\\d+)")) { "." + it.groupValues[1].take(3).padEnd(3, '0') }
        // Patterns are tried in order and the first one that parses wins.
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",   // millis + offset
            "yyyy-MM-dd'T'HH:mm:ssXXX",        // no fraction + offset
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX", // microseconds
        )
        for (p in patterns) {
            try {
                val f = SimpleDateFormat(p, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                return f.parse(text)
            } catch (_: Throwable) {
                // Any parse failure, not just ParseException, falls through to the next pattern.
                continue
            }
        }
        // No pattern matched. Callers read this as missing: required dates fall back to the
        // current time and optional ones stay null.
        return null
    }

    // MARK: JSON helpers

    /** Adds the universal sync keys every wire row carries. */
    private fun JSONObject.putSync(id: UUID, updatedAt: Date, deletedAt: Date?): JSONObject {
        put("id", id.toString())
        put("updated_at", formatDate(updatedAt))
        // The key is always written, as JSON null for a live row, so the receiver can tell live
        // rows from tombstones.
        put("deleted_at", if (deletedAt == null) JSONObject.NULL else formatDate(deletedAt))
        return this
    }

    /**
     * Wire amount: JSON string, exactly 2 decimal places, HALF_UP.
     */
    private fun wire(amount: BigDecimal): String =
        amount.setScale(2, RoundingMode.HALF_UP).toPlainString()

    /** Parses a UUID string field, or `null` if absent/malformed. */
    private fun JSONObject.optUuid(name: String): UUID? {
        // isNull is true both for an absent key and for an explicit JSON null.
        if (isNull(name)) return null
        return try {
            // A malformed UUID string throws here and is reported as null rather than propagated.
            UUID.fromString(getString(name))
        } catch (_: Throwable) {
            null
        }
    }

    /** A string field, or `null` if absent/NULL/empty. */
    private fun JSONObject.optText(name: String): String? {
        if (isNull(name)) return null
        // Empty text counts as absent, so a row stores null or its own default instead of "".
        val s = optString(name)
        return if (s.isNotEmpty()) s else null
    }

    // MARK: - PersonEntity ↔ JSON

    /** Entity → wire JSON, tagged `"entity": "person"`. */
    fun toWire(person: PersonEntity): JSONObject = JSONObject()
        .put("entity", "person")
        .putSync(person.id, person.updatedAt, person.deletedAt)
        .put("name", person.name)
        .put("currencies", JSONArray(person.currencies))
        .put("is_archived", person.isArchived)
        .put("archived_at", if (person.archivedAt == null) JSONObject.NULL else formatDate(person.archivedAt))
        .put("reminder_at", if (person.reminderDate == null) JSONObject.NULL else formatDate(person.reminderDate))
        .put("created_at", formatDate(person.createdAt))

    /** Wire JSON → entity, or `null` if `id` is bad. */
    fun personFrom(json: JSONObject): PersonEntity? {
        // A row with an unusable id is skipped entirely, since there is nothing to match it
        // against locally.
        val id = json.optUuid("id") ?: return null
        // `currencies` is a string list with empty entries dropped; a
        // missing array falls back to the base currency.
        val currencies = json.optJSONArray("currencies")?.let { arr ->
            (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotEmpty() }
        } ?: listOf("UZS")

        // Absent or unparseable optional dates become null. Missing created_at and updated_at
        // become the current time, so the same payload parsed twice can yield different
        // timestamps.
        return PersonEntity(
            id = id,
            name = json.optString("name"),
            currencies = currencies,
            createdAt = json.optString("created_at").let(::parseDate) ?: Date(),
            reminderDate = json.optString("reminder_at").let(::parseDate),
            isArchived = json.optBoolean("is_archived"),
            archivedAt = json.optString("archived_at").let(::parseDate),
            updatedAt = json.optString("updated_at").let(::parseDate) ?: Date(),
            deletedAt = json.optString("deleted_at").let(::parseDate),
        )
    }

    // MARK: - TransactionEntity ↔ JSON

    /** Entity → wire JSON, tagged `"entity": "transaction"`. */
    fun toWire(transaction: TransactionEntity): JSONObject = JSONObject()
        .put("entity", "transaction")
        .putSync(transaction.id, transaction.updatedAt, transaction.deletedAt)
        .put("person_id", transaction.personId.toString())
        .put("parent_id", transaction.parentTransactionId?.toString() ?: JSONObject.NULL)
        .put("type", transaction.type.name.lowercase())
        .put("amount", wire(transaction.amount))
        .put("currency", transaction.currencyCode)
        .put("note", transaction.note.ifEmpty { JSONObject.NULL })
        .put("date", formatDate(transaction.date))

    /** Wire JSON → entity, or `null` if `id`/required fields are bad. */
    fun transactionFrom(json: JSONObject): TransactionEntity? {
        val id = json.optUuid("id") ?: return null
        // A transaction without a valid person_id is dropped, so every stored transaction has an
        // owner.
        val personId = json.optUuid("person_id") ?: return null
        val type = try {
            // The wire sends the enum name in lower case, and upper-casing maps it back to the
            // constant. An unknown type makes valueOf throw, and the whole row is dropped.
            TransactionType.valueOf(json.optString("type").uppercase())
        } catch (_: Throwable) {
            return null
        }
        // A malformed parent_id becomes null without rejecting the row, unlike id and person_id.
        val parentId = json.optUuid("parent_id")
        val amount = try {
            // Parsing the string keeps the exact decimal. A missing or non-numeric amount throws,
            // and the row is dropped rather than stored as zero.
            BigDecimal(json.optString("amount"))
        } catch (_: Throwable) {
            return null
        }

        // An absent or empty note maps to "", the inverse of toWire writing an empty note as JSON
        // null. An empty currency falls back to "UZS".
        return TransactionEntity(
            id = id,
            personId = personId,
            parentTransactionId = parentId,
            amount = amount,
            type = type,
            note = json.optText("note") ?: "",
            date = json.optString("date").let(::parseDate) ?: Date(),
            currencyCode = json.optString("currency").let { it.ifEmpty { "UZS" } },
            updatedAt = json.optString("updated_at").let(::parseDate) ?: Date(),
            deletedAt = json.optString("deleted_at").let(::parseDate),
        )
    }

    // MARK: - ExpenseCategoryEntity ↔ JSON

    /** Entity → wire JSON, tagged `"entity": "expense_category"`. */
    fun toWire(category: ExpenseCategoryEntity): JSONObject = JSONObject()
        .put("entity", "expense_category")
        .putSync(category.id, category.updatedAt, category.deletedAt)
        .put("name", category.name)
        .put("icon", category.icon)
        .put("color_hex", category.colorHex)
        .put("is_default", category.isDefault)
        .put("is_archived", category.isArchived)
        .put("created_at", formatDate(category.createdAt))

    /** Wire JSON → entity, or `null` if `id` is bad. */
    fun categoryFrom(json: JSONObject): ExpenseCategoryEntity? {
        val id = json.optUuid("id") ?: return null
        // The colour falls back to "007AFF" when absent or empty. Its value is not checked against
        // any list, unlike the icon.
        return ExpenseCategoryEntity(
            id = id,
            name = json.optString("name"),
            // Validate the icon against the canonical allow-list.
            // A disallowed/absent icon falls back to `more_horiz`.
            icon = json.optText("icon")
                ?.takeIf { it in ExpenseCategory.availableIcons }
                ?: "more_horiz",
            colorHex = json.optText("color_hex") ?: "007AFF",
            isDefault = json.optBoolean("is_default"),
            isArchived = json.optBoolean("is_archived"),
            createdAt = json.optString("created_at").let(::parseDate) ?: Date(),
            updatedAt = json.optString("updated_at").let(::parseDate) ?: Date(),
            deletedAt = json.optString("deleted_at").let(::parseDate),
        )
    }

    // MARK: - ExpenseEntity ↔ JSON

    /** Entity → wire JSON, tagged `"entity": "expense"`. */
    fun toWire(expense: ExpenseEntity): JSONObject = JSONObject()
        .put("entity", "expense")
        .putSync(expense.id, expense.updatedAt, expense.deletedAt)
        .put("category_id", expense.categoryId?.toString() ?: JSONObject.NULL)
        .put("amount", wire(expense.amount))
        .put("currency", expense.currencyCode)
        .put("note", expense.note ?: JSONObject.NULL)
        .put("date", formatDate(expense.date))
        .put("created_at", formatDate(expense.createdAt))

    /** Wire JSON → entity, or `null` if `id`/required fields are bad. */
    fun expenseFrom(json: JSONObject): ExpenseEntity? {
        val id = json.optUuid("id") ?: return null
        // Same rule as transactions: an expense needs a parseable amount or the row is dropped.
        val amount = try {
            BigDecimal(json.optString("amount"))
        } catch (_: Throwable) {
            return null
        }

        // Currency, category and note are optional here. An empty currency becomes "UZS", and a
        // malformed category_id becomes null.
        return ExpenseEntity(
            id = id,
            amount = amount,
            currencyCode = json.optString("currency").let { it.ifEmpty { "UZS" } },
            date = json.optString("date").let(::parseDate) ?: Date(),
            note = json.optText("note"),
            categoryId = json.optUuid("category_id"),
            createdAt = json.optString("created_at").let(::parseDate) ?: Date(),
            updatedAt = json.optString("updated_at").let(::parseDate) ?: Date(),
            deletedAt = json.optString("deleted_at").let(::parseDate),
        )
    }

    // MARK: - ExpenseTemplateEntity ↔ JSON

    /** Entity → wire JSON, tagged `"entity": "expense_template"`. */
    fun toWire(template: ExpenseTemplateEntity): JSONObject = JSONObject()
        .put("entity", "expense_template")
        .putSync(template.id, template.updatedAt, template.deletedAt)
        .put("category_id", template.categoryId?.toString() ?: JSONObject.NULL)
        .put("name", template.name)
        .put("amount", template.amount?.let { wire(it) } ?: JSONObject.NULL)
        .put("note", template.note ?: JSONObject.NULL)

    /** Wire JSON → entity, or `null` if `id` is bad. */
    fun templateFrom(json: JSONObject): ExpenseTemplateEntity? {
        val id = json.optUuid("id") ?: return null
        // Unlike transactions and expenses, an unparseable template amount only clears the amount
        // and keeps the row.
        val amount = json.optText("amount")?.let { s ->
            try {
                BigDecimal(s)
            } catch (_: Throwable) {
                null
            }
        }

        return ExpenseTemplateEntity(
            id = id,
            name = json.optString("name"),
            categoryId = json.optUuid("category_id"),
            amount = amount,
            note = json.optText("note"),
            // Stored as epoch millis; falls back to now when absent.
            createdAt = json.optString("created_at").let(::parseDate)?.time
                ?: System.currentTimeMillis(),
            updatedAt = json.optString("updated_at").let(::parseDate) ?: Date(),
            deletedAt = json.optString("deleted_at").let(::parseDate),
        )
    }
}
