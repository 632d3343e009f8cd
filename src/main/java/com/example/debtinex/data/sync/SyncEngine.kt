package com.example.debtinex.data.sync

import com.example.debtinex.data.db.dao.ExpenseCategoryDao
import com.example.debtinex.data.db.dao.ExpenseDao
import com.example.debtinex.data.db.dao.ExpenseTemplateDao
import com.example.debtinex.data.db.dao.PersonDao
import com.example.debtinex.data.db.dao.TransactionDao
import com.example.debtinex.data.entitlement.EntitlementRepository
import com.example.debtinex.data.entitlement.PremiumFeature
import com.example.debtinex.data.remote.DebtinexApi
import com.example.debtinex.data.session.SessionRepository
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONArray
import org.json.JSONObject

/**
 * Syncs local Room rows with the server: pushes local changes first, then pulls remote changes.
 * All calls are no-ops for guests and users without cloud sync.
 */
@Singleton
class SyncEngine @Inject constructor(
    private val api: DebtinexApi,
    private val session: SessionRepository,
    private val entitlements: EntitlementRepository,
    private val store: SyncStore,
    private val persons: PersonDao,
    private val transactions: TransactionDao,
    private val expenses: ExpenseDao,
    private val categories: ExpenseCategoryDao,
    private val templates: ExpenseTemplateDao,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val running = Mutex()
    private var pending: Job? = null
    /** Set by a push that parked the watermark before rejected rows; the pull then leaves it there. */
    private var parked = false

    /** Coalesces repeated requests into one sync after a quiet window. */
    fun requestSync() {
        // Only the newest request survives its delay. Three calls 500 ms apart produce one sync, 2
        // s after the last call.
        pending?.cancel()
        pending = scope.launch {
            delay(DEBOUNCE_MS)
            sync()
        }
    }

    /** Push-and-pull now. No-ops for guests and users without cloud sync; skips if one is already running. */
    fun syncInBackground() {
        scope.launch { sync() }
    }

    /** Syncs only if the last success is older than [STALE_AFTER_MS]. */
    suspend fun syncIfStale() {
        val now = System.currentTimeMillis()
        // A clock set earlier than the last success gives a negative gap, so the sync is skipped.
        // The window is 15 × 60 × 1000 = 900 000 ms.
        if (now - store.lastSyncedAt().time < STALE_AFTER_MS) return
        sync()
    }

    suspend fun sync() {
        val token = session.token() ?: return
        if (!entitlements.current().allows(PremiumFeature.CloudSync)) return
        // A sync already in progress makes this call return at once rather than wait, so callers
        // never queue behind it.
        if (!running.tryLock()) return
        try {
            push(token)
            pull(token)
            // Reached only when push and pull both finish without throwing. The finally block
            // still releases the lock on any exception.
            store.markSynced()
        } finally {
            running.unlock()
        }
    }

    // MARK: - Push (persons, transactions, categories, templates, expenses)

    private suspend fun push(token: String) {
        val since = store.pushedThrough()
        parked = false
        // The floor is raised to the current watermark before changed rows are gathered.
        SyncClock.raiseFloor(since)

        // (updatedAt, wire) for every changed row, tracked so a partial reject maps back to rows.
        val rows = mutableListOf<Pair<Date, JSONObject>>()
        persons.changedSince(since).forEach { rows.add(it.updatedAt to SyncMappers.toWire(it)) }
        transactions.changedSince(since).forEach { rows.add(it.updatedAt to SyncMappers.toWire(it)) }
        categories.changedSince(since).forEach { rows.add(it.updatedAt to SyncMappers.toWire(it)) }
        templates.changedSince(since).forEach { rows.add(it.updatedAt to SyncMappers.toWire(it)) }
        expenses.changedSince(since).forEach { rows.add(it.updatedAt to SyncMappers.toWire(it)) }
        if (rows.isEmpty()) return

        // A null response leaves the push watermark where it was, so the same rows are collected
        // again on the next sync.
        val result = api.syncPush(token, rows.map { it.second }) ?: return
        val rejected = result.optJSONArray("rejected")

        // With rejections, park the watermark just before the earliest rejected row's own stamp so
        // those rows are pushed again; otherwise advance to the newest pushed row.
        val pushedThrough = if (rejected != null && rejected.length() > 0) {
            val rejectedIds = (0 until rejected.length())
                .mapNotNull { rejected.optJSONObject(it)?.optString("id") }
                .toSet()
            val earliest = rows
                .filter { (_, wire) -> wire.optString("id") in rejectedIds }
                .minOfOrNull { it.first }
            // No rejected id matched a pushed row; fall back to the overall max.
            earliest?.let { parked = true; Date(it.time - 1) } ?: rows.maxOf { it.first }
        } else {
            rows.maxOf { it.first }
        }
        store.setPushedThrough(pushedThrough)
        SyncClock.raiseFloor(pushedThrough)

        // Authoritative rows are applied after the watermark is stored.
        applyChanges(result.optJSONArray("authoritative"))
    }

    // MARK: - Pull

    private suspend fun pull(token: String) {
        repeat(MAX_PAGES) {
            // The cursor is read again on every page because the previous page or a reset changes
            // it.
            val since = store.cursor()
            val result = api.syncPull(token, since) ?: return
            // After a reset the next loop pass re-reads the cursor. That pass still counts toward
            // MAX_PAGES.
            if (result.optString("detail") == SyncEngine.CURSOR_TOO_OLD) {
                store.resetForFullResync()
                // Loop again and re-pull from the reset cursor.
            } else {
                val newest = applyChanges(result.optJSONArray("changes"))
                store.setCursor(result.optLong("cursor"))
                if (newest != null) {
                    // The push watermark moves up to the newest pulled stamp, so rows the pull
                    // just wrote are measured against it on the next push, unless this sync's push
                    // parked it before rejected rows, which must be pushed again.
                    if (!parked) store.setPushedThrough(newest)
                    SyncClock.raiseFloor(newest)
                }
                if (!result.optBoolean("has_more")) return
            }
        }
    }

    // MARK: - Apply

    /** Apply a change batch table by table; returns the newest updated_at in the batch. */
    private suspend fun applyChanges(changes: JSONArray?): Date? {
        changes ?: return null
        val byTable = LinkedHashMap<String, MutableList<JSONObject>>()
        for (i in 0 until changes.length()) {
            // Entries that are not JSON objects are skipped.
            val row = changes.optJSONObject(i) ?: continue
            // A row with no entity is grouped under an empty key that no table below reads, so it
            // is dropped.
            byTable.getOrPut(row.optString("entity")) { mutableListOf() }.add(row)
        }

        byTable["person"].orEmpty().forEach { SyncMappers.personFrom(it)?.let { e -> persons.upsert(e) } }
        // Parents before children so a child's parent row exists by the time the child writes.
        byTable["transaction"].orEmpty()
            .sortedBy { !it.isNull("parent_id") } // rows without a parent sort first
            .forEach { SyncMappers.transactionFrom(it)?.let { e -> transactions.upsert(e) } }
        byTable["expense_category"].orEmpty().forEach { SyncMappers.categoryFrom(it)?.let { e -> categories.upsert(e) } }
        byTable["expense_template"].orEmpty().forEach { SyncMappers.templateFrom(it)?.let { e -> templates.upsert(e) } }
        byTable["expense"].orEmpty().forEach { SyncMappers.expenseFrom(it)?.let { e -> expenses.upsert(e) } }

        // Stamps come from every row in the batch, including rows with unknown entities and rows a
        // mapper turned down.
        val stamps = (0 until changes.length())
            .mapNotNull { SyncMappers.parseDate(changes.optJSONObject(it)?.optString("updated_at")) }
        return stamps.maxOrNull()
    }

    private companion object {
        const val DEBOUNCE_MS = 2_000L
        /**
         * 15 minutes expressed in milliseconds.
         */
        const val STALE_AFTER_MS = 15 * 60 * 1000L
        const val MAX_PAGES = 50 // upper bound on pull pages per sync

        /** Server detail returned when the pull cursor can no longer be resumed from. */
        const val CURSOR_TOO_OLD = "cursor_too_old"
    }
}
