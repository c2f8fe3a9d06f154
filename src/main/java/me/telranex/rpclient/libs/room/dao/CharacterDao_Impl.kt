/*
 * Stores and reads `Character` rows in the `character` table on behalf of `CharacterDao`, using
 * Room's `RoomDatabase` and SQLite statement API. The constructor builds four statement adapters
 * once: two inserts that differ only in their conflict policy, a delete keyed by id, and a
 * full-row update keyed by id. The write methods pass these adapters a connection. The read
 * methods prepare their own SELECT, find each column by name, and map every row into the
 * twenty-argument `Character` constructor. Every method goes through `performSuspending`: reads
 * are read-only and run outside a transaction, while writes run inside a transaction, so a
 * throwing write leaves the table as it was.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.Character

/**
 * Silences lint rules that would otherwise flag the long single-line SQL strings and the import
 * list.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:no-unused-imports")
public class CharacterDao_Impl(
  __db: RoomDatabase,
) : CharacterDao {
  /**
   * The database that every method passes to `performSuspending`. It is assigned once in `init`
   * from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Adapter for INSERT OR REPLACE, used only by `insertOrReplace` and `insertOrReplaceAll`.
   */
  private val __insertAdapterOfCharacter: EntityInsertAdapter<Character>

  /**
   * Adapter for INSERT OR IGNORE, used only by `insertOrIgnore` and `insertOrIgnoreAll`. It binds
   * values exactly as the replace adapter does.
   */
  private val __insertAdapterOfCharacter_1: EntityInsertAdapter<Character>

  /**
   * Adapter that deletes by primary key only, used by `delete`.
   */
  private val __deleteAdapterOfCharacter: EntityDeleteOrUpdateAdapter<Character>

  /**
   * Adapter that rewrites every column of the row whose id matches the entity's id, used by
   * `update`.
   */
  private val __updateAdapterOfCharacter: EntityDeleteOrUpdateAdapter<Character>
  /**
   * Builds all adapters before any DAO method can run, since the write methods use these fields
   * directly. Each adapter pairs an SQL string with a `bind` whose parameter numbers must follow
   * that string's column order.
   */
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id
    this.__insertAdapterOfCharacter = object : EntityInsertAdapter<Character>() {
      // With OR REPLACE, a row whose id already exists is deleted and the new values are inserted
      // in its place, so an existing id overwrites the whole row rather than failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `character` (`id`,`name`,`avatar`,`characterTags`,`description`,`creatorNotes`,`personality`,`scenario`,`firstMessages`,`examplesOfDialogue`,`postHistoryInstructions`,`systemPrompt`,`creator`,`characterVersion`,`alternateGreetings`,`extensionsJson`,`depthPromptPrompt`,`depthPromptDepth`,`depthPromptRole`,`characterLorebookId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameters 1 to 20 follow the column list above. Example: a `Character` with id 0 binds 0
      // at position 1, `nullif` turns it into NULL, and the row gets a fresh id, while id 7 binds
      // 7 and replaces any row with id 7.
      protected override fun bind(statement: SQLiteStatement, entity: Character) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.avatar)
        statement.bindText(4, entity.characterTags)
        statement.bindText(5, entity.description)
        statement.bindText(6, entity.creatorNotes)
        statement.bindText(7, entity.personality)
        statement.bindText(8, entity.scenario)
        statement.bindText(9, entity.firstMessages)
        statement.bindText(10, entity.examplesOfDialogue)
        statement.bindText(11, entity.postHistoryInstructions)
        statement.bindText(12, entity.systemPrompt)
        statement.bindText(13, entity.creator)
        statement.bindText(14, entity.characterVersion)
        statement.bindText(15, entity.alternateGreetings)
        statement.bindText(16, entity.extensionsJson)
        statement.bindText(17, entity.depthPromptPrompt)
        // The two Int fields are widened with `toLong` because only `bindLong` is used for
        // integers.
        statement.bindLong(18, entity.depthPromptDepth.toLong())
        statement.bindLong(19, entity.depthPromptRole.toLong())
        // A value of 0 here is what `clearLorebookAssociations` writes when it detaches a
        // character from a lorebook.
        statement.bindLong(20, entity.characterLorebookId)
      }
    }
    this.__insertAdapterOfCharacter_1 = object : EntityInsertAdapter<Character>() {
      // With OR IGNORE, an insert that hits a constraint conflict, such as an existing id, is
      // skipped without an error and the stored row stays unchanged.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `character` (`id`,`name`,`avatar`,`characterTags`,`description`,`creatorNotes`,`personality`,`scenario`,`firstMessages`,`examplesOfDialogue`,`postHistoryInstructions`,`systemPrompt`,`creator`,`characterVersion`,`alternateGreetings`,`extensionsJson`,`depthPromptPrompt`,`depthPromptDepth`,`depthPromptRole`,`characterLorebookId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Same binding order as the replace adapter. Any change to the column list has to be made in
      // all three full-row adapters.
      protected override fun bind(statement: SQLiteStatement, entity: Character) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.avatar)
        statement.bindText(4, entity.characterTags)
        statement.bindText(5, entity.description)
        statement.bindText(6, entity.creatorNotes)
        statement.bindText(7, entity.personality)
        statement.bindText(8, entity.scenario)
        statement.bindText(9, entity.firstMessages)
        statement.bindText(10, entity.examplesOfDialogue)
        statement.bindText(11, entity.postHistoryInstructions)
        statement.bindText(12, entity.systemPrompt)
        statement.bindText(13, entity.creator)
        statement.bindText(14, entity.characterVersion)
        statement.bindText(15, entity.alternateGreetings)
        statement.bindText(16, entity.extensionsJson)
        statement.bindText(17, entity.depthPromptPrompt)
        statement.bindLong(18, entity.depthPromptDepth.toLong())
        statement.bindLong(19, entity.depthPromptRole.toLong())
        statement.bindLong(20, entity.characterLorebookId)
      }
    }
    this.__deleteAdapterOfCharacter = object : EntityDeleteOrUpdateAdapter<Character>() {
      // Only the id is bound, so the other fields of the passed entity play no part in which row
      // is removed.
      protected override fun createQuery(): String = "DELETE FROM `character` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Character) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfCharacter = object : EntityDeleteOrUpdateAdapter<Character>() {
      // OR ABORT makes a constraint violation throw and undo this statement. An entity whose id
      // matches no row updates nothing and raises no error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `character` SET `id` = ?,`name` = ?,`avatar` = ?,`characterTags` = ?,`description` = ?,`creatorNotes` = ?,`personality` = ?,`scenario` = ?,`firstMessages` = ?,`examplesOfDialogue` = ?,`postHistoryInstructions` = ?,`systemPrompt` = ?,`creator` = ?,`characterVersion` = ?,`alternateGreetings` = ?,`extensionsJson` = ?,`depthPromptPrompt` = ?,`depthPromptDepth` = ?,`depthPromptRole` = ?,`characterLorebookId` = ? WHERE `id` = ?"

      // Binds 21 parameters: 1 to 20 are the new column values, and 21 is the WHERE id. Both
      // positions take `entity.id`, so the row keeps its id. There is no `nullif` here, so an
      // entity with id 0 only matches a stored row whose id is literally 0.
      protected override fun bind(statement: SQLiteStatement, entity: Character) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.avatar)
        statement.bindText(4, entity.characterTags)
        statement.bindText(5, entity.description)
        statement.bindText(6, entity.creatorNotes)
        statement.bindText(7, entity.personality)
        statement.bindText(8, entity.scenario)
        statement.bindText(9, entity.firstMessages)
        statement.bindText(10, entity.examplesOfDialogue)
        statement.bindText(11, entity.postHistoryInstructions)
        statement.bindText(12, entity.systemPrompt)
        statement.bindText(13, entity.creator)
        statement.bindText(14, entity.characterVersion)
        statement.bindText(15, entity.alternateGreetings)
        statement.bindText(16, entity.extensionsJson)
        statement.bindText(17, entity.depthPromptPrompt)
        statement.bindLong(18, entity.depthPromptDepth.toLong())
        statement.bindLong(19, entity.depthPromptRole.toLong())
        statement.bindLong(20, entity.characterLorebookId)
        // The WHERE parameter comes after all SET values, matching the final `?` in the UPDATE
        // string.
        statement.bindLong(21, entity.id)
      }
    }
  }

  /**
   * Returns the row id that `insertAndReturnId` reports for the inserted row. For an entity with
   * id 0 that is the newly assigned id, which callers can use to learn the new character's key.
   */
  public override suspend fun insertOrReplace(`data`: Character): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCharacter.insertAndReturnId(_connection, data)
    _result
  }

  /**
   * Inserts the whole list inside one transaction and returns the ids in the same order as the
   * input. If any insert throws, the transaction rolls back and none of the rows are kept.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<Character>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfCharacter.insertAndReturnIdsList(_connection, data)
    _result
  }

  /**
   * Same path as `insertOrReplace`, but through the OR IGNORE adapter, so an existing row with the
   * same id is left untouched.
   */
  public override suspend fun insertOrIgnore(`data`: Character): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCharacter_1.insertAndReturnId(_connection, data)
    _result
  }

  /**
   * List form of `insertOrIgnore`, run in one transaction. Rows that conflict are skipped while
   * the others are still inserted.
   */
  public override suspend fun insertOrIgnoreAll(`data`: List<Character>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfCharacter_1.insertAndReturnIdsList(_connection,
        data)
    _result
  }

  /**
   * Removes the row matching `data.id`. An id with no row is a no-op.
   */
  public override suspend fun delete(`data`: Character): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCharacter.handle(_connection, data)
  }

  /**
   * Overwrites the stored row that has `data.id` with every field of `data`. A constraint failure
   * throws out of this call, and the surrounding transaction is rolled back.
   */
  public override suspend fun update(`data`: Character): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCharacter.handle(_connection, data)
  }

  /**
   * Returns every character, highest id first, so rows given fresh ids by the inserts come before
   * older ones. An empty table yields an empty list.
   */
  public override suspend fun getAllCharacters(): List<Character> {
    val _sql: String = "SELECT * FROM character ORDER BY id DESC"
    // Read-only and outside a transaction, matching the read flags used by `getCharacterById`.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before stepping, so the order of columns in
        // `SELECT *` does not matter. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfCharacterTags: Int = getColumnIndexOrThrow(_stmt, "characterTags")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCreatorNotes: Int = getColumnIndexOrThrow(_stmt, "creatorNotes")
        val _columnIndexOfPersonality: Int = getColumnIndexOrThrow(_stmt, "personality")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfFirstMessages: Int = getColumnIndexOrThrow(_stmt, "firstMessages")
        val _columnIndexOfExamplesOfDialogue: Int = getColumnIndexOrThrow(_stmt,
            "examplesOfDialogue")
        val _columnIndexOfPostHistoryInstructions: Int = getColumnIndexOrThrow(_stmt,
            "postHistoryInstructions")
        val _columnIndexOfSystemPrompt: Int = getColumnIndexOrThrow(_stmt, "systemPrompt")
        val _columnIndexOfCreator: Int = getColumnIndexOrThrow(_stmt, "creator")
        val _columnIndexOfCharacterVersion: Int = getColumnIndexOrThrow(_stmt, "characterVersion")
        val _columnIndexOfAlternateGreetings: Int = getColumnIndexOrThrow(_stmt,
            "alternateGreetings")
        val _columnIndexOfExtensionsJson: Int = getColumnIndexOrThrow(_stmt, "extensionsJson")
        val _columnIndexOfDepthPromptPrompt: Int = getColumnIndexOrThrow(_stmt, "depthPromptPrompt")
        val _columnIndexOfDepthPromptDepth: Int = getColumnIndexOrThrow(_stmt, "depthPromptDepth")
        val _columnIndexOfDepthPromptRole: Int = getColumnIndexOrThrow(_stmt, "depthPromptRole")
        val _columnIndexOfCharacterLorebookId: Int = getColumnIndexOrThrow(_stmt,
            "characterLorebookId")
        val _result: MutableList<Character> = mutableListOf()
        // `step` returns false once the rows are exhausted, so the loop adds exactly one
        // `Character` per result row.
        while (_stmt.step()) {
          val _item: Character
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String
          _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          val _tmpCharacterTags: String
          _tmpCharacterTags = _stmt.getText(_columnIndexOfCharacterTags)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCreatorNotes: String
          _tmpCreatorNotes = _stmt.getText(_columnIndexOfCreatorNotes)
          val _tmpPersonality: String
          _tmpPersonality = _stmt.getText(_columnIndexOfPersonality)
          val _tmpScenario: String
          _tmpScenario = _stmt.getText(_columnIndexOfScenario)
          val _tmpFirstMessages: String
          _tmpFirstMessages = _stmt.getText(_columnIndexOfFirstMessages)
          val _tmpExamplesOfDialogue: String
          _tmpExamplesOfDialogue = _stmt.getText(_columnIndexOfExamplesOfDialogue)
          val _tmpPostHistoryInstructions: String
          _tmpPostHistoryInstructions = _stmt.getText(_columnIndexOfPostHistoryInstructions)
          val _tmpSystemPrompt: String
          _tmpSystemPrompt = _stmt.getText(_columnIndexOfSystemPrompt)
          val _tmpCreator: String
          _tmpCreator = _stmt.getText(_columnIndexOfCreator)
          val _tmpCharacterVersion: String
          _tmpCharacterVersion = _stmt.getText(_columnIndexOfCharacterVersion)
          val _tmpAlternateGreetings: String
          _tmpAlternateGreetings = _stmt.getText(_columnIndexOfAlternateGreetings)
          val _tmpExtensionsJson: String
          _tmpExtensionsJson = _stmt.getText(_columnIndexOfExtensionsJson)
          val _tmpDepthPromptPrompt: String
          _tmpDepthPromptPrompt = _stmt.getText(_columnIndexOfDepthPromptPrompt)
          val _tmpDepthPromptDepth: Int
          // Integer columns are read as Long and narrowed with `toInt`, because `Character` holds
          // depth and role as Int.
          _tmpDepthPromptDepth = _stmt.getLong(_columnIndexOfDepthPromptDepth).toInt()
          val _tmpDepthPromptRole: Int
          _tmpDepthPromptRole = _stmt.getLong(_columnIndexOfDepthPromptRole).toInt()
          val _tmpCharacterLorebookId: Long
          _tmpCharacterLorebookId = _stmt.getLong(_columnIndexOfCharacterLorebookId)
          // Positional arguments must follow the order of `Character`'s constructor parameters,
          // which is also the order the insert adapters bind.
          _item = Character(_tmpId,_tmpName,_tmpAvatar,_tmpCharacterTags,_tmpDescription,_tmpCreatorNotes,_tmpPersonality,_tmpScenario,_tmpFirstMessages,_tmpExamplesOfDialogue,_tmpPostHistoryInstructions,_tmpSystemPrompt,_tmpCreator,_tmpCharacterVersion,_tmpAlternateGreetings,_tmpExtensionsJson,_tmpDepthPromptPrompt,_tmpDepthPromptDepth,_tmpDepthPromptRole,_tmpCharacterLorebookId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` releases the statement even when a column lookup or row mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one character by primary key and returns null when no row has that id.
   */
  public override suspend fun getCharacterById(id: Long): Character? {
    val _sql: String = "SELECT * FROM character WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound before stepping. Parameter numbering starts at 1, not 0.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfCharacterTags: Int = getColumnIndexOrThrow(_stmt, "characterTags")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCreatorNotes: Int = getColumnIndexOrThrow(_stmt, "creatorNotes")
        val _columnIndexOfPersonality: Int = getColumnIndexOrThrow(_stmt, "personality")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfFirstMessages: Int = getColumnIndexOrThrow(_stmt, "firstMessages")
        val _columnIndexOfExamplesOfDialogue: Int = getColumnIndexOrThrow(_stmt,
            "examplesOfDialogue")
        val _columnIndexOfPostHistoryInstructions: Int = getColumnIndexOrThrow(_stmt,
            "postHistoryInstructions")
        val _columnIndexOfSystemPrompt: Int = getColumnIndexOrThrow(_stmt, "systemPrompt")
        val _columnIndexOfCreator: Int = getColumnIndexOrThrow(_stmt, "creator")
        val _columnIndexOfCharacterVersion: Int = getColumnIndexOrThrow(_stmt, "characterVersion")
        val _columnIndexOfAlternateGreetings: Int = getColumnIndexOrThrow(_stmt,
            "alternateGreetings")
        val _columnIndexOfExtensionsJson: Int = getColumnIndexOrThrow(_stmt, "extensionsJson")
        val _columnIndexOfDepthPromptPrompt: Int = getColumnIndexOrThrow(_stmt, "depthPromptPrompt")
        val _columnIndexOfDepthPromptDepth: Int = getColumnIndexOrThrow(_stmt, "depthPromptDepth")
        val _columnIndexOfDepthPromptRole: Int = getColumnIndexOrThrow(_stmt, "depthPromptRole")
        val _columnIndexOfCharacterLorebookId: Int = getColumnIndexOrThrow(_stmt,
            "characterLorebookId")
        // Only the first result row is read. Any further matches would be ignored.
        val _result: Character?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String
          _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          val _tmpCharacterTags: String
          _tmpCharacterTags = _stmt.getText(_columnIndexOfCharacterTags)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCreatorNotes: String
          _tmpCreatorNotes = _stmt.getText(_columnIndexOfCreatorNotes)
          val _tmpPersonality: String
          _tmpPersonality = _stmt.getText(_columnIndexOfPersonality)
          val _tmpScenario: String
          _tmpScenario = _stmt.getText(_columnIndexOfScenario)
          val _tmpFirstMessages: String
          _tmpFirstMessages = _stmt.getText(_columnIndexOfFirstMessages)
          val _tmpExamplesOfDialogue: String
          _tmpExamplesOfDialogue = _stmt.getText(_columnIndexOfExamplesOfDialogue)
          val _tmpPostHistoryInstructions: String
          _tmpPostHistoryInstructions = _stmt.getText(_columnIndexOfPostHistoryInstructions)
          val _tmpSystemPrompt: String
          _tmpSystemPrompt = _stmt.getText(_columnIndexOfSystemPrompt)
          val _tmpCreator: String
          _tmpCreator = _stmt.getText(_columnIndexOfCreator)
          val _tmpCharacterVersion: String
          _tmpCharacterVersion = _stmt.getText(_columnIndexOfCharacterVersion)
          val _tmpAlternateGreetings: String
          _tmpAlternateGreetings = _stmt.getText(_columnIndexOfAlternateGreetings)
          val _tmpExtensionsJson: String
          _tmpExtensionsJson = _stmt.getText(_columnIndexOfExtensionsJson)
          val _tmpDepthPromptPrompt: String
          _tmpDepthPromptPrompt = _stmt.getText(_columnIndexOfDepthPromptPrompt)
          val _tmpDepthPromptDepth: Int
          _tmpDepthPromptDepth = _stmt.getLong(_columnIndexOfDepthPromptDepth).toInt()
          val _tmpDepthPromptRole: Int
          _tmpDepthPromptRole = _stmt.getLong(_columnIndexOfDepthPromptRole).toInt()
          val _tmpCharacterLorebookId: Long
          _tmpCharacterLorebookId = _stmt.getLong(_columnIndexOfCharacterLorebookId)
          _result =
              Character(_tmpId,_tmpName,_tmpAvatar,_tmpCharacterTags,_tmpDescription,_tmpCreatorNotes,_tmpPersonality,_tmpScenario,_tmpFirstMessages,_tmpExamplesOfDialogue,_tmpPostHistoryInstructions,_tmpSystemPrompt,_tmpCreator,_tmpCharacterVersion,_tmpAlternateGreetings,_tmpExtensionsJson,_tmpDepthPromptPrompt,_tmpDepthPromptDepth,_tmpDepthPromptRole,_tmpCharacterLorebookId)
        } else {
          // Reached when `step` finds no row, for example for an id that was deleted or never
          // assigned.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id without loading the entity first. It runs in a write transaction like `delete`,
   * and an unknown id changes nothing.
   */
  public override suspend fun deleteCharacterById(id: Long): Unit {
    val _sql: String = "DELETE FROM character WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single `step` executes the DELETE. There are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Detaches every character from the given lorebook by setting its link to 0. Example: if three
   * characters hold `characterLorebookId` 5, calling this with 5 leaves all three holding 0, while
   * characters linked to other lorebooks keep their value.
   */
  public override suspend fun clearLorebookAssociations(lorebookId: Long): Unit {
    val _sql: String = "UPDATE character SET characterLorebookId = 0 WHERE characterLorebookId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, lorebookId)
        // One `step` runs the UPDATE across all matching rows at once, inside the write
        // transaction.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every `Character` field is bound and read directly as text or
     * a long, so no type converters are involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
