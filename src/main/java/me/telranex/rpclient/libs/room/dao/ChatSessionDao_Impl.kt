/*
 * Implements the session queries by preparing, binding, stepping and closing one SQLite statement
 * per call inside performSuspending. Reads run without a transaction and writes inside one.
 * Inserts and updates share bindColumns, whose twelve positions must line up with the column lists
 * in both SQL strings. Every read maps rows back through __readChatSession by column name.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.ChatSession

/**
 * Written by hand in the form Room generates; no annotation processor runs.
 */
public class ChatSessionDao_Impl(
  __db: RoomDatabase,
) : ChatSessionDao {
  /**
   * The database handle that every method passes to performSuspending to obtain a connection.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfChatSession: EntityInsertAdapter<ChatSession> = insertAdapter("REPLACE")

  /**
   * IGNORE backs insertOrIgnore and insertOrIgnoreAll; a conflicting row is left as it was.
   */
  private val __insertAdapterOfChatSession_1: EntityInsertAdapter<ChatSession> = insertAdapter("IGNORE")

  private val __deleteAdapterOfChatSession: EntityDeleteOrUpdateAdapter<ChatSession> = object : EntityDeleteOrUpdateAdapter<ChatSession>() {
    protected override fun createQuery(): String = "DELETE FROM `chat_sessions` WHERE `id` = ?"

    // Only the id is bound, so any other field of the passed session is ignored when choosing the
    // row to delete.
    protected override fun bind(statement: SQLiteStatement, entity: ChatSession) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfChatSession: EntityDeleteOrUpdateAdapter<ChatSession> = object : EntityDeleteOrUpdateAdapter<ChatSession>() {
    // Binds positions 1 to 12 through bindColumns and repeats the id at 13. There is no nullif
    // here, so a session still holding id 0 matches only a row whose id is 0.
    protected override fun createQuery(): String = "UPDATE OR ABORT `chat_sessions` SET `id` = ?,`characterId` = ?,`createTime` = ?,`latestTime` = ?,`lorebookEntrySet` = ?,`title` = ?,`userNote` = ?,`userName` = ?,`userDescription` = ?,`creatorNotes` = ?,`worldInfoStateJson` = ?,`autoSummaryPaused` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ChatSession) {
      bindColumns(statement, entity)
      statement.bindLong(13, entity.id)
    }
  }

  /**
   * One template serves both conflict modes; the keyword is the only part that differs.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<ChatSession> = object : EntityInsertAdapter<ChatSession>() {
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `chat_sessions` (`id`,`characterId`,`createTime`,`latestTime`,`lorebookEntrySet`,`title`,`userNote`,`userName`,`userDescription`,`creatorNotes`,`worldInfoStateJson`,`autoSummaryPaused`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChatSession) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 12, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: ChatSession) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.characterId)
    statement.bindLong(3, entity.createTime)
    statement.bindLong(4, entity.latestTime)
    statement.bindText(5, entity.lorebookEntrySet)
    statement.bindText(6, entity.title)
    statement.bindText(7, entity.userNote)
    statement.bindText(8, entity.userName)
    statement.bindText(9, entity.userDescription)
    // creatorNotes is the only field bound with a null check here; null is stored as SQL NULL
    // rather than as empty text.
    entity.creatorNotes.let { if (it == null) statement.bindNull(10) else statement.bindText(10, it) }
    statement.bindText(11, entity.worldInfoStateJson)
    // The Boolean is stored as 1 or 0. The reader treats any nonzero value as true, so a stored 2
    // would read back as true.
    statement.bindLong(12, if (entity.autoSummaryPaused) 1L else 0L)
  }

  /**
   * Returns the row id SQLite reports, which for an id of 0 is the one it just assigned.
   */
  public override suspend fun insertOrReplace(`data`: ChatSession): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatSession.insertAndReturnId(_connection, data)
  }

  /**
   * Returns one id per session in input order, all written within a single transaction.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<ChatSession>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatSession.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: ChatSession): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatSession_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<ChatSession>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatSession_1.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun delete(`data`: ChatSession): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfChatSession.handle(_connection, data)
  }

  /**
   * A session whose id has no row changes nothing and raises no error.
   */
  public override suspend fun update(`data`: ChatSession): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfChatSession.handle(_connection, data)
  }

  public override suspend fun getAllSessions(): List<ChatSession> {
    val _sql: String = "SELECT * FROM chat_sessions ORDER BY latestTime DESC, id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ChatSession> = mutableListOf()
        // Every row is read in the listing's order; an empty table gives an empty list.
        while (_stmt.step()) _result.add(__readChatSession(_stmt))
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSessionById(id: Long): ChatSession? {
    val _sql: String = "SELECT * FROM chat_sessions WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // False from step() means no row, giving null; only the first row is read.
        if (_stmt.step()) __readChatSession(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateTitle(id: Long, title: String): Unit {
    val _sql: String = "UPDATE chat_sessions SET title = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, title)
        _stmt.bindLong(2, id)
        // The step result is not checked, so an unknown id leaves the table unchanged without an
        // error.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only latestTime changes; the order of getAllSessions follows from this value.
   */
  public override suspend fun updateLatestTime(id: Long, latestTime: Long): Unit {
    val _sql: String = "UPDATE chat_sessions SET latestTime = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, latestTime)
        _stmt.bindLong(2, id)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both columns change in one UPDATE, so no reader sees a new latestTime paired with the old
   * worldInfoStateJson.
   */
  public override suspend fun updateGenerationMetadata(sessionId: Long, latestTime: Long, worldInfoStateJson: String): Unit {
    val _sql: String = "UPDATE chat_sessions SET latestTime = ?, worldInfoStateJson = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, latestTime)
        _stmt.bindText(2, worldInfoStateJson)
        _stmt.bindLong(3, sessionId)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM chat_sessions WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        _stmt.step()
        Unit
      } finally {
        // Closing in finally frees the statement even when step() throws, for example on a failing
        // constraint.
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row. Columns are found by name, so the column order of the SELECT does not
   * matter.
   */
  private fun __readChatSession(_stmt: SQLiteStatement): ChatSession {
    // Columns are looked up by name, and getColumnIndexOrThrow fails if one is missing, so a
    // schema rename surfaces here as an error.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    // Arguments are positional and must follow the ChatSession constructor order; creatorNotes
    // reads back as null when the column holds NULL.
    return ChatSession(
      _stmt.getLong(_column("id")),
      _stmt.getLong(_column("characterId")),
      _stmt.getLong(_column("createTime")),
      _stmt.getLong(_column("latestTime")),
      _stmt.getText(_column("lorebookEntrySet")),
      _stmt.getText(_column("title")),
      _stmt.getText(_column("userNote")),
      _stmt.getText(_column("userName")),
      _stmt.getText(_column("userDescription")),
      _column("creatorNotes").let { if (_stmt.isNull(it)) null else _stmt.getText(it) },
      _stmt.getText(_column("worldInfoStateJson")),
      _stmt.getLong(_column("autoSummaryPaused")) != 0L,
    )
  }

  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
