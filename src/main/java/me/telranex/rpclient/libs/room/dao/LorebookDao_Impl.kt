/*
 * Implements LorebookDao on the lorebooks table with prepared SQLite statements. The insert,
 * update and delete adapters are built once per instance and share bindColumns. Query methods
 * prepare a statement per call, bind, step, map rows with __readLorebook and close the statement
 * in finally. Reads run read-only and writes run in a transaction through performSuspending. Int
 * fields are widened to Long when written and narrowed back when read, and booleans are stored as
 * 1 or 0.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.Lorebook

/**
 * Written by hand in the form Room generates; no annotation processor runs.
 */
public class LorebookDao_Impl(
  __db: RoomDatabase,
) : LorebookDao {
  /**
   * The only database handle; every call of this instance goes through it.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfLorebook: EntityInsertAdapter<Lorebook> = insertAdapter("REPLACE")

  /**
   * Used by insertOrIgnore and insertOrIgnoreAll.
   */
  private val __insertAdapterOfLorebook_1: EntityInsertAdapter<Lorebook> = insertAdapter("IGNORE")

  /**
   * Matches on id alone, so a Lorebook with only the right id is enough to delete its row.
   */
  private val __deleteAdapterOfLorebook: EntityDeleteOrUpdateAdapter<Lorebook> = object : EntityDeleteOrUpdateAdapter<Lorebook>() {
    protected override fun createQuery(): String = "DELETE FROM `lorebooks` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Lorebook) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfLorebook: EntityDeleteOrUpdateAdapter<Lorebook> = object : EntityDeleteOrUpdateAdapter<Lorebook>() {
    // OR ABORT fails the statement on a constraint violation. Position 8, bound after bindColumns,
    // is the WHERE id.
    protected override fun createQuery(): String = "UPDATE OR ABORT `lorebooks` SET `id` = ?,`name` = ?,`description` = ?,`scanDepth` = ?,`tokenBudget` = ?,`recursiveScanning` = ?,`extensionsJson` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Lorebook) {
      bindColumns(statement, entity)
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * The conflict word is spliced into the SQL. Only the two fixed words above are passed in.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<Lorebook> = object : EntityInsertAdapter<Lorebook>() {
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `lorebooks` (`id`,`name`,`description`,`scanDepth`,`tokenBudget`,`recursiveScanning`,`extensionsJson`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Lorebook) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 7, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: Lorebook) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.description)
    statement.bindLong(4, entity.scanDepth.toLong())
    statement.bindLong(5, entity.tokenBudget.toLong())
    // Stored as 1 or 0; __readLorebook reads any nonzero value as true.
    statement.bindLong(6, if (entity.recursiveScanning) 1L else 0L)
    statement.bindText(7, entity.extensionsJson)
  }

  /**
   * Returns the row id, including one assigned by SQLite for an id of 0.
   */
  public override suspend fun insertOrReplace(`data`: Lorebook): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLorebook.insertAndReturnId(_connection, data)
  }

  /**
   * Returns one id per element, in input order.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<Lorebook>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLorebook.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: Lorebook): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLorebook_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<Lorebook>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLorebook_1.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun delete(`data`: Lorebook): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfLorebook.handle(_connection, data)
  }

  /**
   * Writes nothing when no row has the entity's id.
   */
  public override suspend fun update(`data`: Lorebook): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLorebook.handle(_connection, data)
  }

  /**
   * Returns an empty list when the table has no rows.
   */
  public override suspend fun getAllLorebooks(): List<Lorebook> {
    val _sql: String = "SELECT * FROM lorebooks ORDER BY id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Lorebook> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readLorebook(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no book has the id; the first row is the only one, since id is the key.
   */
  public override suspend fun getLorebookById(id: Long): Lorebook? {
    val _sql: String = "SELECT * FROM lorebooks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        if (_stmt.step()) __readLorebook(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes nothing and raises no error when no book has the id.
   */
  public override suspend fun deleteLorebookById(id: Long): Unit {
    val _sql: String = "DELETE FROM lorebooks WHERE id = ?"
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
   * Reads the current row. Columns are found by name, so the column order of the SELECT does not
   * matter.
   */
  private fun __readLorebook(_stmt: SQLiteStatement): Lorebook {
    // getColumnIndexOrThrow throws if a named column is missing, so a renamed column fails here
    // rather than reading the wrong value.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    return Lorebook(
      _stmt.getLong(_column("id")),
      _stmt.getText(_column("name")),
      _stmt.getText(_column("description")),
      _stmt.getLong(_column("scanDepth")).toInt(),
      _stmt.getLong(_column("tokenBudget")).toInt(),
      _stmt.getLong(_column("recursiveScanning")) != 0L,
      _stmt.getText(_column("extensionsJson")),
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
