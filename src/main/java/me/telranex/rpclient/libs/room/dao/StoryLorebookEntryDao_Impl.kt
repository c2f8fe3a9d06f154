/*
 * Stores and reads the activation state of lorebook entries per story in the
 * story_lorebook_entries table through Room, with each row keyed by the pair storyId and
 * lorebookEntryId. The constructor builds one reusable adapter per fixed statement: three inserts
 * that differ only in their conflict clause, plus a delete and an update that both match on the
 * key pair. Each write method hands one adapter to performSuspending with a writable connection
 * inside a transaction. getByStoryId and deleteByStoryId instead prepare their own statement, bind
 * storyId and close it in a finally block. The three nullable step counters and the nullable
 * signature map to SQL NULL in both directions.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.StoryLorebookEntry

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class StoryLorebookEntryDao_Impl(
  __db: RoomDatabase,
) : StoryLorebookEntryDao {
  private val __db: RoomDatabase

  /**
   * Adapter behind insertOrReplace and insertOrReplaceAll. Under SQLite's OR REPLACE, a row that
   * already holds the same key is deleted and the new row is inserted in its place.
   */
  private val __insertAdapterOfStoryLorebookEntry: EntityInsertAdapter<StoryLorebookEntry>

  /**
   * Adapter behind insertOrIgnore and insertOrIgnoreAll. Under OR IGNORE, when the key already
   * exists the stored row stays as it was and the new one is dropped without an error.
   */
  private val __insertAdapterOfStoryLorebookEntry_1: EntityInsertAdapter<StoryLorebookEntry>

  /**
   * Adapter behind insertAll. Under OR ABORT, a key that already exists raises a constraint error
   * that ends the call.
   */
  private val __insertAdapterOfStoryLorebookEntry_2: EntityInsertAdapter<StoryLorebookEntry>

  /**
   * Matches only the two key columns, so the other fields of the entity passed in play no part in
   * the delete.
   */
  private val __deleteAdapterOfStoryLorebookEntry: EntityDeleteOrUpdateAdapter<StoryLorebookEntry>

  /**
   * Rewrites all six columns of the row whose key equals the entity's own key.
   */
  private val __updateAdapterOfStoryLorebookEntry: EntityDeleteOrUpdateAdapter<StoryLorebookEntry>
  init {
    this.__db = __db
    this.__insertAdapterOfStoryLorebookEntry = object : EntityInsertAdapter<StoryLorebookEntry>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `story_lorebook_entries` (`storyId`,`lorebookEntryId`,`activatedAtStep`,`stickyUntilStep`,`cooldownUntilStep`,`stateSignature`) VALUES (?,?,?,?,?,?)"

      // Parameter positions follow the column order in createQuery. Nullable Int fields are
      // widened to Long for bindLong, and null becomes SQL NULL. For example, activatedAtStep 3
      // binds 3L at index 3, and a null stateSignature binds NULL at index 6.
      protected override fun bind(statement: SQLiteStatement, entity: StoryLorebookEntry) {
        statement.bindLong(1, entity.storyId)
        statement.bindLong(2, entity.lorebookEntryId)
        val _tmpActivatedAtStep: Int? = entity.activatedAtStep
        if (_tmpActivatedAtStep == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpActivatedAtStep.toLong())
        }
        val _tmpStickyUntilStep: Int? = entity.stickyUntilStep
        if (_tmpStickyUntilStep == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpStickyUntilStep.toLong())
        }
        val _tmpCooldownUntilStep: Int? = entity.cooldownUntilStep
        if (_tmpCooldownUntilStep == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCooldownUntilStep.toLong())
        }
        val _tmpStateSignature: String? = entity.stateSignature
        if (_tmpStateSignature == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpStateSignature)
        }
      }
    }
    this.__insertAdapterOfStoryLorebookEntry_1 = object : EntityInsertAdapter<StoryLorebookEntry>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `story_lorebook_entries` (`storyId`,`lorebookEntryId`,`activatedAtStep`,`stickyUntilStep`,`cooldownUntilStep`,`stateSignature`) VALUES (?,?,?,?,?,?)"

      // Binds the same six parameters as the replace adapter; only the conflict clause in the SQL
      // differs.
      protected override fun bind(statement: SQLiteStatement, entity: StoryLorebookEntry) {
        statement.bindLong(1, entity.storyId)
        statement.bindLong(2, entity.lorebookEntryId)
        val _tmpActivatedAtStep: Int? = entity.activatedAtStep
        if (_tmpActivatedAtStep == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpActivatedAtStep.toLong())
        }
        val _tmpStickyUntilStep: Int? = entity.stickyUntilStep
        if (_tmpStickyUntilStep == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpStickyUntilStep.toLong())
        }
        val _tmpCooldownUntilStep: Int? = entity.cooldownUntilStep
        if (_tmpCooldownUntilStep == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCooldownUntilStep.toLong())
        }
        val _tmpStateSignature: String? = entity.stateSignature
        if (_tmpStateSignature == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpStateSignature)
        }
      }
    }
    this.__insertAdapterOfStoryLorebookEntry_2 = object : EntityInsertAdapter<StoryLorebookEntry>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `story_lorebook_entries` (`storyId`,`lorebookEntryId`,`activatedAtStep`,`stickyUntilStep`,`cooldownUntilStep`,`stateSignature`) VALUES (?,?,?,?,?,?)"

      // Binds the same six parameters as the replace adapter; only the conflict clause in the SQL
      // differs.
      protected override fun bind(statement: SQLiteStatement, entity: StoryLorebookEntry) {
        statement.bindLong(1, entity.storyId)
        statement.bindLong(2, entity.lorebookEntryId)
        val _tmpActivatedAtStep: Int? = entity.activatedAtStep
        if (_tmpActivatedAtStep == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpActivatedAtStep.toLong())
        }
        val _tmpStickyUntilStep: Int? = entity.stickyUntilStep
        if (_tmpStickyUntilStep == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpStickyUntilStep.toLong())
        }
        val _tmpCooldownUntilStep: Int? = entity.cooldownUntilStep
        if (_tmpCooldownUntilStep == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCooldownUntilStep.toLong())
        }
        val _tmpStateSignature: String? = entity.stateSignature
        if (_tmpStateSignature == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpStateSignature)
        }
      }
    }
    this.__deleteAdapterOfStoryLorebookEntry = object : EntityDeleteOrUpdateAdapter<StoryLorebookEntry>() {
      protected override fun createQuery(): String =
          "DELETE FROM `story_lorebook_entries` WHERE `storyId` = ? AND `lorebookEntryId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: StoryLorebookEntry) {
        statement.bindLong(1, entity.storyId)
        statement.bindLong(2, entity.lorebookEntryId)
      }
    }
    this.__updateAdapterOfStoryLorebookEntry = object : EntityDeleteOrUpdateAdapter<StoryLorebookEntry>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `story_lorebook_entries` SET `storyId` = ?,`lorebookEntryId` = ?,`activatedAtStep` = ?,`stickyUntilStep` = ?,`cooldownUntilStep` = ?,`stateSignature` = ? WHERE `storyId` = ? AND `lorebookEntryId` = ?"

      // Indices 7 and 8 repeat the key for the WHERE clause, so SET writes the same key back and
      // only the four state columns can change. An entity whose key has no row updates nothing.
      protected override fun bind(statement: SQLiteStatement, entity: StoryLorebookEntry) {
        statement.bindLong(1, entity.storyId)
        statement.bindLong(2, entity.lorebookEntryId)
        val _tmpActivatedAtStep: Int? = entity.activatedAtStep
        if (_tmpActivatedAtStep == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpActivatedAtStep.toLong())
        }
        val _tmpStickyUntilStep: Int? = entity.stickyUntilStep
        if (_tmpStickyUntilStep == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpStickyUntilStep.toLong())
        }
        val _tmpCooldownUntilStep: Int? = entity.cooldownUntilStep
        if (_tmpCooldownUntilStep == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCooldownUntilStep.toLong())
        }
        val _tmpStateSignature: String? = entity.stateSignature
        if (_tmpStateSignature == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpStateSignature)
        }
        statement.bindLong(7, entity.storyId)
        statement.bindLong(8, entity.lorebookEntryId)
      }
    }
  }

  /**
   * Runs with isReadOnly false and inTransaction true, like every write here, and returns the row
   * id the adapter reports for the insert.
   */
  public override suspend fun insertOrReplace(data: StoryLorebookEntry): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryLorebookEntry.insertAndReturnId(_connection, data)
  }

  /**
   * Inserts the elements in list order within one transaction and returns one id per element, in
   * the same order.
   */
  public override suspend fun insertOrReplaceAll(data: List<StoryLorebookEntry>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryLorebookEntry.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(data: StoryLorebookEntry): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryLorebookEntry_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(data: List<StoryLorebookEntry>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryLorebookEntry_1.insertAndReturnIdsList(_connection, data)
  }

  /**
   * Uses the abort adapter and returns no ids.
   */
  public override suspend fun insertAll(data: List<StoryLorebookEntry>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStoryLorebookEntry_2.insert(_connection, data)
  }

  /**
   * Removes at most the one row holding the entity's key. If no row matches, nothing happens and
   * no error is raised.
   */
  public override suspend fun delete(data: StoryLorebookEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfStoryLorebookEntry.handle(_connection, data)
  }

  public override suspend fun update(data: StoryLorebookEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStoryLorebookEntry.handle(_connection, data)
  }

  /**
   * handleMultiple adds up the rows changed for each entity. For example, three entities of which
   * one has no stored row give 2.
   */
  public override suspend fun updateAll(data: List<StoryLorebookEntry>): Int = performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    _result += __updateAdapterOfStoryLorebookEntry.handleMultiple(_connection, data)
    _result
  }

  /**
   * Returns every row of one story sorted by lorebookEntryId, or an empty list when the story has
   * none. It runs read-only and outside a transaction.
   */
  public override suspend fun getByStoryId(storyId: Long): List<StoryLorebookEntry> {
    val _sql: String = """
        |
        |        SELECT * FROM story_lorebook_entries
        |        WHERE storyId = ?
        |        ORDER BY lorebookEntryId ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, storyId)
        // Column positions are looked up by name once, before the loop. If a column is missing,
        // the lookup throws before any row is read.
        val _columnIndexOfStoryId: Int = getColumnIndexOrThrow(_stmt, "storyId")
        val _columnIndexOfLorebookEntryId: Int = getColumnIndexOrThrow(_stmt, "lorebookEntryId")
        val _columnIndexOfActivatedAtStep: Int = getColumnIndexOrThrow(_stmt, "activatedAtStep")
        val _columnIndexOfStickyUntilStep: Int = getColumnIndexOrThrow(_stmt, "stickyUntilStep")
        val _columnIndexOfCooldownUntilStep: Int = getColumnIndexOrThrow(_stmt, "cooldownUntilStep")
        val _columnIndexOfStateSignature: Int = getColumnIndexOrThrow(_stmt, "stateSignature")
        val _result: MutableList<StoryLorebookEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: StoryLorebookEntry
          val _tmpStoryId: Long
          _tmpStoryId = _stmt.getLong(_columnIndexOfStoryId)
          val _tmpLorebookEntryId: Long
          _tmpLorebookEntryId = _stmt.getLong(_columnIndexOfLorebookEntryId)
          val _tmpActivatedAtStep: Int?
          if (_stmt.isNull(_columnIndexOfActivatedAtStep)) {
            _tmpActivatedAtStep = null
          } else {
            // The value is read as a 64-bit integer and narrowed with toInt(); the same applies to
            // the next two counters.
            _tmpActivatedAtStep = _stmt.getLong(_columnIndexOfActivatedAtStep).toInt()
          }
          val _tmpStickyUntilStep: Int?
          if (_stmt.isNull(_columnIndexOfStickyUntilStep)) {
            _tmpStickyUntilStep = null
          } else {
            _tmpStickyUntilStep = _stmt.getLong(_columnIndexOfStickyUntilStep).toInt()
          }
          val _tmpCooldownUntilStep: Int?
          if (_stmt.isNull(_columnIndexOfCooldownUntilStep)) {
            _tmpCooldownUntilStep = null
          } else {
            _tmpCooldownUntilStep = _stmt.getLong(_columnIndexOfCooldownUntilStep).toInt()
          }
          val _tmpStateSignature: String?
          if (_stmt.isNull(_columnIndexOfStateSignature)) {
            _tmpStateSignature = null
          } else {
            _tmpStateSignature = _stmt.getText(_columnIndexOfStateSignature)
          }
          // The constructor arguments are positional, in the order storyId, lorebookEntryId,
          // activatedAtStep, stickyUntilStep, cooldownUntilStep, stateSignature, so reordering the
          // entity's parameters would put values in the wrong fields.
          _item = StoryLorebookEntry(_tmpStoryId,_tmpLorebookEntryId,_tmpActivatedAtStep,_tmpStickyUntilStep,_tmpCooldownUntilStep,_tmpStateSignature)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding, a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Clears every row of one story with a single DELETE inside a transaction. One step() runs it,
   * and matching no rows is not an error.
   */
  public override suspend fun deleteByStoryId(storyId: Long) {
    val _sql: String = "DELETE FROM story_lorebook_entries WHERE storyId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, storyId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is a Long, an Int or a String, which bind and read directly
     * without type converters.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
