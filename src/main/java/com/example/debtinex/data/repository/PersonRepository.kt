/*
 * Exposes people from the person DAO as domain Person objects and writes person changes back
 * through the same DAOs. Read methods return Flows that re-emit when the underlying DAO flows
 * change. The two "with transactions" reads combine a person flow with a transaction flow and
 * build a two-level tree: top-level transactions, each holding its child transactions, both sorted
 * newest first. Every write except findOrCreateByName ends by calling requestSync on the lazily
 * obtained SyncEngine, after the DAO calls return.
 */
package com.example.debtinex.data.repository

import com.example.debtinex.data.db.dao.PersonDao
import com.example.debtinex.data.db.dao.TransactionDao
import com.example.debtinex.data.db.entity.PersonEntity
import com.example.debtinex.data.model.Person
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.data.sync.SyncEngine
import dagger.Lazy
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

// Repository — 상태 없이 DB 연산만 담당하는 중간 레이어
@Singleton
class PersonRepository @Inject constructor(
    private val personDao: PersonDao,
    private val transactionDao: TransactionDao,
    private val sync: Lazy<SyncEngine>,
) {
    /**
     * Each person is built with an empty transaction list, so balances or history need
     * getAllActiveWithTransactions instead.
     */
    fun getActivePeople(): Flow<List<Person>> =
        personDao.getAllActive().map { it.map { e -> e.toDomain(emptyList()) } }

    /**
     * Emits again whenever either the active-people list or the full transaction list changes.
     * Every person's transactions are found by scanning all transactions, so the work grows with
     * people times transactions.
     */
    fun getAllActiveWithTransactions(): Flow<List<Person>> =
        combine(personDao.getAllActive(), transactionDao.getAll()) { people, allTxs ->
            people.map { entity ->
                val txs = allTxs.filter { it.personId == entity.id }
                // Only one level of nesting is kept. A child whose parent is not a top-level
                // transaction of the same person, including a grandchild, is left out of the
                // result.
                val (parents, children) = txs.partition { it.parentTransactionId == null }
                // For example, top-level A on day 5 and B on day 9, where A has children on days 6
                // and 7, gives [B, A], with A.children = [day 7, day 6].
                val parentTxs = parents.map { p ->
                    Transaction(
                        id = p.id, personId = p.personId, parentTransactionId = null, amount = p.amount,
                        type = p.type, note = p.note, date = p.date, currencyCode = p.currencyCode,
                        children = children.filter { it.parentTransactionId == p.id }
                            .map { c ->
                                Transaction(
                                    id = c.id, personId = c.personId, parentTransactionId = c.parentTransactionId,
                                    amount = c.amount, type = c.type, note = c.note, date = c.date,
                                    currencyCode = c.currencyCode,
                                )
                            }
                            .sortedByDescending { it.date },
                    )
                }.sortedByDescending { it.date }
                entity.toDomain(parentTxs)
            }
        }

    fun getArchivedPeople(): Flow<List<Person>> =
        personDao.getAllArchived().map { it.map { e -> e.toDomain(emptyList()) } }

    /**
     * Emits null while no person row matches the id, even if transactions for that id exist.
     * Otherwise the same tree building as above is applied to this person's transactions.
     */
    fun getPersonWithTransactions(id: UUID): Flow<Person?> =
        combine(personDao.getById(id), transactionDao.getByPerson(id)) { entity, txs ->
            if (entity == null) return@combine null
            val (parents, children) = txs.partition { it.parentTransactionId == null }
            val parentTxs = parents.map { p ->
                Transaction(
                    id = p.id, personId = p.personId, parentTransactionId = null, amount = p.amount,
                    type = p.type, note = p.note, date = p.date, currencyCode = p.currencyCode,
                    children = children.filter { it.parentTransactionId == p.id }
                        .map { c ->
                            Transaction(
                                id = c.id, personId = c.personId, parentTransactionId = c.parentTransactionId,
                                amount = c.amount, type = c.type, note = c.note, date = c.date,
                                currencyCode = c.currencyCode,
                            )
                        }
                        .sortedByDescending { it.date },
                )
            }.sortedByDescending { it.date }
            entity.toDomain(parentTxs)
        }

    suspend fun addPerson(name: String, currencies: List<String>) {
        // The new person is inserted before sync is requested, so the sync sees the new row.
        personDao.insert(PersonEntity(name = name, currencies = currencies))
        sync.get().requestSync()
    }

    // 기존 이름이면 재사용, 없으면 생성
    suspend fun findOrCreateByName(name: String, currency: String): UUID {
        // An existing person with this name is reused, and the currency argument is ignored for
        // them. A new person's id is read from the entity built here rather than from the insert.
        // No sync is requested in either case.
        return personDao.getByName(name)?.id
            ?: PersonEntity(name = name, currencies = listOf(currency)).also { personDao.insert(it) }.id
    }

    suspend fun updatePerson(person: Person) {
        // Every stored field is copied from the Person, but its transactions are not; those are
        // stored only through the transaction DAO.
        personDao.update(
            PersonEntity(
                id = person.id, name = person.name, currencies = person.currencies, createdAt = person.createdAt,
                reminderDate = person.reminderDate, isArchived = person.isArchived, archivedAt = person.archivedAt,
            )
        )
        sync.get().requestSync()
    }

    // 보관 시 알림 날짜는 기본값으로 초기화
    suspend fun archivePerson(person: Person) {
        // Sets archivedAt to the current time and leaves reminderDate out, so the entity's default
        // value is stored.
        personDao.update(
            PersonEntity(
                id = person.id, name = person.name, currencies = person.currencies, createdAt = person.createdAt,
                isArchived = true, archivedAt = Date(),
            )
        )
        sync.get().requestSync()
    }

    suspend fun restorePerson(person: Person) {
        // Restoring also leaves reminderDate out, so a reminder cleared on archive does not come
        // back. archivedAt is cleared.
        personDao.update(
            PersonEntity(
                id = person.id, name = person.name, currencies = person.currencies, createdAt = person.createdAt,
                isArchived = false, archivedAt = null,
            )
        )
        sync.get().requestSync()
    }

    suspend fun deletePerson(person: Person) {
        // 해당 사람의 거래를 먼저 소프트 삭제한 뒤 사람을 소프트 삭제
        transactionDao.softDeleteByPerson(person.id)
        personDao.softDelete(person.id)
        // One sync request covers both soft deletes.
        sync.get().requestSync()
    }

    suspend fun deleteAllDebts() {
        // Soft-deletes every transaction and then every person. A single sync request follows.
        transactionDao.softDeleteAll()
        personDao.softDeleteAll()
        sync.get().requestSync()
    }

    // Entity → Domain 변환
    private fun PersonEntity.toDomain(transactions: List<Transaction>) = Person(
        id = id, name = name, currencies = currencies, createdAt = createdAt,
        reminderDate = reminderDate, isArchived = isArchived, archivedAt = archivedAt,
        transactions = transactions,
    )
}
