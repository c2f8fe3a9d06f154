/*
 * Implements the chat message queries by preparing one SQLite statement per call inside
 * performSuspending, binding arguments by position, stepping it and closing it in finally. Reads
 * run without a transaction and writes inside one. Entity inserts and updates share bindColumns,
 * so the column lists in their SQL and the bind positions must agree. Every read turns rows back
 * into entities through __readChatMessage.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.ChatMessage

/**
 * Written by hand in the form Room generates. createdAt is stored in the createTime column, and source by its name.
 */
public class ChatMessageDao_Impl(
  __db: RoomDatabase,
) : ChatMessageDao {
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfChatMessage: EntityInsertAdapter<ChatMessage> = insertAdapter("REPLACE")

  /**
   * IGNORE backs insertOrIgnore and insertOrIgnoreAll, leaving a conflicting row as it was.
   */
  private val __insertAdapterOfChatMessage_1: EntityInsertAdapter<ChatMessage> = insertAdapter("IGNORE")

  /**
   * Only the id is bound, so the other fields of the given entity play no part in which row is
   * removed.
   */
  private val __deleteAdapterOfChatMessage: EntityDeleteOrUpdateAdapter<ChatMessage> = object : EntityDeleteOrUpdateAdapter<ChatMessage>() {
    protected override fun createQuery(): String = "DELETE FROM `chat_messages` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ChatMessage) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfChatMessage: EntityDeleteOrUpdateAdapter<ChatMessage> = object : EntityDeleteOrUpdateAdapter<ChatMessage>() {
    // Positions 1 to 6 come from bindColumns and position 7 repeats the id. There is no nullif
    // here, so an entity still holding id 0 matches only a row whose id is 0.
    protected override fun createQuery(): String = "UPDATE OR ABORT `chat_messages` SET `id` = ?,`sessionId` = ?,`createTime` = ?,`source` = ?,`content` = ?,`coveredMessageId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ChatMessage) {
      bindColumns(statement, entity)
      statement.bindLong(7, entity.id)
    }
  }

  /**
   * Builds the REPLACE and IGNORE insert adapters from one template, so the two differ only in the
   * conflict keyword placed into the SQL.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<ChatMessage> = object : EntityInsertAdapter<ChatMessage>() {
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `chat_messages` (`id`,`sessionId`,`createTime`,`source`,`content`,`coveredMessageId`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChatMessage) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 6, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: ChatMessage) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.sessionId)
    statement.bindLong(3, entity.createdAt)
    statement.bindText(4, entity.source.name)
    statement.bindText(5, entity.content)
    // A null coveredMessageId is stored as SQL NULL, so such a row never passes the >= test in
    // deleteSummariesCoveringMessage and sorts last in getLatestSummary.
    entity.coveredMessageId.let { if (it == null) statement.bindNull(6) else statement.bindLong(6, it) }
  }

  /**
   * Returns the row id SQLite reports for the inserted row, which for an id of 0 is the one it
   * just assigned.
   */
  public override suspend fun insertOrReplace(`data`: ChatMessage): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatMessage.insertAndReturnId(_connection, data)
  }

  /**
   * Returns one id per entity in input order, all inserted within a single transaction.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<ChatMessage>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatMessage.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: ChatMessage): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatMessage_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<ChatMessage>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatMessage_1.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun delete(`data`: ChatMessage): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfChatMessage.handle(_connection, data)
  }

  /**
   * Changes nothing and raises no error when no row has the entity's id.
   */
  public override suspend fun update(`data`: ChatMessage): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfChatMessage.handle(_connection, data)
  }

  public override suspend fun getMessageById(id: Long): ChatMessage? {
    val _sql: String = "SELECT * FROM chat_messages WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // step() returns false when no row matches, giving null; only the first row is read.
        if (_stmt.step()) __readChatMessage(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMessagesBySessionId(sessionId: Long, summary: ChatMessage.Source): List<ChatMessage> {
    val _sql: String = "SELECT * FROM chat_messages WHERE sessionId = ? AND source != ? ORDER BY createTime ASC, id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        // The enum name is bound as text because source is stored as text, so the != filter
        // compares names.
        _stmt.bindText(2, summary.name)
        val _result: MutableList<ChatMessage> = mutableListOf()
        // Each step() moves to the next row; the loop ends after the last one, and an empty
        // session gives an empty list.
        while (_stmt.step()) {
          _result.add(__readChatMessage(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLatestSummary(sessionId: Long, summary: ChatMessage.Source): ChatMessage? {
    val _sql: String = "SELECT * FROM chat_messages WHERE sessionId = ? AND source = ? ORDER BY coveredMessageId DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        _stmt.bindText(2, summary.name)
        if (_stmt.step()) __readChatMessage(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateMessageContent(id: Long, content: String): Unit {
    val _sql: String = "UPDATE chat_messages SET content = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, content)
        _stmt.bindLong(2, id)
        // The step result is ignored: an id with no row leaves the table as it was and raises no
        // error.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteMessageById(id: Long): Unit {
    val _sql: String = "DELETE FROM chat_messages WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A summary covers messageId when its coveredMessageId is at or after it.
   */
  public override suspend fun deleteSummariesCoveringMessage(sessionId: Long, messageId: Long, summary: ChatMessage.Source): Unit {
    val _sql: String = "DELETE FROM chat_messages WHERE sessionId = ? AND source = ? AND coveredMessageId >= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        _stmt.bindText(2, summary.name)
        // With messageId 50, summaries with coveredMessageId 75 and 50 are removed, while one at
        // 40 stays.
        _stmt.bindLong(3, messageId)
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
  private fun __readChatMessage(_stmt: SQLiteStatement): ChatMessage {
    // getColumnIndexOrThrow fails when the result has no column of that name, so a renamed column
    // shows up as an error here rather than as wrong data.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    // Arguments are positional, so their order has to follow the ChatMessage constructor.
    // Source.valueOf throws IllegalArgumentException for stored text that names no Source
    // constant.
    return ChatMessage(
      _stmt.getLong(_column("id")),
      _stmt.getLong(_column("sessionId")),
      _stmt.getLong(_column("createTime")),
      ChatMessage.Source.valueOf(_stmt.getText(_column("source"))),
      _stmt.getText(_column("content")),
      _column("coveredMessageId").let { if (_stmt.isNull(it)) null else _stmt.getLong(it) },
    )
  }

  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
