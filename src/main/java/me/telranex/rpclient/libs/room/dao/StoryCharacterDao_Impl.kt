/*
 * Implements StoryCharacterDao over story_characters, whose rows are keyed by the pair storyId and
 * characterId rather than by a single id. The REPLACE and IGNORE insert adapters come from one
 * template. Those adapters and the update adapter fill positions 1 to 4 through bindColumns, and
 * __readStoryCharacter maps result rows back. There is no ABORT adapter and no plain insert. Every
 * method runs inside performSuspending and closes its statement in finally.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.StoryCharacter

/**
 * Written by hand in the form Room generates; no annotation processor runs.
 */
public class StoryCharacterDao_Impl(
  __db: RoomDatabase,
) : StoryCharacterDao {
  /**
   * Every method passes this to performSuspending to get a connection.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfStoryCharacter: EntityInsertAdapter<StoryCharacter> = insertAdapter("REPLACE")

  /**
   * Backs insertOrIgnore and insertOrIgnoreAll; when the pair is already present, the old
   * sortOrder and activationMode stay untouched.
   */
  private val __insertAdapterOfStoryCharacter_1: EntityInsertAdapter<StoryCharacter> = insertAdapter("IGNORE")

  private val __deleteAdapterOfStoryCharacter: EntityDeleteOrUpdateAdapter<StoryCharacter> = object : EntityDeleteOrUpdateAdapter<StoryCharacter>() {
    // Both key columns are matched, so deleting one cast entry leaves the same character in any
    // other story.
    protected override fun createQuery(): String = "DELETE FROM `story_characters` WHERE `storyId` = ? AND `characterId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: StoryCharacter) {
      statement.bindLong(1, entity.storyId)
      statement.bindLong(2, entity.characterId)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfStoryCharacter: EntityDeleteOrUpdateAdapter<StoryCharacter> = object : EntityDeleteOrUpdateAdapter<StoryCharacter>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `story_characters` SET `storyId` = ?,`characterId` = ?,`sortOrder` = ?,`activationMode` = ? WHERE `storyId` = ? AND `characterId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: StoryCharacter) {
      bindColumns(statement, entity)
      // Positions 5 and 6 repeat the key for the WHERE clause; for storyId 3 and characterId 9 the
      // statement ends WHERE storyId = 3 AND characterId = 9.
      statement.bindLong(5, entity.storyId)
      statement.bindLong(6, entity.characterId)
    }
  }

  private fun insertAdapter(conflict: String): EntityInsertAdapter<StoryCharacter> = object : EntityInsertAdapter<StoryCharacter>() {
    // Both key values are bound as given, with no nullif, so a key value of 0 is stored as 0.
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `story_characters` (`storyId`,`characterId`,`sortOrder`,`activationMode`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: StoryCharacter) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 4, in the column order of the CREATE statement.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: StoryCharacter) {
    statement.bindLong(1, entity.storyId)
    statement.bindLong(2, entity.characterId)
    statement.bindLong(3, entity.sortOrder.toLong())
    // activationMode is an Int stored in an integer column and read back with toInt.
    statement.bindLong(4, entity.activationMode.toLong())
  }

  /**
   * Returns the id reported by insertAndReturnId; rows here are keyed by the pair, not by that
   * value.
   */
  public override suspend fun insertOrReplace(`data`: StoryCharacter): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryCharacter.insertAndReturnId(_connection, data)
  }

  /**
   * Inserts the whole list in one transaction; the ids come back in input order.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<StoryCharacter>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryCharacter.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: StoryCharacter): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryCharacter_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<StoryCharacter>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryCharacter_1.insertAndReturnIdsList(_connection, data)
  }

  /**
   * The row count from handle is dropped.
   */
  public override suspend fun delete(`data`: StoryCharacter): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfStoryCharacter.handle(_connection, data)
  }

  /**
   * Only sortOrder and activationMode can effectively change, since the key columns are set to the
   * same values they are matched on.
   */
  public override suspend fun update(`data`: StoryCharacter): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStoryCharacter.handle(_connection, data)
  }

  /**
   * Returns an empty list for a story with no cast.
   */
  public override suspend fun getByStoryId(storyId: Long): List<StoryCharacter> {
    val _sql: String = "SELECT * FROM story_characters WHERE storyId = ? ORDER BY sortOrder ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, storyId)
        val _result: MutableList<StoryCharacter> = mutableListOf()
        // One row is read per step until step() returns false.
        while (_stmt.step()) {
          _result.add(__readStoryCharacter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row. Columns are found by name, so the column order of the SELECT does not
   * matter.
   */
  private fun __readStoryCharacter(_stmt: SQLiteStatement): StoryCharacter {
    // Throws when the named column is missing from the result.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    // The argument order must match the StoryCharacter constructor.
    return StoryCharacter(
      _stmt.getLong(_column("storyId")),
      _stmt.getLong(_column("characterId")),
      _stmt.getLong(_column("sortOrder")).toInt(),
      _stmt.getLong(_column("activationMode")).toInt(),
    )
  }

  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
