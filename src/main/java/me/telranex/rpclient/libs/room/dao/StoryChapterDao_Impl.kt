/*
 * Runs the StoryChapterDao queries on story_chapters with hand-bound SQLite statements, each
 * inside performSuspending: writes run read-write in a transaction, and reads run read-only. One
 * factory builds the REPLACE, IGNORE and ABORT insert adapters from a single SQL template. Those
 * adapters and the update adapter all fill positions 1 to 10 through bindColumns, so a column
 * change has to be made there and in __readStoryChapter together. Each query method prepares a
 * statement, binds, steps, and closes it in finally, so the statement is released even when a step
 * throws.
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
import me.telranex.rpclient.libs.room.entity.StoryChapter

/**
 * Written by hand in the form Room generates; no annotation processor runs.
 */
public class StoryChapterDao_Impl(
  __db: RoomDatabase,
) : StoryChapterDao {
  /**
   * Every method hands this database to performSuspending, which supplies the connection the
   * statement runs on.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfStoryChapter: EntityInsertAdapter<StoryChapter> = insertAdapter("REPLACE")

  /**
   * Backs insertOrIgnore and insertOrIgnoreAll.
   */
  private val __insertAdapterOfStoryChapter_1: EntityInsertAdapter<StoryChapter> = insertAdapter("IGNORE")

  /**
   * Backs the plain insert; with ABORT a clash on the key throws instead of replacing or skipping
   * the row.
   */
  private val __insertAdapterOfStoryChapter_2: EntityInsertAdapter<StoryChapter> = insertAdapter("ABORT")

  /**
   * Matches on id alone, so delete(data) removes the row with that id whatever the entity's other
   * fields hold; if no row has that id, nothing changes.
   */
  private val __deleteAdapterOfStoryChapter: EntityDeleteOrUpdateAdapter<StoryChapter> = object : EntityDeleteOrUpdateAdapter<StoryChapter>() {
    protected override fun createQuery(): String = "DELETE FROM `story_chapters` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: StoryChapter) {
      statement.bindLong(1, entity.id)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfStoryChapter: EntityDeleteOrUpdateAdapter<StoryChapter> = object : EntityDeleteOrUpdateAdapter<StoryChapter>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `story_chapters` SET `id` = ?,`storyId` = ?,`volumeId` = ?,`title` = ?,`content` = ?,`continuationGuidance` = ?,`sortOrder` = ?,`contentRevision` = ?,`createTime` = ?,`latestTime` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: StoryChapter) {
      bindColumns(statement, entity)
      // Position 11 is the WHERE id, bound after the ten SET values; an entity with id 7 binds 7
      // at both position 1 and position 11.
      statement.bindLong(11, entity.id)
    }
  }

  /**
   * The conflict word is pasted into the SQL text, so it must be a SQLite conflict keyword; the
   * three fields above pass REPLACE, IGNORE and ABORT.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<StoryChapter> = object : EntityInsertAdapter<StoryChapter>() {
    // With id 12, nullif leaves 12 in place, so the row is written under that key and the conflict
    // word decides what happens if row 12 already exists.
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `story_chapters` (`id`,`storyId`,`volumeId`,`title`,`content`,`continuationGuidance`,`sortOrder`,`contentRevision`,`createTime`,`latestTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: StoryChapter) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 10, in the column order of the CREATE statement.
   * An id of 0 becomes NULL through nullif, so SQLite assigns the row id.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: StoryChapter) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.storyId)
    // bindLong needs a non-null Long, so a chapter with no volume is bound as NULL explicitly.
    entity.volumeId.let { if (it == null) statement.bindNull(3) else statement.bindLong(3, it) }
    statement.bindText(4, entity.title)
    statement.bindText(5, entity.content)
    statement.bindText(6, entity.continuationGuidance)
    // sortOrder is an Int in the entity and is widened here; __readStoryChapter narrows it back
    // with toInt.
    statement.bindLong(7, entity.sortOrder.toLong())
    statement.bindLong(8, entity.contentRevision)
    statement.bindLong(9, entity.createTime)
    statement.bindLong(10, entity.latestTime)
  }

  /**
   * Returns the row id SQLite reports for the written row.
   */
  public override suspend fun insertOrReplace(`data`: StoryChapter): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryChapter.insertAndReturnId(_connection, data)
  }

  /**
   * All rows are written in one performSuspending call, so in one transaction; the returned ids
   * follow the input order.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<StoryChapter>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryChapter.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: StoryChapter): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryChapter_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<StoryChapter>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryChapter_1.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insert(`data`: StoryChapter): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryChapter_2.insertAndReturnId(_connection, data)
  }

  /**
   * handle returns the changed row count, but this method drops it and returns Unit.
   */
  public override suspend fun delete(`data`: StoryChapter): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfStoryChapter.handle(_connection, data)
  }

  /**
   * An entity whose id matches no row changes nothing and raises no error.
   */
  public override suspend fun update(`data`: StoryChapter): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStoryChapter.handle(_connection, data)
  }

  /**
   * Returns an empty list when the story has no chapters or does not exist.
   */
  public override suspend fun getByStoryId(storyId: Long): List<StoryChapter> {
    val _sql: String = "SELECT * FROM story_chapters WHERE storyId = ? ORDER BY sortOrder ASC, id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, storyId)
        val _result: MutableList<StoryChapter> = mutableListOf()
        // step() returns true while a row is available and false after the last one, so each pass
        // reads exactly one row.
        while (_stmt.step()) {
          _result.add(__readStoryChapter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no row has this id; storyId is not checked here.
   */
  public override suspend fun getById(id: Long): StoryChapter? {
    val _sql: String = "SELECT * FROM story_chapters WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // Only one step is taken, so only the first matching row is read.
        if (_stmt.step()) __readStoryChapter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the changed row count; the storyId match keeps a call made for one story from renaming
   * another story's chapter.
   */
  public override suspend fun rename(id: Long, storyId: Long, title: String): Int {
    val _sql: String = "UPDATE story_chapters SET title = ? WHERE id = ? AND storyId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, title)
        _stmt.bindLong(2, id)
        _stmt.bindLong(3, storyId)
        _stmt.step()
        // getTotalChangedRows asks SQLite for the changes made by the last statement on this
        // connection, so it must run right after step() on the same connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Volume and sort position change in one statement, so they are written together or not at all.
   */
  public override suspend fun updatePlacement(id: Long, storyId: Long, volumeId: Long?, sortOrder: Int): Int {
    val _sql: String = "UPDATE story_chapters SET volumeId = ?, sortOrder = ? WHERE id = ? AND storyId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (volumeId == null) _stmt.bindNull(1) else _stmt.bindLong(1, volumeId)
        _stmt.bindLong(2, sortOrder.toLong())
        _stmt.bindLong(3, id)
        _stmt.bindLong(4, storyId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only when the chapter belongs to storyId, and returns the number of deleted rows.
   */
  public override suspend fun deleteById(id: Long, storyId: Long): Int {
    val _sql: String = "DELETE FROM story_chapters WHERE id = ? AND storyId = ?"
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
  private fun __readStoryChapter(_stmt: SQLiteStatement): StoryChapter {
    // Each call looks up the column index by name and throws when the result lacks that column.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    // The arguments are positional, so their order must match the StoryChapter constructor.
    return StoryChapter(
      _stmt.getLong(_column("id")),
      _stmt.getLong(_column("storyId")),
      _column("volumeId").let { if (_stmt.isNull(it)) null else _stmt.getLong(it) },
      _stmt.getText(_column("title")),
      _stmt.getText(_column("content")),
      _stmt.getText(_column("continuationGuidance")),
      _stmt.getLong(_column("sortOrder")).toInt(),
      _stmt.getLong(_column("contentRevision")),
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
