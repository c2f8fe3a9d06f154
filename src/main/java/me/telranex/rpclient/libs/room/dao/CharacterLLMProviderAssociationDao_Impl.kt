/*
 * Implements CharacterLLMProviderAssociationDao on Room's runtime. Insert, update and delete go
 * through adapter objects that each hold one SQL statement and its binding. The query methods
 * prepare, bind, step and close their statements themselves. Every call runs inside
 * performSuspending: reads pass read-only true with no transaction, and writes pass read-only
 * false with a transaction. Both adapters and readers share bindColumns and column lookup by name,
 * so the two columns stay in one order.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.CharacterLLMProviderAssociation

/**
 * Written by hand in the form Room generates; no annotation processor runs.
 */
public class CharacterLLMProviderAssociationDao_Impl(
  __db: RoomDatabase,
) : CharacterLLMProviderAssociationDao {
  /**
   * Holds the database that every performSuspending call runs against.
   */
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfCharacterLLMProviderAssociation: EntityInsertAdapter<CharacterLLMProviderAssociation> = insertAdapter("REPLACE")

  /**
   * Used by insertOrIgnore. When a row with that characterId already exists, nothing is written
   * and the returned id is -1.
   */
  private val __insertAdapterOfCharacterLLMProviderAssociation_1: EntityInsertAdapter<CharacterLLMProviderAssociation> = insertAdapter("IGNORE")

  /**
   * Binds only the key, so deleting removes the row for that characterId whatever its
   * llmProviderId.
   */
  private val __deleteAdapterOfCharacterLLMProviderAssociation: EntityDeleteOrUpdateAdapter<CharacterLLMProviderAssociation> = object : EntityDeleteOrUpdateAdapter<CharacterLLMProviderAssociation>() {
    protected override fun createQuery(): String = "DELETE FROM `character_llm_provider_associations` WHERE `characterId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CharacterLLMProviderAssociation) {
      statement.bindLong(1, entity.characterId)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfCharacterLLMProviderAssociation: EntityDeleteOrUpdateAdapter<CharacterLLMProviderAssociation> = object : EntityDeleteOrUpdateAdapter<CharacterLLMProviderAssociation>() {
    // OR ABORT fails the statement on a constraint violation. An entity whose characterId has no
    // row updates nothing.
    protected override fun createQuery(): String = "UPDATE OR ABORT `character_llm_provider_associations` SET `characterId` = ?,`llmProviderId` = ? WHERE `characterId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CharacterLLMProviderAssociation) {
      // Fills positions 1 and 2 of SET. Position 3, the WHERE key, is bound next.
      bindColumns(statement, entity)
      statement.bindLong(3, entity.characterId)
    }
  }

  /**
   * Both insert variants come from this one factory and differ only in the conflict word, which is
   * always REPLACE or IGNORE.
   */
  private fun insertAdapter(conflict: String): EntityInsertAdapter<CharacterLLMProviderAssociation> = object : EntityInsertAdapter<CharacterLLMProviderAssociation>() {
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `character_llm_provider_associations` (`characterId`,`llmProviderId`) VALUES (?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CharacterLLMProviderAssociation) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 2, in the column order of the CREATE statement.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: CharacterLLMProviderAssociation) {
    // Position 1 must stay characterId, because the update adapter rebinds it at position 3 for
    // its WHERE clause.
    statement.bindLong(1, entity.characterId)
    statement.bindLong(2, entity.llmProviderId)
  }

  /**
   * Returns the row id of the written row. With REPLACE, any earlier binding for the character is
   * gone first.
   */
  public override suspend fun insertOrReplace(`data`: CharacterLLMProviderAssociation): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCharacterLLMProviderAssociation.insertAndReturnId(_connection, data)
  }

  /**
   * Ids come back in the same order as the input list.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<CharacterLLMProviderAssociation>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCharacterLLMProviderAssociation.insertAndReturnIdsList(_connection, data)
  }

  /**
   * A character already bound keeps its old provider and gets -1 back.
   */
  public override suspend fun insertOrIgnore(`data`: CharacterLLMProviderAssociation): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCharacterLLMProviderAssociation_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<CharacterLLMProviderAssociation>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCharacterLLMProviderAssociation_1.insertAndReturnIdsList(_connection, data)
  }

  /**
   * Deleting an association that is not stored changes nothing and does not throw.
   */
  public override suspend fun delete(`data`: CharacterLLMProviderAssociation): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCharacterLLMProviderAssociation.handle(_connection, data)
  }

  /**
   * Rewrites llmProviderId for the entity's characterId and leaves other rows alone.
   */
  public override suspend fun update(`data`: CharacterLLMProviderAssociation): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCharacterLLMProviderAssociation.handle(_connection, data)
  }

  public override suspend fun getByCharacterId(characterId: Long): CharacterLLMProviderAssociation? {
    val _sql: String = "SELECT * FROM character_llm_provider_associations WHERE characterId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, characterId)
        // Only the first row is read. Because characterId is the key, there is never a second.
        if (_stmt.step()) __readCharacterLLMProviderAssociation(_stmt) else null
      } finally {
        // The finally block closes the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByCharacterId(characterId: Long): Unit {
    val _sql: String = "DELETE FROM character_llm_provider_associations WHERE characterId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, characterId)
        // A single step runs the DELETE, and a missing row just deletes nothing.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countByProviderId(providerId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM character_llm_provider_associations WHERE llmProviderId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, providerId)
        // COUNT(*) always yields one row, so the 0 branch is only a fallback.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row. Columns are found by name, so the column order of the SELECT does not
   * matter.
   */
  private fun __readCharacterLLMProviderAssociation(_stmt: SQLiteStatement): CharacterLLMProviderAssociation {
    // Looks up each column index by name and throws if the result has no such column.
    val _column = { name: String -> getColumnIndexOrThrow(_stmt, name) }
    return CharacterLLMProviderAssociation(
      _stmt.getLong(_column("characterId")),
      _stmt.getLong(_column("llmProviderId")),
    )
  }

  /**
   * Room reads this list to know which type converters the DAO needs, and this one needs none.
   */
  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
