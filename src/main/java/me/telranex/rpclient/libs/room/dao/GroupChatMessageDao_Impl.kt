/*
 * Implements the group message queries with one prepared SQLite statement per call inside
 * performSuspending, closing each statement in finally. Reads run without a transaction and writes
 * within one. Insert and update adapters share bindColumns, whose eight positions must match the
 * column lists of both SQL strings. All reads map rows back through __readGroupChatMessage by
 * column name.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.GroupChatMessage

/**
 * Written by hand in the form Room generates. source is stored by its name.
 */
public class GroupChatMessageDao_Impl(
  __db: RoomDatabase,
) : GroupChatMessageDao {
  /**
   * The database handle that every method hands to performSuspending.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfGroupChatMessage: EntityInsertAdapter<GroupChatMessage> = insertAdapter("REPLACE")

  /**
   * IGNORE backs insertOrIgnore and insertOrIgnoreAll; a conflicting row is kept as it was.
   */
  private val __insertAdapterOfGroupChatMessage_1: EntityInsertAdapter<GroupChatMessage> = insertAdapter("IGNORE")

  private val __deleteAdapterOfGroupChatMessage: EntityDeleteOrUpdateAdapter<GroupChatMessage> = object : EntityDeleteOrUpdateAdapter<GroupChatMessage>() {
    protected override fun createQuery(): String = "DELETE FROM `group_chat_messages` WHERE `id` = ?"

    // Only the id is bound, so the message's other fields do not affect which row is removed.
    protected override fun bind(statement: SQLiteStatement, entity: GroupChatMessage) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfGroupChatMessage: EntityDeleteOrUpdateAdapter<GroupChatMessage> = object : EntityDeleteOrUpdateAdapter<GroupChatMessage>() {
    // Positions 1 to 8 come from bindColumns and the id repeats at 9. With no nullif, a message
    // still holding id 0 matches only a row whose id is 0.
    protected override fun createQuery(): String = "UPDATE OR ABORT `group_chat_messages` SET `id` = ?,`sessionId` = ?,`createTime` = ?,`source` = ?,`content` = ?,`speakerCharacterId` = ?,`speakerNameSnapshot` = ?,`generationBatchId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: GroupChatMessage) {
      bindColumns(statement, entity)
      statement.bindLong(9, entity.id)
    }
  }

  /**
   * The REPLACE and IGNORE adapters differ only in the conflict keyword placed into this template.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<GroupChatMessage> = object : EntityInsertAdapter<GroupChatMessage>() {
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `group_chat_messages` (`id`,`sessionId`,`createTime`,`source`,`content`,`speakerCharacterId`,`speakerNameSnapshot`,`generationBatchId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GroupChatMessage) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 8, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: GroupChatMessage) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.sessionId)
    statement.bindLong(3, entity.createTime)
    // source is written by enum name and read back with valueOf, so renaming a Source constant
    // makes older rows fail to read.
    statement.bindText(4, entity.source.name)
    statement.bindText(5, entity.content)
    // speakerCharacterId and generationBatchId may be null and are then stored as SQL NULL, while
    // speakerNameSnapshot is always bound as text.
    entity.speakerCharacterId.let { if (it == null) statement.bindNull(6) else statement.bindLong(6, it) }
    statement.bindText(7, entity.speakerNameSnapshot)
    entity.generationBatchId.let { if (it == null) statement.bindNull(8) else statement.bindText(8, it) }
  }

  /**
   * Returns the row id SQLite reports, which for an id of 0 is the one it just assigned.
   */
  public override suspend fun insertOrReplace(`data`: GroupChatMessage): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatMessage.insertAndReturnId(_connection, data)
  }

  /**
   * Returns one id per message in input order, all inserted within a single transaction.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<GroupChatMessage>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatMessage.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: GroupChatMessage): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatMessage_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<GroupChatMessage>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupChatMessage_1.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun delete(`data`: GroupChatMessage): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGroupChatMessage.handle(_connection, data)
  }

  /**
   * An id with no row changes nothing and raises no error.
   */
  public override suspend fun update(`data`: GroupChatMessage): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGroupChatMessage.handle(_connection, data)
  }

  public override suspend fun getMessagesBySessionId(sessionId: Long): List<GroupChatMessage> {
    val _sql: String = "SELECT * FROM group_chat_messages WHERE sessionId = ? ORDER BY createTime ASC, id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sessionId)
        val _result: MutableList<GroupChatMessage> = mutableListOf()
        // step() advances row by row in createTime then id order; a session without messages gives
        // an empty list.
        while (_stmt.step()) {
          _result.add(__readGroupChatMessage(_stmt))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getMessageById(id: Long): GroupChatMessage? {
    val _sql: String = "SELECT * FROM group_chat_messages WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // No matching row makes step() return false and the result null.
        if (_stmt.step()) __readGroupChatMessage(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateMessageContent(id: Long, content: String): Unit {
    val _sql: String = "UPDATE group_chat_messages SET content = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, content)
        _stmt.bindLong(2, id)
        // The step result is ignored; an unknown id leaves the table unchanged.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteMessageById(id: Long): Unit {
    val _sql: String = "DELETE FROM group_chat_messages WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // Removing an id that has no row is not an error; the statement simply deletes nothing.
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
  private fun __readGroupChatMessage(_stmt: SQLiteStatement): GroupChatMessage {
    // getColumnIndexOrThrow fails when a named column is absent, so a schema rename shows up here
    // as an error.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    // Arguments are positional and must follow the GroupChatMessage constructor; Source.valueOf
    // throws IllegalArgumentException for text that names no constant.
    return GroupChatMessage(
      _stmt.getLong(_column("id")),
      _stmt.getLong(_column("sessionId")),
      _stmt.getLong(_column("createTime")),
      GroupChatMessage.Source.valueOf(_stmt.getText(_column("source"))),
      _stmt.getText(_column("content")),
      _column("speakerCharacterId").let { if (_stmt.isNull(it)) null else _stmt.getLong(it) },
      _stmt.getText(_column("speakerNameSnapshot")),
      _column("generationBatchId").let { if (_stmt.isNull(it)) null else _stmt.getText(it) },
    )
  }

  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
