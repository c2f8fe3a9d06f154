/*
 * Implements StoryDao over the stories table with hand-bound statements run through
 * performSuspending: writes run read-write in a transaction, and reads run read-only. The REPLACE
 * and IGNORE insert adapters share one SQL template. Those adapters and the update adapter fill
 * positions 1 to 10 through bindColumns, and __readStory turns rows back into Story objects. Each
 * query closes its statement in finally, and each single-column write returns getTotalChangedRows
 * read from the same connection.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.Story

/**
 * Written by hand in the form Room generates; no annotation processor runs.
 */
public class StoryDao_Impl(
  __db: RoomDatabase,
) : StoryDao {
  /**
   * Every method passes this to performSuspending.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfStory: EntityInsertAdapter<Story> = insertAdapter("REPLACE")

  /**
   * Backs insertOrIgnore and insertOrIgnoreAll; no ABORT adapter exists because no plain insert is
   * implemented here.
   */
  private val __insertAdapterOfStory_1: EntityInsertAdapter<Story> = insertAdapter("IGNORE")

  private val __deleteAdapterOfStory: EntityDeleteOrUpdateAdapter<Story> = object : EntityDeleteOrUpdateAdapter<Story>() {
    // Matches on id only, so delete(data) and deleteById(id) remove the same row.
    protected override fun createQuery(): String = "DELETE FROM `stories` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Story) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfStory: EntityDeleteOrUpdateAdapter<Story> = object : EntityDeleteOrUpdateAdapter<Story>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `stories` SET `id` = ?,`title` = ?,`memory` = ?,`summary` = ?,`authorNote` = ?,`includeUserPersona` = ?,`worldInfoGenerationStep` = ?,`revision` = ?,`createTime` = ?,`latestTime` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Story) {
      bindColumns(statement, entity)
      // Position 11 is the WHERE id; a story with id 5 binds 5 at both position 1 and position 11.
      statement.bindLong(11, entity.id)
    }
  }

  private fun insertAdapter(conflict: String): EntityInsertAdapter<Story> = object : EntityInsertAdapter<Story>() {
    // nullif turns a bound 0 into NULL for the key column; any other id, such as 4, is written as
    // given, and the conflict word decides what a clash does.
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `stories` (`id`,`title`,`memory`,`summary`,`authorNote`,`includeUserPersona`,`worldInfoGenerationStep`,`revision`,`createTime`,`latestTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Story) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 10, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: Story) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.memory)
    statement.bindText(4, entity.summary)
    statement.bindText(5, entity.authorNote)
    // SQLite has no boolean type, so the flag is stored as 1 or 0; __readStory treats any nonzero
    // value as true.
    statement.bindLong(6, if (entity.includeUserPersona) 1L else 0L)
    // worldInfoGenerationStep is an Int widened to Long; updateWorldInfoGenerationStep also writes
    // this column.
    statement.bindLong(7, entity.worldInfoGenerationStep.toLong())
    statement.bindLong(8, entity.revision)
    statement.bindLong(9, entity.createTime)
    statement.bindLong(10, entity.latestTime)
  }

  /**
   * Returns the row id SQLite reports; for a story inserted with id 0, that is the newly assigned
   * id.
   */
  public override suspend fun insertOrReplace(`data`: Story): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStory.insertAndReturnId(_connection, data)
  }

  /**
   * The whole list is written in one transaction; the ids follow the input order.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<Story>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStory.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: Story): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStory_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<Story>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStory_1.insertAndReturnIdsList(_connection, data)
  }

  /**
   * The changed row count from handle is not returned.
   */
  public override suspend fun delete(`data`: Story): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfStory.handle(_connection, data)
  }

  public override suspend fun update(`data`: Story): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStory.handle(_connection, data)
  }

  /**
   * Reads every story; with no rows the result is an empty list.
   */
  public override suspend fun getAll(): List<Story> {
    val _sql: String = "SELECT * FROM stories ORDER BY latestTime DESC, id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Story> = mutableListOf()
        // step() returns false after the last row, which ends the loop.
        while (_stmt.step()) _result.add(__readStory(_stmt))
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no story has this id.
   */
  public override suspend fun getById(id: Long): Story? {
    val _sql: String = "SELECT * FROM stories WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // Only one step is taken, so at most the first matching row is read.
        if (_stmt.step()) __readStory(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun rename(id: Long, title: String): Int {
    val _sql: String = "UPDATE stories SET title = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, title)
        _stmt.bindLong(2, id)
        _stmt.step()
        // Read right after step() on the same connection, so it counts this UPDATE's rows; 0 means
        // no story had this id.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateWorldInfoGenerationStep(id: Long, step: Int): Int {
    val _sql: String = "UPDATE stories SET worldInfoGenerationStep = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The Int step is widened to Long, and whatever value is passed is stored.
        _stmt.bindLong(1, step.toLong())
        _stmt.bindLong(2, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of deleted stories, which is 0 for an unknown id.
   */
  public override suspend fun deleteById(id: Long): Int {
    val _sql: String = "DELETE FROM stories WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row. Columns are found by name, so the column order of the SELECT does not
   * matter.
   */
  private fun __readStory(_stmt: SQLiteStatement): Story {
    // Throws when the result lacks a named column.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    // The arguments are positional, so their order must match the Story constructor, including the
    // boolean decoded from 0 or nonzero.
    return Story(
      _stmt.getLong(_column("id")),
      _stmt.getText(_column("title")),
      _stmt.getText(_column("memory")),
      _stmt.getText(_column("summary")),
      _stmt.getText(_column("authorNote")),
      _stmt.getLong(_column("includeUserPersona")) != 0L,
      _stmt.getLong(_column("worldInfoGenerationStep")).toInt(),
      _stmt.getLong(_column("revision")),
      _stmt.getLong(_column("createTime")),
      _stmt.getLong(_column("latestTime")),
    )
  }

  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
