/*
 * Stores and loads LorebookEntry rows in the lorebook_entries table of a Room database,
 * implementing LorebookEntryDao. The constructor builds four statement adapters once, and the
 * entity-based insert, delete and update methods hand their argument to one of them, which binds
 * fields by position and runs the SQL. The query and single-column methods instead prepare their
 * own statement, bind arguments, step it and close it in a finally block. Every write runs through
 * performSuspending as a read-write transaction, while the two reads run read-only without one.
 * Booleans travel as 1/0 integers and nullable fields as SQL NULL, so bind order and read mapping
 * must stay in step with the column lists in the SQL strings.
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
import me.telranex.rpclient.libs.room.entity.LorebookEntry

/**
 * The only state is the database handle and four adapters, all assigned once in init. No per-call
 * state is kept between calls, and each call gets its connection inside performSuspending.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class LorebookEntryDao_Impl(
  __db: RoomDatabase,
) : LorebookEntryDao {
  /**
   * Passed to every performSuspending call, which supplies the connection that each adapter and
   * each prepared statement runs on.
   */
  private val __db: RoomDatabase

  /**
   * Backs insertOrReplace and insertOrReplaceAll. Its SQL replaces any existing row that clashes
   * with the new one instead of failing.
   */
  private val __insertAdapterOfLorebookEntry: EntityInsertAdapter<LorebookEntry>

  /**
   * Backs insertOrIgnore and insertOrIgnoreAll. It uses the same columns and binding as the
   * adapter above, but on a clash it keeps the existing row and skips the new one.
   */
  private val __insertAdapterOfLorebookEntry_1: EntityInsertAdapter<LorebookEntry>

  /**
   * Used by delete. It matches on id only, so every other field of the passed entity has no
   * effect.
   */
  private val __deleteAdapterOfLorebookEntry: EntityDeleteOrUpdateAdapter<LorebookEntry>

  /**
   * Used by update. It rewrites every column of the row whose id equals the entity's id.
   */
  private val __updateAdapterOfLorebookEntry: EntityDeleteOrUpdateAdapter<LorebookEntry>
  /**
   * Adapters are built here once rather than per call. Each createQuery string and its bind method
   * must name the same columns in the same order, because binding is by 1-based position and a
   * shift by one slot would store values in the wrong columns.
   */
  init {
    this.__db = __db
    // INSERT OR REPLACE: when a row with the same key or another unique value already exists,
    // SQLite deletes it and inserts the new one. All columns are overwritten, not merged with the
    // old row.
    this.__insertAdapterOfLorebookEntry = object : EntityInsertAdapter<LorebookEntry>() {
      // nullif(?, 0) in the first slot turns an id of 0 into NULL, and any other id is inserted as
      // given. Backticks quote column names such as order and group, which are SQL keywords.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `lorebook_entries` (`id`,`lorebookId`,`name`,`keywords`,`secondaryKeywords`,`constant`,`order`,`depth`,`category`,`content`,`disabled`,`position`,`role`,`probability`,`ignoreBudget`,`scanDepth`,`selectiveLogic`,`matchWholeWords`,`caseSensitive`,`useGroupScoring`,`group`,`groupOverride`,`groupWeight`,`preventRecursion`,`delayUntilRecursion`,`sticky`,`cooldown`,`delay`,`outletName`,`triggers`,`matchPersonaDescription`,`matchCharacterDescription`,`matchCharacterPersonality`,`matchCharacterDepthPrompt`,`matchScenario`,`matchCreatorNotes`,`extensionsJson`,`rawJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills the 38 placeholders from the entity. Four columns differ from their property names:
      // keywords, secondaryKeywords, content and triggers hold keywordsJson,
      // secondaryKeywordsJson, contentTemplate and triggersJson. This mapping exists only in this
      // positional order.
      protected override fun bind(statement: SQLiteStatement, entity: LorebookEntry) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.lorebookId)
        // String properties are bound with no null branch, unlike the nullable Ints and Booleans
        // handled further down.
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.keywordsJson)
        statement.bindText(5, entity.secondaryKeywordsJson)
        // Non-null Booleans are stored as integers: true as 1 and false as 0.
        val _tmp: Int = if (entity.constant) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        // Int fields such as order, depth, position, role and probability are widened to Long for
        // binding. No range check is made, so any Int value is stored as given, negatives
        // included.
        statement.bindLong(7, entity.order.toLong())
        statement.bindLong(8, entity.depth.toLong())
        statement.bindText(9, entity.category)
        statement.bindText(10, entity.contentTemplate)
        val _tmp_1: Int = if (entity.disabled) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.position.toLong())
        statement.bindLong(13, entity.role.toLong())
        statement.bindLong(14, entity.probability.toLong())
        val _tmp_2: Int = if (entity.ignoreBudget) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        // Nullable Ints map to SQL NULL, which keeps null and 0 distinct in the table. For
        // example, a scanDepth of null is stored as NULL and a scanDepth of 0 as 0.
        val _tmpScanDepth: Int? = entity.scanDepth
        if (_tmpScanDepth == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpScanDepth.toLong())
        }
        statement.bindLong(17, entity.selectiveLogic.toLong())
        // A nullable Boolean takes two steps. Null stays NULL, true becomes 1 and false becomes 0,
        // so the column can hold three states.
        val _tmpMatchWholeWords: Boolean? = entity.matchWholeWords
        val _tmpMatchWholeWords_1: Int?
        if (_tmpMatchWholeWords == null) {
          _tmpMatchWholeWords_1 = null
        } else {
          _tmpMatchWholeWords_1 = if (_tmpMatchWholeWords) 1 else 0
        }
        if (_tmpMatchWholeWords_1 == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpMatchWholeWords_1.toLong())
        }
        val _tmpCaseSensitive: Boolean? = entity.caseSensitive
        val _tmpCaseSensitive_1: Int?
        if (_tmpCaseSensitive == null) {
          _tmpCaseSensitive_1 = null
        } else {
          _tmpCaseSensitive_1 = if (_tmpCaseSensitive) 1 else 0
        }
        if (_tmpCaseSensitive_1 == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpCaseSensitive_1.toLong())
        }
        val _tmp_3: Int = if (entity.useGroupScoring) 1 else 0
        statement.bindLong(20, _tmp_3.toLong())
        statement.bindText(21, entity.group)
        val _tmp_4: Int = if (entity.groupOverride) 1 else 0
        statement.bindLong(22, _tmp_4.toLong())
        val _tmpGroupWeight: Int? = entity.groupWeight
        if (_tmpGroupWeight == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmpGroupWeight.toLong())
        }
        val _tmp_5: Int = if (entity.preventRecursion) 1 else 0
        statement.bindLong(24, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.delayUntilRecursion) 1 else 0
        statement.bindLong(25, _tmp_6.toLong())
        // sticky, cooldown and delay follow the same nullable-Int pattern at positions 26 to 28.
        // An absent value is NULL, never 0.
        val _tmpSticky: Int? = entity.sticky
        if (_tmpSticky == null) {
          statement.bindNull(26)
        } else {
          statement.bindLong(26, _tmpSticky.toLong())
        }
        val _tmpCooldown: Int? = entity.cooldown
        if (_tmpCooldown == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpCooldown.toLong())
        }
        val _tmpDelay: Int? = entity.delay
        if (_tmpDelay == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpDelay.toLong())
        }
        statement.bindText(29, entity.outletName)
        // triggersJson goes into the triggers column. Like the other JSON text fields, it is bound
        // as a plain string with no parsing or validation here.
        statement.bindText(30, entity.triggersJson)
        val _tmp_7: Int = if (entity.matchPersonaDescription) 1 else 0
        statement.bindLong(31, _tmp_7.toLong())
        val _tmp_8: Int = if (entity.matchCharacterDescription) 1 else 0
        statement.bindLong(32, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.matchCharacterPersonality) 1 else 0
        statement.bindLong(33, _tmp_9.toLong())
        val _tmp_10: Int = if (entity.matchCharacterDepthPrompt) 1 else 0
        statement.bindLong(34, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.matchScenario) 1 else 0
        statement.bindLong(35, _tmp_11.toLong())
        val _tmp_12: Int = if (entity.matchCreatorNotes) 1 else 0
        statement.bindLong(36, _tmp_12.toLong())
        // extensionsJson and rawJson fill the last two slots as whole text values, and their size
        // is not limited by this code.
        statement.bindText(37, entity.extensionsJson)
        statement.bindText(38, entity.rawJson)
      }
    }
    // INSERT OR IGNORE: on a clash with an existing key or unique value, the statement does
    // nothing and the existing row stays untouched.
    this.__insertAdapterOfLorebookEntry_1 = object : EntityInsertAdapter<LorebookEntry>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `lorebook_entries` (`id`,`lorebookId`,`name`,`keywords`,`secondaryKeywords`,`constant`,`order`,`depth`,`category`,`content`,`disabled`,`position`,`role`,`probability`,`ignoreBudget`,`scanDepth`,`selectiveLogic`,`matchWholeWords`,`caseSensitive`,`useGroupScoring`,`group`,`groupOverride`,`groupWeight`,`preventRecursion`,`delayUntilRecursion`,`sticky`,`cooldown`,`delay`,`outletName`,`triggers`,`matchPersonaDescription`,`matchCharacterDescription`,`matchCharacterPersonality`,`matchCharacterDepthPrompt`,`matchScenario`,`matchCreatorNotes`,`extensionsJson`,`rawJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the same 38 positions as the replace adapter. A column added to one must also be
      // added to the other, to the update adapter and to both readers.
      protected override fun bind(statement: SQLiteStatement, entity: LorebookEntry) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.lorebookId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.keywordsJson)
        statement.bindText(5, entity.secondaryKeywordsJson)
        // Boolean and nullable conversions here match the replace adapter exactly, so rows written
        // by either insert path read back the same way.
        val _tmp: Int = if (entity.constant) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.order.toLong())
        statement.bindLong(8, entity.depth.toLong())
        statement.bindText(9, entity.category)
        statement.bindText(10, entity.contentTemplate)
        val _tmp_1: Int = if (entity.disabled) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.position.toLong())
        statement.bindLong(13, entity.role.toLong())
        statement.bindLong(14, entity.probability.toLong())
        val _tmp_2: Int = if (entity.ignoreBudget) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmpScanDepth: Int? = entity.scanDepth
        if (_tmpScanDepth == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpScanDepth.toLong())
        }
        statement.bindLong(17, entity.selectiveLogic.toLong())
        val _tmpMatchWholeWords: Boolean? = entity.matchWholeWords
        val _tmpMatchWholeWords_1: Int?
        if (_tmpMatchWholeWords == null) {
          _tmpMatchWholeWords_1 = null
        } else {
          _tmpMatchWholeWords_1 = if (_tmpMatchWholeWords) 1 else 0
        }
        if (_tmpMatchWholeWords_1 == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpMatchWholeWords_1.toLong())
        }
        val _tmpCaseSensitive: Boolean? = entity.caseSensitive
        val _tmpCaseSensitive_1: Int?
        if (_tmpCaseSensitive == null) {
          _tmpCaseSensitive_1 = null
        } else {
          _tmpCaseSensitive_1 = if (_tmpCaseSensitive) 1 else 0
        }
        if (_tmpCaseSensitive_1 == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpCaseSensitive_1.toLong())
        }
        val _tmp_3: Int = if (entity.useGroupScoring) 1 else 0
        statement.bindLong(20, _tmp_3.toLong())
        statement.bindText(21, entity.group)
        val _tmp_4: Int = if (entity.groupOverride) 1 else 0
        statement.bindLong(22, _tmp_4.toLong())
        val _tmpGroupWeight: Int? = entity.groupWeight
        if (_tmpGroupWeight == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmpGroupWeight.toLong())
        }
        val _tmp_5: Int = if (entity.preventRecursion) 1 else 0
        statement.bindLong(24, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.delayUntilRecursion) 1 else 0
        statement.bindLong(25, _tmp_6.toLong())
        val _tmpSticky: Int? = entity.sticky
        if (_tmpSticky == null) {
          statement.bindNull(26)
        } else {
          statement.bindLong(26, _tmpSticky.toLong())
        }
        val _tmpCooldown: Int? = entity.cooldown
        if (_tmpCooldown == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpCooldown.toLong())
        }
        val _tmpDelay: Int? = entity.delay
        if (_tmpDelay == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpDelay.toLong())
        }
        statement.bindText(29, entity.outletName)
        statement.bindText(30, entity.triggersJson)
        val _tmp_7: Int = if (entity.matchPersonaDescription) 1 else 0
        statement.bindLong(31, _tmp_7.toLong())
        val _tmp_8: Int = if (entity.matchCharacterDescription) 1 else 0
        statement.bindLong(32, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.matchCharacterPersonality) 1 else 0
        statement.bindLong(33, _tmp_9.toLong())
        val _tmp_10: Int = if (entity.matchCharacterDepthPrompt) 1 else 0
        statement.bindLong(34, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.matchScenario) 1 else 0
        statement.bindLong(35, _tmp_11.toLong())
        val _tmp_12: Int = if (entity.matchCreatorNotes) 1 else 0
        statement.bindLong(36, _tmp_12.toLong())
        statement.bindText(37, entity.extensionsJson)
        statement.bindText(38, entity.rawJson)
      }
    }
    // Statement adapter that deletes the row whose id equals the entity's id.
    this.__deleteAdapterOfLorebookEntry = object : EntityDeleteOrUpdateAdapter<LorebookEntry>() {
      // An id that matches no row leaves the table unchanged without raising an error.
      protected override fun createQuery(): String = "DELETE FROM `lorebook_entries` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LorebookEntry) {
        statement.bindLong(1, entity.id)
      }
    }
    // Statement adapter that rewrites one row by id.
    this.__updateAdapterOfLorebookEntry = object : EntityDeleteOrUpdateAdapter<LorebookEntry>() {
      // UPDATE OR REPLACE sets every column of the row whose id matches. If the new values clash
      // with a unique value in another row, SQLite removes that other row instead of failing.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `lorebook_entries` SET `id` = ?,`lorebookId` = ?,`name` = ?,`keywords` = ?,`secondaryKeywords` = ?,`constant` = ?,`order` = ?,`depth` = ?,`category` = ?,`content` = ?,`disabled` = ?,`position` = ?,`role` = ?,`probability` = ?,`ignoreBudget` = ?,`scanDepth` = ?,`selectiveLogic` = ?,`matchWholeWords` = ?,`caseSensitive` = ?,`useGroupScoring` = ?,`group` = ?,`groupOverride` = ?,`groupWeight` = ?,`preventRecursion` = ?,`delayUntilRecursion` = ?,`sticky` = ?,`cooldown` = ?,`delay` = ?,`outletName` = ?,`triggers` = ?,`matchPersonaDescription` = ?,`matchCharacterDescription` = ?,`matchCharacterPersonality` = ?,`matchCharacterDepthPrompt` = ?,`matchScenario` = ?,`matchCreatorNotes` = ?,`extensionsJson` = ?,`rawJson` = ? WHERE `id` = ?"

      // Binds 39 values: the 38 SET columns in the same order as the insert adapters, then the id
      // again for the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: LorebookEntry) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.lorebookId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.keywordsJson)
        statement.bindText(5, entity.secondaryKeywordsJson)
        val _tmp: Int = if (entity.constant) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.order.toLong())
        statement.bindLong(8, entity.depth.toLong())
        statement.bindText(9, entity.category)
        statement.bindText(10, entity.contentTemplate)
        val _tmp_1: Int = if (entity.disabled) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindLong(12, entity.position.toLong())
        statement.bindLong(13, entity.role.toLong())
        statement.bindLong(14, entity.probability.toLong())
        val _tmp_2: Int = if (entity.ignoreBudget) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmpScanDepth: Int? = entity.scanDepth
        if (_tmpScanDepth == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpScanDepth.toLong())
        }
        statement.bindLong(17, entity.selectiveLogic.toLong())
        val _tmpMatchWholeWords: Boolean? = entity.matchWholeWords
        val _tmpMatchWholeWords_1: Int?
        if (_tmpMatchWholeWords == null) {
          _tmpMatchWholeWords_1 = null
        } else {
          _tmpMatchWholeWords_1 = if (_tmpMatchWholeWords) 1 else 0
        }
        if (_tmpMatchWholeWords_1 == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpMatchWholeWords_1.toLong())
        }
        val _tmpCaseSensitive: Boolean? = entity.caseSensitive
        val _tmpCaseSensitive_1: Int?
        if (_tmpCaseSensitive == null) {
          _tmpCaseSensitive_1 = null
        } else {
          _tmpCaseSensitive_1 = if (_tmpCaseSensitive) 1 else 0
        }
        if (_tmpCaseSensitive_1 == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpCaseSensitive_1.toLong())
        }
        val _tmp_3: Int = if (entity.useGroupScoring) 1 else 0
        statement.bindLong(20, _tmp_3.toLong())
        statement.bindText(21, entity.group)
        val _tmp_4: Int = if (entity.groupOverride) 1 else 0
        statement.bindLong(22, _tmp_4.toLong())
        val _tmpGroupWeight: Int? = entity.groupWeight
        if (_tmpGroupWeight == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmpGroupWeight.toLong())
        }
        val _tmp_5: Int = if (entity.preventRecursion) 1 else 0
        statement.bindLong(24, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.delayUntilRecursion) 1 else 0
        statement.bindLong(25, _tmp_6.toLong())
        val _tmpSticky: Int? = entity.sticky
        if (_tmpSticky == null) {
          statement.bindNull(26)
        } else {
          statement.bindLong(26, _tmpSticky.toLong())
        }
        val _tmpCooldown: Int? = entity.cooldown
        if (_tmpCooldown == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpCooldown.toLong())
        }
        val _tmpDelay: Int? = entity.delay
        if (_tmpDelay == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpDelay.toLong())
        }
        statement.bindText(29, entity.outletName)
        statement.bindText(30, entity.triggersJson)
        val _tmp_7: Int = if (entity.matchPersonaDescription) 1 else 0
        statement.bindLong(31, _tmp_7.toLong())
        val _tmp_8: Int = if (entity.matchCharacterDescription) 1 else 0
        statement.bindLong(32, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.matchCharacterPersonality) 1 else 0
        statement.bindLong(33, _tmp_9.toLong())
        val _tmp_10: Int = if (entity.matchCharacterDepthPrompt) 1 else 0
        statement.bindLong(34, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.matchScenario) 1 else 0
        statement.bindLong(35, _tmp_11.toLong())
        val _tmp_12: Int = if (entity.matchCreatorNotes) 1 else 0
        statement.bindLong(36, _tmp_12.toLong())
        statement.bindText(37, entity.extensionsJson)
        statement.bindText(38, entity.rawJson)
        // The WHERE id comes from the same entity.id as the SET id, so this statement never
        // changes a row's key. An id that matches no row updates nothing, and nothing is inserted.
        statement.bindLong(39, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction and returns the rowid SQLite reports for the inserted row.
   */
  public override suspend fun insertOrReplace(data: LorebookEntry): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfLorebookEntry.insertAndReturnId(_connection, data)
    _result
  }

  /**
   * Inserts each entity in list order inside one transaction and returns the ids in that same
   * order. If any insert throws, the whole batch rolls back, and an empty list gives an empty
   * result.
   */
  public override suspend fun insertOrReplaceAll(data: List<LorebookEntry>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfLorebookEntry.insertAndReturnIdsList(_connection,
        data)
    _result
  }

  /**
   * Returns -1 instead of a row id when the insert was skipped because of a clash, which lets
   * callers tell a new row from an existing one.
   */
  public override suspend fun insertOrIgnore(data: LorebookEntry): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfLorebookEntry_1.insertAndReturnId(_connection, data)
    _result
  }

  /**
   * Each result slot holds either the new row id or -1 for a skipped entity, in input order. A
   * skipped entity does not roll back the others.
   */
  public override suspend fun insertOrIgnoreAll(data: List<LorebookEntry>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfLorebookEntry_1.insertAndReturnIdsList(_connection,
        data)
    _result
  }

  /**
   * Deletes by the entity's id. The changed-row count from handle is dropped, so callers cannot
   * tell whether a row existed.
   */
  public override suspend fun delete(data: LorebookEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfLorebookEntry.handle(_connection, data)
  }

  /**
   * Overwrites all columns of the row with data.id, and nothing is inserted when no row has that
   * id.
   */
  public override suspend fun update(data: LorebookEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLorebookEntry.handle(_connection, data)
  }

  /**
   * Returns every entry of one lorebook, sorted by order with id breaking ties. For example, rows
   * (order 5, id 9), (order 5, id 3) and (order 1, id 7) come back as ids 7, 3 and 9. An unknown
   * lorebookId gives an empty list.
   */
  public override suspend fun getEntriesByLorebookId(lorebookId: Long): List<LorebookEntry> {
    // order is backticked in ORDER BY because it is an SQL keyword. Sorting happens in SQLite, so
    // the Kotlin side only appends rows as they arrive.
    val _sql: String = "SELECT * FROM lorebook_entries WHERE lorebookId = ? ORDER BY `order` ASC, id ASC"
    // Runs read-only and does not open a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when binding, a column lookup or a row
      // conversion throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, lorebookId)
        // Column positions are looked up by name once, before stepping, so SELECT * works whatever
        // the table's column order. A missing column throws here instead of misreading data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLorebookId: Int = getColumnIndexOrThrow(_stmt, "lorebookId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        // The keywords column fills keywordsJson. Likewise secondaryKeywords, content and triggers
        // fill properties with different names, so these lookup strings must follow the column
        // names, not the property names.
        val _columnIndexOfKeywordsJson: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfSecondaryKeywordsJson: Int = getColumnIndexOrThrow(_stmt, "secondaryKeywords")
        val _columnIndexOfConstant: Int = getColumnIndexOrThrow(_stmt, "constant")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfDepth: Int = getColumnIndexOrThrow(_stmt, "depth")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentTemplate: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfDisabled: Int = getColumnIndexOrThrow(_stmt, "disabled")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfProbability: Int = getColumnIndexOrThrow(_stmt, "probability")
        val _columnIndexOfIgnoreBudget: Int = getColumnIndexOrThrow(_stmt, "ignoreBudget")
        val _columnIndexOfScanDepth: Int = getColumnIndexOrThrow(_stmt, "scanDepth")
        val _columnIndexOfSelectiveLogic: Int = getColumnIndexOrThrow(_stmt, "selectiveLogic")
        val _columnIndexOfMatchWholeWords: Int = getColumnIndexOrThrow(_stmt, "matchWholeWords")
        val _columnIndexOfCaseSensitive: Int = getColumnIndexOrThrow(_stmt, "caseSensitive")
        val _columnIndexOfUseGroupScoring: Int = getColumnIndexOrThrow(_stmt, "useGroupScoring")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfGroupOverride: Int = getColumnIndexOrThrow(_stmt, "groupOverride")
        val _columnIndexOfGroupWeight: Int = getColumnIndexOrThrow(_stmt, "groupWeight")
        val _columnIndexOfPreventRecursion: Int = getColumnIndexOrThrow(_stmt, "preventRecursion")
        val _columnIndexOfDelayUntilRecursion: Int = getColumnIndexOrThrow(_stmt, "delayUntilRecursion")
        val _columnIndexOfSticky: Int = getColumnIndexOrThrow(_stmt, "sticky")
        val _columnIndexOfCooldown: Int = getColumnIndexOrThrow(_stmt, "cooldown")
        val _columnIndexOfDelay: Int = getColumnIndexOrThrow(_stmt, "delay")
        val _columnIndexOfOutletName: Int = getColumnIndexOrThrow(_stmt, "outletName")
        val _columnIndexOfTriggersJson: Int = getColumnIndexOrThrow(_stmt, "triggers")
        val _columnIndexOfMatchPersonaDescription: Int = getColumnIndexOrThrow(_stmt,
            "matchPersonaDescription")
        val _columnIndexOfMatchCharacterDescription: Int = getColumnIndexOrThrow(_stmt,
            "matchCharacterDescription")
        val _columnIndexOfMatchCharacterPersonality: Int = getColumnIndexOrThrow(_stmt,
            "matchCharacterPersonality")
        val _columnIndexOfMatchCharacterDepthPrompt: Int = getColumnIndexOrThrow(_stmt,
            "matchCharacterDepthPrompt")
        val _columnIndexOfMatchScenario: Int = getColumnIndexOrThrow(_stmt, "matchScenario")
        val _columnIndexOfMatchCreatorNotes: Int = getColumnIndexOrThrow(_stmt, "matchCreatorNotes")
        val _columnIndexOfExtensionsJson: Int = getColumnIndexOrThrow(_stmt, "extensionsJson")
        val _columnIndexOfRawJson: Int = getColumnIndexOrThrow(_stmt, "rawJson")
        // Rows are collected into a fresh list, so the caller receives a list that this code keeps
        // no reference to.
        val _result: MutableList<LorebookEntry> = mutableListOf()
        // Each step() advances one row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: LorebookEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLorebookId: Long
          _tmpLorebookId = _stmt.getLong(_columnIndexOfLorebookId)
          val _tmpName: String
          // Columns mapped to non-null String properties are read with getText and no isNull
          // check.
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpKeywordsJson: String
          _tmpKeywordsJson = _stmt.getText(_columnIndexOfKeywordsJson)
          val _tmpSecondaryKeywordsJson: String
          _tmpSecondaryKeywordsJson = _stmt.getText(_columnIndexOfSecondaryKeywordsJson)
          val _tmpConstant: Boolean
          val _tmp: Int
          // Any non-zero integer reads as true, so a stored 2 becomes true just as 1 does.
          _tmp = _stmt.getLong(_columnIndexOfConstant).toInt()
          _tmpConstant = _tmp != 0
          val _tmpOrder: Int
          // Integers are read as Long and narrowed with toInt(), which keeps the low 32 bits. A
          // stored 4294967297 would read as 1.
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpDepth: Int
          _tmpDepth = _stmt.getLong(_columnIndexOfDepth).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentTemplate: String
          _tmpContentTemplate = _stmt.getText(_columnIndexOfContentTemplate)
          val _tmpDisabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDisabled).toInt()
          _tmpDisabled = _tmp_1 != 0
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpRole: Int
          _tmpRole = _stmt.getLong(_columnIndexOfRole).toInt()
          val _tmpProbability: Int
          _tmpProbability = _stmt.getLong(_columnIndexOfProbability).toInt()
          val _tmpIgnoreBudget: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIgnoreBudget).toInt()
          _tmpIgnoreBudget = _tmp_2 != 0
          // isNull is checked before reading because getLong on a NULL column yields 0, which
          // would lose the difference between null and 0.
          val _tmpScanDepth: Int?
          if (_stmt.isNull(_columnIndexOfScanDepth)) {
            _tmpScanDepth = null
          } else {
            _tmpScanDepth = _stmt.getLong(_columnIndexOfScanDepth).toInt()
          }
          val _tmpSelectiveLogic: Int
          _tmpSelectiveLogic = _stmt.getLong(_columnIndexOfSelectiveLogic).toInt()
          // NULL reads back as null, and otherwise any non-zero value maps to true. This restores
          // the three states the adapters write.
          val _tmpMatchWholeWords: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfMatchWholeWords)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfMatchWholeWords).toInt()
          }
          _tmpMatchWholeWords = _tmp_3?.let { it != 0 }
          val _tmpCaseSensitive: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfCaseSensitive)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfCaseSensitive).toInt()
          }
          _tmpCaseSensitive = _tmp_4?.let { it != 0 }
          val _tmpUseGroupScoring: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfUseGroupScoring).toInt()
          _tmpUseGroupScoring = _tmp_5 != 0
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          val _tmpGroupOverride: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfGroupOverride).toInt()
          _tmpGroupOverride = _tmp_6 != 0
          val _tmpGroupWeight: Int?
          if (_stmt.isNull(_columnIndexOfGroupWeight)) {
            _tmpGroupWeight = null
          } else {
            _tmpGroupWeight = _stmt.getLong(_columnIndexOfGroupWeight).toInt()
          }
          val _tmpPreventRecursion: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfPreventRecursion).toInt()
          _tmpPreventRecursion = _tmp_7 != 0
          val _tmpDelayUntilRecursion: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfDelayUntilRecursion).toInt()
          _tmpDelayUntilRecursion = _tmp_8 != 0
          val _tmpSticky: Int?
          if (_stmt.isNull(_columnIndexOfSticky)) {
            _tmpSticky = null
          } else {
            _tmpSticky = _stmt.getLong(_columnIndexOfSticky).toInt()
          }
          val _tmpCooldown: Int?
          if (_stmt.isNull(_columnIndexOfCooldown)) {
            _tmpCooldown = null
          } else {
            _tmpCooldown = _stmt.getLong(_columnIndexOfCooldown).toInt()
          }
          val _tmpDelay: Int?
          if (_stmt.isNull(_columnIndexOfDelay)) {
            _tmpDelay = null
          } else {
            _tmpDelay = _stmt.getLong(_columnIndexOfDelay).toInt()
          }
          val _tmpOutletName: String
          _tmpOutletName = _stmt.getText(_columnIndexOfOutletName)
          val _tmpTriggersJson: String
          _tmpTriggersJson = _stmt.getText(_columnIndexOfTriggersJson)
          val _tmpMatchPersonaDescription: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfMatchPersonaDescription).toInt()
          _tmpMatchPersonaDescription = _tmp_9 != 0
          val _tmpMatchCharacterDescription: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfMatchCharacterDescription).toInt()
          _tmpMatchCharacterDescription = _tmp_10 != 0
          val _tmpMatchCharacterPersonality: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfMatchCharacterPersonality).toInt()
          _tmpMatchCharacterPersonality = _tmp_11 != 0
          val _tmpMatchCharacterDepthPrompt: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfMatchCharacterDepthPrompt).toInt()
          _tmpMatchCharacterDepthPrompt = _tmp_12 != 0
          val _tmpMatchScenario: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfMatchScenario).toInt()
          _tmpMatchScenario = _tmp_13 != 0
          val _tmpMatchCreatorNotes: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfMatchCreatorNotes).toInt()
          _tmpMatchCreatorNotes = _tmp_14 != 0
          val _tmpExtensionsJson: String
          _tmpExtensionsJson = _stmt.getText(_columnIndexOfExtensionsJson)
          val _tmpRawJson: String
          _tmpRawJson = _stmt.getText(_columnIndexOfRawJson)
          // Constructor arguments are positional and must follow LorebookEntry's parameter order
          // exactly. A swap between two fields of the same type would compile but mix up the
          // values.
          _item = LorebookEntry(_tmpId,_tmpLorebookId,_tmpName,_tmpKeywordsJson,_tmpSecondaryKeywordsJson,_tmpConstant,_tmpOrder,_tmpDepth,_tmpCategory,_tmpContentTemplate,_tmpDisabled,_tmpPosition,_tmpRole,_tmpProbability,_tmpIgnoreBudget,_tmpScanDepth,_tmpSelectiveLogic,_tmpMatchWholeWords,_tmpCaseSensitive,_tmpUseGroupScoring,_tmpGroup,_tmpGroupOverride,_tmpGroupWeight,_tmpPreventRecursion,_tmpDelayUntilRecursion,_tmpSticky,_tmpCooldown,_tmpDelay,_tmpOutletName,_tmpTriggersJson,_tmpMatchPersonaDescription,_tmpMatchCharacterDescription,_tmpMatchCharacterPersonality,_tmpMatchCharacterDepthPrompt,_tmpMatchScenario,_tmpMatchCreatorNotes,_tmpExtensionsJson,_tmpRawJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the entry with this id, or null when no row matches.
   */
  public override suspend fun getEntryById(id: Long): LorebookEntry? {
    val _sql: String = "SELECT * FROM lorebook_entries WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Same name-based column lookup as the list query, so both readers must change together
        // when a column is added or renamed.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLorebookId: Int = getColumnIndexOrThrow(_stmt, "lorebookId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfKeywordsJson: Int = getColumnIndexOrThrow(_stmt, "keywords")
        val _columnIndexOfSecondaryKeywordsJson: Int = getColumnIndexOrThrow(_stmt, "secondaryKeywords")
        val _columnIndexOfConstant: Int = getColumnIndexOrThrow(_stmt, "constant")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfDepth: Int = getColumnIndexOrThrow(_stmt, "depth")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfContentTemplate: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfDisabled: Int = getColumnIndexOrThrow(_stmt, "disabled")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfProbability: Int = getColumnIndexOrThrow(_stmt, "probability")
        val _columnIndexOfIgnoreBudget: Int = getColumnIndexOrThrow(_stmt, "ignoreBudget")
        val _columnIndexOfScanDepth: Int = getColumnIndexOrThrow(_stmt, "scanDepth")
        val _columnIndexOfSelectiveLogic: Int = getColumnIndexOrThrow(_stmt, "selectiveLogic")
        val _columnIndexOfMatchWholeWords: Int = getColumnIndexOrThrow(_stmt, "matchWholeWords")
        val _columnIndexOfCaseSensitive: Int = getColumnIndexOrThrow(_stmt, "caseSensitive")
        val _columnIndexOfUseGroupScoring: Int = getColumnIndexOrThrow(_stmt, "useGroupScoring")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfGroupOverride: Int = getColumnIndexOrThrow(_stmt, "groupOverride")
        val _columnIndexOfGroupWeight: Int = getColumnIndexOrThrow(_stmt, "groupWeight")
        val _columnIndexOfPreventRecursion: Int = getColumnIndexOrThrow(_stmt, "preventRecursion")
        val _columnIndexOfDelayUntilRecursion: Int = getColumnIndexOrThrow(_stmt, "delayUntilRecursion")
        val _columnIndexOfSticky: Int = getColumnIndexOrThrow(_stmt, "sticky")
        val _columnIndexOfCooldown: Int = getColumnIndexOrThrow(_stmt, "cooldown")
        val _columnIndexOfDelay: Int = getColumnIndexOrThrow(_stmt, "delay")
        val _columnIndexOfOutletName: Int = getColumnIndexOrThrow(_stmt, "outletName")
        val _columnIndexOfTriggersJson: Int = getColumnIndexOrThrow(_stmt, "triggers")
        val _columnIndexOfMatchPersonaDescription: Int = getColumnIndexOrThrow(_stmt,
            "matchPersonaDescription")
        val _columnIndexOfMatchCharacterDescription: Int = getColumnIndexOrThrow(_stmt,
            "matchCharacterDescription")
        val _columnIndexOfMatchCharacterPersonality: Int = getColumnIndexOrThrow(_stmt,
            "matchCharacterPersonality")
        val _columnIndexOfMatchCharacterDepthPrompt: Int = getColumnIndexOrThrow(_stmt,
            "matchCharacterDepthPrompt")
        val _columnIndexOfMatchScenario: Int = getColumnIndexOrThrow(_stmt, "matchScenario")
        val _columnIndexOfMatchCreatorNotes: Int = getColumnIndexOrThrow(_stmt, "matchCreatorNotes")
        val _columnIndexOfExtensionsJson: Int = getColumnIndexOrThrow(_stmt, "extensionsJson")
        val _columnIndexOfRawJson: Int = getColumnIndexOrThrow(_stmt, "rawJson")
        val _result: LorebookEntry?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLorebookId: Long
          _tmpLorebookId = _stmt.getLong(_columnIndexOfLorebookId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpKeywordsJson: String
          _tmpKeywordsJson = _stmt.getText(_columnIndexOfKeywordsJson)
          val _tmpSecondaryKeywordsJson: String
          _tmpSecondaryKeywordsJson = _stmt.getText(_columnIndexOfSecondaryKeywordsJson)
          val _tmpConstant: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfConstant).toInt()
          _tmpConstant = _tmp != 0
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpDepth: Int
          _tmpDepth = _stmt.getLong(_columnIndexOfDepth).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpContentTemplate: String
          _tmpContentTemplate = _stmt.getText(_columnIndexOfContentTemplate)
          val _tmpDisabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDisabled).toInt()
          _tmpDisabled = _tmp_1 != 0
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpRole: Int
          _tmpRole = _stmt.getLong(_columnIndexOfRole).toInt()
          val _tmpProbability: Int
          _tmpProbability = _stmt.getLong(_columnIndexOfProbability).toInt()
          val _tmpIgnoreBudget: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIgnoreBudget).toInt()
          _tmpIgnoreBudget = _tmp_2 != 0
          val _tmpScanDepth: Int?
          if (_stmt.isNull(_columnIndexOfScanDepth)) {
            _tmpScanDepth = null
          } else {
            _tmpScanDepth = _stmt.getLong(_columnIndexOfScanDepth).toInt()
          }
          val _tmpSelectiveLogic: Int
          _tmpSelectiveLogic = _stmt.getLong(_columnIndexOfSelectiveLogic).toInt()
          val _tmpMatchWholeWords: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfMatchWholeWords)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfMatchWholeWords).toInt()
          }
          _tmpMatchWholeWords = _tmp_3?.let { it != 0 }
          val _tmpCaseSensitive: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfCaseSensitive)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfCaseSensitive).toInt()
          }
          _tmpCaseSensitive = _tmp_4?.let { it != 0 }
          val _tmpUseGroupScoring: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfUseGroupScoring).toInt()
          _tmpUseGroupScoring = _tmp_5 != 0
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          val _tmpGroupOverride: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfGroupOverride).toInt()
          _tmpGroupOverride = _tmp_6 != 0
          val _tmpGroupWeight: Int?
          if (_stmt.isNull(_columnIndexOfGroupWeight)) {
            _tmpGroupWeight = null
          } else {
            _tmpGroupWeight = _stmt.getLong(_columnIndexOfGroupWeight).toInt()
          }
          val _tmpPreventRecursion: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfPreventRecursion).toInt()
          _tmpPreventRecursion = _tmp_7 != 0
          val _tmpDelayUntilRecursion: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfDelayUntilRecursion).toInt()
          _tmpDelayUntilRecursion = _tmp_8 != 0
          val _tmpSticky: Int?
          if (_stmt.isNull(_columnIndexOfSticky)) {
            _tmpSticky = null
          } else {
            _tmpSticky = _stmt.getLong(_columnIndexOfSticky).toInt()
          }
          val _tmpCooldown: Int?
          if (_stmt.isNull(_columnIndexOfCooldown)) {
            _tmpCooldown = null
          } else {
            _tmpCooldown = _stmt.getLong(_columnIndexOfCooldown).toInt()
          }
          val _tmpDelay: Int?
          if (_stmt.isNull(_columnIndexOfDelay)) {
            _tmpDelay = null
          } else {
            _tmpDelay = _stmt.getLong(_columnIndexOfDelay).toInt()
          }
          val _tmpOutletName: String
          _tmpOutletName = _stmt.getText(_columnIndexOfOutletName)
          val _tmpTriggersJson: String
          _tmpTriggersJson = _stmt.getText(_columnIndexOfTriggersJson)
          val _tmpMatchPersonaDescription: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfMatchPersonaDescription).toInt()
          _tmpMatchPersonaDescription = _tmp_9 != 0
          val _tmpMatchCharacterDescription: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfMatchCharacterDescription).toInt()
          _tmpMatchCharacterDescription = _tmp_10 != 0
          val _tmpMatchCharacterPersonality: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfMatchCharacterPersonality).toInt()
          _tmpMatchCharacterPersonality = _tmp_11 != 0
          val _tmpMatchCharacterDepthPrompt: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfMatchCharacterDepthPrompt).toInt()
          _tmpMatchCharacterDepthPrompt = _tmp_12 != 0
          val _tmpMatchScenario: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfMatchScenario).toInt()
          _tmpMatchScenario = _tmp_13 != 0
          val _tmpMatchCreatorNotes: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfMatchCreatorNotes).toInt()
          _tmpMatchCreatorNotes = _tmp_14 != 0
          val _tmpExtensionsJson: String
          _tmpExtensionsJson = _stmt.getText(_columnIndexOfExtensionsJson)
          val _tmpRawJson: String
          _tmpRawJson = _stmt.getText(_columnIndexOfRawJson)
          _result = LorebookEntry(_tmpId,_tmpLorebookId,_tmpName,_tmpKeywordsJson,_tmpSecondaryKeywordsJson,_tmpConstant,_tmpOrder,_tmpDepth,_tmpCategory,_tmpContentTemplate,_tmpDisabled,_tmpPosition,_tmpRole,_tmpProbability,_tmpIgnoreBudget,_tmpScanDepth,_tmpSelectiveLogic,_tmpMatchWholeWords,_tmpCaseSensitive,_tmpUseGroupScoring,_tmpGroup,_tmpGroupOverride,_tmpGroupWeight,_tmpPreventRecursion,_tmpDelayUntilRecursion,_tmpSticky,_tmpCooldown,_tmpDelay,_tmpOutletName,_tmpTriggersJson,_tmpMatchPersonaDescription,_tmpMatchCharacterDescription,_tmpMatchCharacterPersonality,_tmpMatchCharacterDepthPrompt,_tmpMatchScenario,_tmpMatchCreatorNotes,_tmpExtensionsJson,_tmpRawJson)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces only the content column of one row and leaves the other columns untouched. No count
   * is returned, so an id with no row passes silently.
   */
  public override suspend fun updateEntryContent(id: Long, content: String): Unit {
    val _sql: String = "UPDATE lorebook_entries SET content = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered from 1 in SQL order, content first and then id.
        _stmt.bindText(_argIndex, content)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // A single step() executes the UPDATE, which produces no result rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the disabled flag as 1 or 0 and returns how many rows changed, which is 0 when no row
   * has that id.
   */
  public override suspend fun updateEntryDisabled(id: Long, disabled: Boolean): Int {
    val _sql: String = "UPDATE lorebook_entries SET disabled = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (disabled) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // getTotalChangedRows reads the change count of the last statement on this same
        // connection. It must therefore run after step() and before any other write on that
        // connection.
        val _result: Int = getTotalChangedRows(_connection)
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one row by its key alone, without needing a full entity as delete does. Nothing
   * reports whether a row was removed.
   */
  public override suspend fun deleteEntryById(id: Long): Unit {
    val _sql: String = "DELETE FROM lorebook_entries WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every entry belonging to one lorebook in a single statement inside one transaction. An
   * unknown lorebookId deletes nothing.
   */
  public override suspend fun deleteEntriesByLorebookId(lorebookId: Long): Unit {
    val _sql: String = "DELETE FROM lorebook_entries WHERE lorebookId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, lorebookId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no type converters, since every field maps directly to an integer or text column.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
