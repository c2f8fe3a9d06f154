/*
 * Implements StoryVolumeDao on story_volumes with hand-bound statements run through
 * performSuspending: writes run in a read-write transaction, and reads run read-only. The REPLACE,
 * IGNORE and ABORT insert adapters come from one template. Together with the update adapter, they
 * fill positions 1 to 4 through bindColumns, and __readStoryVolume maps rows back. The rename,
 * sort-order and delete calls match both id and storyId and return getTotalChangedRows, so a
 * volume that belongs to another story yields 0.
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
import me.telranex.rpclient.libs.room.entity.StoryVolume

/**
 * Written by hand in the form Room generates; no annotation processor runs.
 */
public class StoryVolumeDao_Impl(
  __db: RoomDatabase,
) : StoryVolumeDao {
  /**
   * Every method passes this to performSuspending for its connection.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfStoryVolume: EntityInsertAdapter<StoryVolume> = insertAdapter("REPLACE")

  /**
   * Backs insertOrIgnore and insertOrIgnoreAll.
   */
  private val __insertAdapterOfStoryVolume_1: EntityInsertAdapter<StoryVolume> = insertAdapter("IGNORE")

  /**
   * Backs the plain insert; a clash on the key throws instead of replacing or skipping the row.
   */
  private val __insertAdapterOfStoryVolume_2: EntityInsertAdapter<StoryVolume> = insertAdapter("ABORT")

  private val __deleteAdapterOfStoryVolume: EntityDeleteOrUpdateAdapter<StoryVolume> = object : EntityDeleteOrUpdateAdapter<StoryVolume>() {
    // Matches on id alone, unlike deleteById, which also requires the storyId.
    protected override fun createQuery(): String = "DELETE FROM `story_volumes` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: StoryVolume) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfStoryVolume: EntityDeleteOrUpdateAdapter<StoryVolume> = object : EntityDeleteOrUpdateAdapter<StoryVolume>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `story_volumes` SET `id` = ?,`storyId` = ?,`title` = ?,`sortOrder` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: StoryVolume) {
      bindColumns(statement, entity)
      // Position 5 is the WHERE id; a volume with id 2 binds 2 at both position 1 and position 5.
      statement.bindLong(5, entity.id)
    }
  }

  private fun insertAdapter(conflict: String): EntityInsertAdapter<StoryVolume> = object : EntityInsertAdapter<StoryVolume>() {
    // With id 0, nullif yields NULL; with id 6, the row is written under 6 and the conflict word
    // decides what happens if 6 is already taken.
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `story_volumes` (`id`,`storyId`,`title`,`sortOrder`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: StoryVolume) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 4, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: StoryVolume) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.storyId)
    statement.bindText(3, entity.title)
    // sortOrder is an Int widened to Long and narrowed back with toInt on read.
    statement.bindLong(4, entity.sortOrder.toLong())
  }

  /**
   * Returns the row id SQLite reports for the written row.
   */
  public override suspend fun insertOrReplace(`data`: StoryVolume): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryVolume.insertAndReturnId(_connection, data)
  }

  /**
   * The whole list is written in one transaction; the ids follow the input order.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<StoryVolume>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryVolume.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: StoryVolume): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryVolume_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<StoryVolume>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryVolume_1.insertAndReturnIdsList(_connection, data)
  }

  /**
   * Throws rather than returning an id when the id already exists.
   */
  public override suspend fun insert(`data`: StoryVolume): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryVolume_2.insertAndReturnId(_connection, data)
  }

  /**
   * The changed row count from handle is dropped; an absent id changes nothing.
   */
  public override suspend fun delete(`data`: StoryVolume): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfStoryVolume.handle(_connection, data)
  }

  public override suspend fun update(`data`: StoryVolume): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStoryVolume.handle(_connection, data)
  }

  /**
   * Equal sortOrder values have no tie-breaker, so their relative order is not fixed; an unknown
   * story gives an empty list.
   */
  public override suspend fun getByStoryId(storyId: Long): List<StoryVolume> {
    val _sql: String = "SELECT * FROM story_volumes WHERE storyId = ? ORDER BY sortOrder ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, storyId)
        val _result: MutableList<StoryVolume> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readStoryVolume(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no volume has this id; only the id is matched, with no storyId check.
   */
  public override suspend fun getById(id: Long): StoryVolume? {
    val _sql: String = "SELECT * FROM story_volumes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        if (_stmt.step()) __readStoryVolume(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Renames only within storyId and returns the changed row count.
   */
  public override suspend fun rename(id: Long, storyId: Long, title: String): Int {
    val _sql: String = "UPDATE story_volumes SET title = ? WHERE id = ? AND storyId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, title)
        _stmt.bindLong(2, id)
        _stmt.bindLong(3, storyId)
        _stmt.step()
        // Read right after step() on the same connection, so the count belongs to this UPDATE.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only this volume's sortOrder while other volumes keep theirs, so equal values can
   * arise, and getByStoryId then has no fixed order for them.
   */
  public override suspend fun updateSortOrder(id: Long, storyId: Long, sortOrder: Int): Int {
    val _sql: String = "UPDATE story_volumes SET sortOrder = ? WHERE id = ? AND storyId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sortOrder.toLong())
        _stmt.bindLong(2, id)
        _stmt.bindLong(3, storyId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only when the volume belongs to storyId, and returns 0 otherwise.
   */
  public override suspend fun deleteById(id: Long, storyId: Long): Int {
    val _sql: String = "DELETE FROM story_volumes WHERE id = ? AND storyId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        _stmt.bindLong(2, storyId)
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
  private fun __readStoryVolume(_stmt: SQLiteStatement): StoryVolume {
    // Throws when the result lacks a named column.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    // The argument order must match the StoryVolume constructor.
    return StoryVolume(
      _stmt.getLong(_column("id")),
      _stmt.getLong(_column("storyId")),
      _stmt.getText(_column("title")),
      _stmt.getLong(_column("sortOrder")).toInt(),
    )
  }

  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
