/*
 * Implements LLMRequestLogDao on the llm_request_logs table with prepared SQLite statements. The
 * write adapters are built once and share bindColumns, and every call runs through
 * performSuspending: read-only for queries, inside a transaction for writes. getLogOverviews pages
 * through the logs newest id first and returns shortened previews plus full lengths, so a list
 * never loads whole request or response bodies. getRequestJson and getResponseJson then load a
 * single body on demand.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.LLMRequestLog
import me.telranex.rpclient.libs.room.model.LLMRequestLogOverview

/**
 * Written by hand in the form Room generates, for RequestLogDatabase.
 */
public class LLMRequestLogDao_Impl(
  __db: RoomDatabase,
) : LLMRequestLogDao {
  /**
   * The only database handle; every call of this instance goes through it.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfLLMRequestLog: EntityInsertAdapter<LLMRequestLog> = insertAdapter("REPLACE")

  /**
   * Used by insertOrIgnore and insertOrIgnoreAll.
   */
  private val __insertAdapterOfLLMRequestLog_1: EntityInsertAdapter<LLMRequestLog> = insertAdapter("IGNORE")

  /**
   * Matches on id alone; the other fields of the entity are not bound.
   */
  private val __deleteAdapterOfLLMRequestLog: EntityDeleteOrUpdateAdapter<LLMRequestLog> = object : EntityDeleteOrUpdateAdapter<LLMRequestLog>() {
    protected override fun createQuery(): String = "DELETE FROM `llm_request_logs` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: LLMRequestLog) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfLLMRequestLog: EntityDeleteOrUpdateAdapter<LLMRequestLog> = object : EntityDeleteOrUpdateAdapter<LLMRequestLog>() {
    // Positions 1 to 9 come from bindColumns and position 10 is the WHERE id. OR ABORT fails the
    // statement on a constraint violation.
    protected override fun createQuery(): String = "UPDATE OR ABORT `llm_request_logs` SET `id` = ?,`createTime` = ?,`providerName` = ?,`providerType` = ?,`protocol` = ?,`model` = ?,`isStreaming` = ?,`requestJson` = ?,`responseJson` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: LLMRequestLog) {
      bindColumns(statement, entity)
      statement.bindLong(10, entity.id)
    }
  }

  /**
   * The conflict word is spliced into the SQL text. Only the two fixed words above are passed in.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<LLMRequestLog> = object : EntityInsertAdapter<LLMRequestLog>() {
    // An id of 0 becomes NULL and SQLite assigns a new row id. Any other id targets that row and
    // goes through the conflict rule.
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `llm_request_logs` (`id`,`createTime`,`providerName`,`providerType`,`protocol`,`model`,`isStreaming`,`requestJson`,`responseJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: LLMRequestLog) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 9, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: LLMRequestLog) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.createTime)
    statement.bindText(3, entity.providerName)
    statement.bindText(4, entity.providerType)
    statement.bindText(5, entity.protocol)
    statement.bindText(6, entity.model)
    // isStreaming is stored as 1 or 0, and __readLLMRequestLogOverview turns any nonzero value
    // back into true.
    statement.bindLong(7, if (entity.isStreaming) 1L else 0L)
    statement.bindText(8, entity.requestJson)
    statement.bindText(9, entity.responseJson)
  }

  /**
   * Returns the row id of the written row, including one assigned by SQLite.
   */
  public override suspend fun insertOrReplace(`data`: LLMRequestLog): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLLMRequestLog.insertAndReturnId(_connection, data)
  }

  /**
   * Returns one id per element, in the order of the input list.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<LLMRequestLog>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLLMRequestLog.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: LLMRequestLog): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLLMRequestLog_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<LLMRequestLog>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLLMRequestLog_1.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun delete(`data`: LLMRequestLog): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfLLMRequestLog.handle(_connection, data)
  }

  /**
   * An entity whose id matches no row writes nothing.
   */
  public override suspend fun update(`data`: LLMRequestLog): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLLMRequestLog.handle(_connection, data)
  }

  /**
   * Clears the whole table in one statement inside a transaction. The number of removed rows is
   * not returned.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM llm_request_logs"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both SUBSTR calls take previewLength, so it is bound twice, and SUBSTR counts from 1. With
   * previewLength 100, limit 20 and offset 40, it returns rows 41 to 60 by id descending, each
   * preview at most 100 characters long. A NULL body shows as '' with length 0.
   */
  public override suspend fun getLogOverviews(previewLength: Int, limit: Int, offset: Int): List<LLMRequestLogOverview> {
    val _sql: String = "SELECT id, providerName, providerType, protocol, model, isStreaming, SUBSTR(COALESCE(requestJson, ''), 1, ?) AS requestPreview, SUBSTR(COALESCE(responseJson, ''), 1, ?) AS responsePreview, LENGTH(COALESCE(requestJson, '')) AS requestLength, LENGTH(COALESCE(responseJson, '')) AS responseLength, createTime FROM llm_request_logs ORDER BY id DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The bind positions follow the order of the ? marks in the SQL: both preview lengths,
        // then limit, then offset.
        _stmt.bindLong(1, previewLength.toLong())
        _stmt.bindLong(2, previewLength.toLong())
        _stmt.bindLong(3, limit.toLong())
        _stmt.bindLong(4, offset.toLong())
        val _result: MutableList<LLMRequestLogOverview> = mutableListOf()
        // An offset past the last row yields an empty list, not null.
        while (_stmt.step()) {
          _result.add(__readLLMRequestLogOverview(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRequestJson(id: Long): String? {
    // COALESCE turns a NULL body into '', so a null return only means that no log has the id.
    val _sql: String = "SELECT COALESCE(requestJson, '') FROM llm_request_logs WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        if (_stmt.step()) _stmt.getText(0) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getRequestJson: null only when no log has the id, '' when the body is NULL.
   */
  public override suspend fun getResponseJson(id: Long): String? {
    val _sql: String = "SELECT COALESCE(responseJson, '') FROM llm_request_logs WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        if (_stmt.step()) _stmt.getText(0) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row. Columns are found by name, so the column order of the SELECT does not
   * matter.
   */
  private fun __readLLMRequestLogOverview(_stmt: SQLiteStatement): LLMRequestLogOverview {
    // Columns are looked up by alias, so requestPreview and responseLength must match the AS names
    // in getLogOverviews.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    return LLMRequestLogOverview(
      _stmt.getLong(_column("id")),
      _stmt.getLong(_column("createTime")),
      _stmt.getText(_column("providerName")),
      _stmt.getText(_column("providerType")),
      _stmt.getText(_column("protocol")),
      _stmt.getText(_column("model")),
      _stmt.getLong(_column("isStreaming")) != 0L,
      _stmt.getText(_column("requestPreview")),
      _stmt.getText(_column("responsePreview")),
      _stmt.getLong(_column("requestLength")).toInt(),
      _stmt.getLong(_column("responseLength")).toInt(),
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
