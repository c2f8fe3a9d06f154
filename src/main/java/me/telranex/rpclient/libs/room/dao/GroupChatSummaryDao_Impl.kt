/*
 * Implements GroupChatSummaryDao on the group_chat_summaries table with prepared SQLite
 * statements. The insert, update and delete adapters are built once per instance and share
 * bindColumns. Each query method prepares a statement, binds its parameters, steps through it,
 * maps rows with __readGroupChatSummary and closes the statement in finally. Every call goes
 * through performSuspending, either read-only with no transaction or as a write inside a
 * transaction. Within a session, coveredMessageId orders the summaries, and the latest and
 * previous lookups walk down that column.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.GroupChatSummary

/**
 * Written by hand in the form Room generates, on the coveredMessageId column.
 */
public class GroupChatSummaryDao_Impl(
  __db: RoomDatabase,
) : GroupChatSummaryDao {
  /**
   * The only database handle; every read and write of this instance goes through it.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfGroupChatSummary: EntityInsertAdapter<GroupChatSummary> = insertAdapter("REPLACE")

  /**
   * Used by insertOrIgnore and insertOrIgnoreAll.
   */
  private val __insertAdapterOfGroupChatSummary_1: EntityInsertAdapter<GroupChatSummary> = insertAdapter("IGNORE")

  /**
   * Matches on id alone, so the entity's other fields do not affect which row is removed.
   */
  private val __deleteAdapterOfGroupChatSummary: EntityDeleteOrUpdateAdapter<GroupChatSummary> = object : EntityDeleteOrUpdateAdapter<GroupChatSummary>() {
    protected override fun createQuery(): String = "DELETE FROM `group_chat_summaries` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: GroupChatSummary) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfGroupChatSummary: EntityDeleteOrUpdateAdapter<GroupChatSummary> = object : EntityDeleteOrUpdateAdapter<GroupChatSummary>() {
    // UPDATE OR ABORT fails the statement on a constraint violation instead of replacing or
    // skipping a row. Positions 1 to 5 come from bindColumns and position 6 is the WHERE id.
    protected override fun createQuery(): String = "UPDATE OR ABORT `group_chat_summaries` SET `id` = ?,`sessionId` = ?,`createTime` = ?,`content` = ?,`coveredMessageId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: GroupChatSummary) {
      bindColumns(statement, entity)
      statement.bindLong(6, entity.id)
    }
  }

  /**
   * The conflict word is spliced straight into the SQL. Only the two fixed words above are passed
   * in.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<GroupChatSummary> = object : EntityInsertAdapter<GroupChatSummary>() {
    // With nullif, an id of 0 inserts a new row. An id of 7 writes row 7, which REPLACE overwrites
    // and IGNORE leaves alone if it exists.
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `group_chat_summaries` (`id`,`sessionId`,`createTime`,`content`,`coveredMessageId`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GroupChatSummary) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 5, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: GroupChatSummary) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.sessionId)
    statement.bindLong(3, entity.createTime)
    statement.bindText(4, entity.content)
    statement.bindLong(5, entity.coveredMessageId)
  }

  /**
   * Returns the row id of the written row, including an id assigned by SQLite.
   */
  public override suspend fun insertOrReplace(`data`: GroupChatSummary): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatSummary.insertAndReturnId(_connection, data)
  }

  /**
   * Returns one id per element, in the order of the input list.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<GroupChatSummary>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatSummary.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: GroupChatSummary): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatSummary_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<GroupChatSummary>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatSummary_1.insertAndReturnIdsList(_connection, data)
  }

  /**
   * A summary whose id matches no row changes nothing.
   */
  public override suspend fun delete(`data`: GroupChatSummary): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGroupChatSummary.handle(_connection, data)
  }

  /**
   * Finds the row by id; if no row has that id, nothing is written.
   */
  public override suspend fun update(`data`: GroupChatSummary): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGroupChatSummary.handle(_connection, data)
  }

  /**
   * Returns the summary with the highest coveredMessageId in the session. With summaries covering
   * 10 and 25 it returns the one covering 25. Returns null when the session has none.
   */
  public override suspend fun getLatest(sessionId: Long): GroupChatSummary? {
    val _sql: String = "SELECT * FROM group_chat_summaries WHERE sessionId = ? ORDER BY coveredMessageId DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        if (_stmt.step()) __readGroupChatSummary(_stmt) else null
      } finally {
        // Closing in finally releases the statement even when reading the row throws.
        _stmt.close()
      }
    }
  }

  /**
   * The subquery looks up the given summary's coveredMessageId without checking its session. If
   * summaryId matches no row, the comparison with NULL keeps every row out and the result is null.
   * With summaries covering 10, 25 and 40, passing the id of the 40 one returns the one covering
   * 25.
   */
  public override suspend fun getPreviousById(sessionId: Long, summaryId: Long): GroupChatSummary? {
    val _sql: String = "SELECT * FROM group_chat_summaries WHERE sessionId = ? AND coveredMessageId < (SELECT coveredMessageId FROM group_chat_summaries WHERE id = ?) ORDER BY coveredMessageId DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        _stmt.bindLong(2, summaryId)
        if (_stmt.step()) __readGroupChatSummary(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The comparison is strict, so a coveredMessageId of 25 returns the summary covering 10, never
   * the one covering 25 itself.
   */
  public override suspend fun getPrevious(sessionId: Long, coveredMessageId: Long): GroupChatSummary? {
    val _sql: String = "SELECT * FROM group_chat_summaries WHERE sessionId = ? AND coveredMessageId < ? ORDER BY coveredMessageId DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        _stmt.bindLong(2, coveredMessageId)
        if (_stmt.step()) __readGroupChatSummary(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every summary in the session whose coverage reaches messageId or beyond. With
   * summaries covering 10, 25 and 40 and a messageId of 25, only the one covering 10 stays.
   */
  public override suspend fun deleteCovering(sessionId: Long, messageId: Long): Unit {
    val _sql: String = "DELETE FROM group_chat_summaries WHERE sessionId = ? AND coveredMessageId >= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        _stmt.bindLong(2, messageId)
        // One step runs the DELETE; it produces no rows to read.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rewrites content, coverage and time in place. The row keeps its id and sessionId.
   */
  public override suspend fun updateContent(id: Long, content: String, coveredMessageId: Long, createTime: Long): Unit {
    val _sql: String = "UPDATE group_chat_summaries SET content = ?, coveredMessageId = ?, createTime = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, content)
        _stmt.bindLong(2, coveredMessageId)
        _stmt.bindLong(3, createTime)
        _stmt.bindLong(4, id)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row. Columns are found by name, so the column order of the SELECT does not
   * matter.
   */
  private fun __readGroupChatSummary(_stmt: SQLiteStatement): GroupChatSummary {
    // getColumnIndexOrThrow throws when a named column is absent from the result.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    return GroupChatSummary(
      _stmt.getLong(_column("id")),
      _stmt.getLong(_column("sessionId")),
      _stmt.getLong(_column("createTime")),
      _stmt.getText(_column("content")),
      _stmt.getLong(_column("coveredMessageId")),
    )
  }

  /**
   * Required by the form Room generates for DAO implementations.
   */
  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
