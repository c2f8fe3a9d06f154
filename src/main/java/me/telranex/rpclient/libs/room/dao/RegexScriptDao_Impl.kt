/*
 * Stores and reads regex scripts and per-character authorizations in SQLite through Room's driver
 * API, mapping rows of regex_scripts to RegexScriptEntity and rows of
 * regex_character_authorizations to RegexCharacterAuthorization. Write methods either hand their
 * entities to one of three insert adapters built once in init, or run a fixed DELETE, and each
 * runs in a write transaction opened by performSuspending. Read methods prepare their SQL, bind
 * arguments at 1-based positions, find result columns by name and build one entity per row,
 * closing the statement in a finally block. A script whose characterId is NULL is global and any
 * other script belongs to one character, so the queries come in global and per-character forms.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.RegexCharacterAuthorization
import me.telranex.rpclient.libs.room.entity.RegexScriptEntity

/**
 * Implements RegexScriptDao against the RoomDatabase given to the constructor. Its only state is
 * that database and three insert adapters; none of them holds a connection, because each call
 * borrows one inside performSuspending.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RegexScriptDao_Impl(
  __db: RoomDatabase,
) : RegexScriptDao {
  /**
   * Set once in init and passed to every performSuspending call as the source of connections and
   * transactions.
   */
  private val __db: RoomDatabase

  /**
   * Writes one regex_scripts row per entity. With OR ABORT, a constraint conflict such as a reused
   * non-zero rowId makes the insert throw instead of overwriting the stored row.
   */
  private val __insertAdapterOfRegexScriptEntity: EntityInsertAdapter<RegexScriptEntity>

  /**
   * Batch authorization adapter: OR IGNORE skips any characterId that conflicts with a stored row,
   * so authorizing the same character twice leaves a single row and raises no error.
   */
  private val __insertAdapterOfRegexCharacterAuthorization:
      EntityInsertAdapter<RegexCharacterAuthorization>

  /**
   * Single authorization adapter: OR REPLACE deletes a conflicting row and then inserts the new
   * one, where the batch adapter would skip it.
   */
  private val __replaceAdapterOfRegexCharacterAuthorization:
      EntityInsertAdapter<RegexCharacterAuthorization>
  init {
    this.__db = __db
    // The adapters are built once here so that their SQL text and bind logic are reused by every
    // insert call.
    this.__insertAdapterOfRegexScriptEntity = object : EntityInsertAdapter<RegexScriptEntity>() {
      // A rowId of 0 is turned into NULL so SQLite assigns a new one.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `regex_scripts` (`rowId`,`characterId`,`scriptId`,`sortOrder`,`scriptName`,`findRegex`,`replaceString`,`trimStringsJson`,`placementJson`,`disabled`,`markdownOnly`,`promptOnly`,`runOnEdit`,`substituteRegex`,`minDepth`,`maxDepth`,`rawJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions must follow the column list in createQuery exactly: rowId at 1,
      // characterId at 2, and so on up to rawJson at 17. Adding or reordering a column means
      // changing both places together.
      protected override fun bind(statement: SQLiteStatement, entity: RegexScriptEntity) {
        statement.bindLong(1, entity.rowId)
        val _tmpCharacterId: Long? = entity.characterId
        // A null characterId is bound as SQL NULL, which turns the row into a global script
        // returned by getGlobalScripts and removed by deleteGlobalScripts.
        if (_tmpCharacterId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpCharacterId)
        }
        statement.bindText(3, entity.scriptId)
        statement.bindLong(4, entity.sortOrder.toLong())
        statement.bindText(5, entity.scriptName)
        statement.bindText(6, entity.findRegex)
        statement.bindText(7, entity.replaceString)
        statement.bindText(8, entity.trimStringsJson)
        statement.bindText(9, entity.placementJson)
        // SQLite has no boolean type, so each flag is stored as 1 or 0. For example, disabled =
        // true binds 1 at position 10.
        val _tmp: Int = if (entity.disabled) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.markdownOnly) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.promptOnly) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.runOnEdit) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
        // substituteRegex is an Int in the entity and is widened to Long only because bindLong is
        // the integer binder.
        statement.bindLong(14, entity.substituteRegex.toLong())
        val _tmpMinDepth: Int? = entity.minDepth
        // The depth limits keep null as SQL NULL rather than 0, so "no limit" stays separate from
        // a limit of 0 when the row is read back.
        if (_tmpMinDepth == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpMinDepth.toLong())
        }
        val _tmpMaxDepth: Int? = entity.maxDepth
        if (_tmpMaxDepth == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpMaxDepth.toLong())
        }
        statement.bindText(17, entity.rawJson)
      }
    }
    this.__insertAdapterOfRegexCharacterAuthorization = object :
        EntityInsertAdapter<RegexCharacterAuthorization>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `regex_character_authorizations` (`characterId`) VALUES (?)"

      protected override fun bind(statement: SQLiteStatement, entity: RegexCharacterAuthorization) {
        statement.bindLong(1, entity.characterId)
      }
    }
    this.__replaceAdapterOfRegexCharacterAuthorization = object :
        EntityInsertAdapter<RegexCharacterAuthorization>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `regex_character_authorizations` (`characterId`) VALUES (?)"

      protected override fun bind(statement: SQLiteStatement, entity: RegexCharacterAuthorization) {
        statement.bindLong(1, entity.characterId)
      }
    }
  }

  /**
   * Inserts the whole list in one write transaction. If any row aborts, the exception propagates
   * and the transaction is rolled back, so none of the list is kept.
   */
  public override suspend fun insertScripts(scripts: List<RegexScriptEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRegexScriptEntity.insert(_connection, scripts)
  }

  /**
   * Authorizes many characters at once; ids that are already authorized are silently skipped.
   */
  public override suspend fun authorizeCharacters(authorizations: List<RegexCharacterAuthorization>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRegexCharacterAuthorization.insert(_connection, authorizations)
  }

  /**
   * Authorizes one character, replacing an existing row for it instead of ignoring it.
   */
  public override suspend fun authorizeCharacter(authorization: RegexCharacterAuthorization): Unit = performSuspending(__db, false, true) { _connection ->
    __replaceAdapterOfRegexCharacterAuthorization.insert(_connection, authorization)
  }

  /**
   * Returns every script with no owning character, sorted by sortOrder. Ties are broken by rowId,
   * which keeps the order stable. Example: rows (sortOrder 0, rowId 5), (0, 2) and (1, 1) come
   * back as rowIds 2, 5, 1.
   */
  public override suspend fun getGlobalScripts(): List<RegexScriptEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM regex_scripts
        |        WHERE characterId IS NULL
        |        ORDER BY sortOrder ASC, rowId ASC
        |        
        """.trimMargin()
    // The arguments (true, false) ask for a read-only connection without a transaction, whereas
    // writes pass (false, true).
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * does not fix their order. If a column is
        // missing from the schema, this throws before any row is read.
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfCharacterId: Int = getColumnIndexOrThrow(_stmt, "characterId")
        val _columnIndexOfScriptId: Int = getColumnIndexOrThrow(_stmt, "scriptId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfScriptName: Int = getColumnIndexOrThrow(_stmt, "scriptName")
        val _columnIndexOfFindRegex: Int = getColumnIndexOrThrow(_stmt, "findRegex")
        val _columnIndexOfReplaceString: Int = getColumnIndexOrThrow(_stmt, "replaceString")
        val _columnIndexOfTrimStringsJson: Int = getColumnIndexOrThrow(_stmt, "trimStringsJson")
        val _columnIndexOfPlacementJson: Int = getColumnIndexOrThrow(_stmt, "placementJson")
        val _columnIndexOfDisabled: Int = getColumnIndexOrThrow(_stmt, "disabled")
        val _columnIndexOfMarkdownOnly: Int = getColumnIndexOrThrow(_stmt, "markdownOnly")
        val _columnIndexOfPromptOnly: Int = getColumnIndexOrThrow(_stmt, "promptOnly")
        val _columnIndexOfRunOnEdit: Int = getColumnIndexOrThrow(_stmt, "runOnEdit")
        val _columnIndexOfSubstituteRegex: Int = getColumnIndexOrThrow(_stmt, "substituteRegex")
        val _columnIndexOfMinDepth: Int = getColumnIndexOrThrow(_stmt, "minDepth")
        val _columnIndexOfMaxDepth: Int = getColumnIndexOrThrow(_stmt, "maxDepth")
        val _columnIndexOfRawJson: Int = getColumnIndexOrThrow(_stmt, "rawJson")
        val _result: MutableList<RegexScriptEntity> = mutableListOf()
        // step() returns false once the rows run out, so an empty table yields an empty list, not
        // null.
        while (_stmt.step()) {
          val _item: RegexScriptEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpCharacterId: Long?
          if (_stmt.isNull(_columnIndexOfCharacterId)) {
            _tmpCharacterId = null
          } else {
            _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId)
          }
          val _tmpScriptId: String
          _tmpScriptId = _stmt.getText(_columnIndexOfScriptId)
          val _tmpSortOrder: Int
          // sortOrder was written from an Int, so toInt() keeps its value. A stored value outside
          // the Int range would keep only its low 32 bits; for example, 4294967297 becomes 1.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpScriptName: String
          _tmpScriptName = _stmt.getText(_columnIndexOfScriptName)
          val _tmpFindRegex: String
          _tmpFindRegex = _stmt.getText(_columnIndexOfFindRegex)
          val _tmpReplaceString: String
          _tmpReplaceString = _stmt.getText(_columnIndexOfReplaceString)
          val _tmpTrimStringsJson: String
          _tmpTrimStringsJson = _stmt.getText(_columnIndexOfTrimStringsJson)
          val _tmpPlacementJson: String
          _tmpPlacementJson = _stmt.getText(_columnIndexOfPlacementJson)
          val _tmpDisabled: Boolean
          val _tmp: Int
          // Any non-zero stored value counts as true, so a stored 2 also reads as true, while bind
          // only ever writes 1 or 0.
          _tmp = _stmt.getLong(_columnIndexOfDisabled).toInt()
          _tmpDisabled = _tmp != 0
          val _tmpMarkdownOnly: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMarkdownOnly).toInt()
          _tmpMarkdownOnly = _tmp_1 != 0
          val _tmpPromptOnly: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPromptOnly).toInt()
          _tmpPromptOnly = _tmp_2 != 0
          val _tmpRunOnEdit: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRunOnEdit).toInt()
          _tmpRunOnEdit = _tmp_3 != 0
          val _tmpSubstituteRegex: Int
          _tmpSubstituteRegex = _stmt.getLong(_columnIndexOfSubstituteRegex).toInt()
          val _tmpMinDepth: Int?
          if (_stmt.isNull(_columnIndexOfMinDepth)) {
            _tmpMinDepth = null
          } else {
            _tmpMinDepth = _stmt.getLong(_columnIndexOfMinDepth).toInt()
          }
          val _tmpMaxDepth: Int?
          if (_stmt.isNull(_columnIndexOfMaxDepth)) {
            _tmpMaxDepth = null
          } else {
            _tmpMaxDepth = _stmt.getLong(_columnIndexOfMaxDepth).toInt()
          }
          val _tmpRawJson: String
          _tmpRawJson = _stmt.getText(_columnIndexOfRawJson)
          // The constructor arguments are positional and must follow RegexScriptEntity's parameter
          // order. Two swapped String fields would still compile and silently mix up the data.
          _item =
              RegexScriptEntity(_tmpRowId,_tmpCharacterId,_tmpScriptId,_tmpSortOrder,_tmpScriptName,_tmpFindRegex,_tmpReplaceString,_tmpTrimStringsJson,_tmpPlacementJson,_tmpDisabled,_tmpMarkdownOnly,_tmpPromptOnly,_tmpRunOnEdit,_tmpSubstituteRegex,_tmpMinDepth,_tmpMaxDepth,_tmpRawJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the scripts owned by one character in sortOrder, then rowId order. Because
   * "characterId = ?" is never true for NULL, global scripts are not part of the result.
   */
  public override suspend fun getCharacterScripts(characterId: Long): List<RegexScriptEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM regex_scripts
        |        WHERE characterId = ?
        |        ORDER BY sortOrder ASC, rowId ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter positions start at 1, while result column indexes start at 0.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, characterId)
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfCharacterId: Int = getColumnIndexOrThrow(_stmt, "characterId")
        val _columnIndexOfScriptId: Int = getColumnIndexOrThrow(_stmt, "scriptId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfScriptName: Int = getColumnIndexOrThrow(_stmt, "scriptName")
        val _columnIndexOfFindRegex: Int = getColumnIndexOrThrow(_stmt, "findRegex")
        val _columnIndexOfReplaceString: Int = getColumnIndexOrThrow(_stmt, "replaceString")
        val _columnIndexOfTrimStringsJson: Int = getColumnIndexOrThrow(_stmt, "trimStringsJson")
        val _columnIndexOfPlacementJson: Int = getColumnIndexOrThrow(_stmt, "placementJson")
        val _columnIndexOfDisabled: Int = getColumnIndexOrThrow(_stmt, "disabled")
        val _columnIndexOfMarkdownOnly: Int = getColumnIndexOrThrow(_stmt, "markdownOnly")
        val _columnIndexOfPromptOnly: Int = getColumnIndexOrThrow(_stmt, "promptOnly")
        val _columnIndexOfRunOnEdit: Int = getColumnIndexOrThrow(_stmt, "runOnEdit")
        val _columnIndexOfSubstituteRegex: Int = getColumnIndexOrThrow(_stmt, "substituteRegex")
        val _columnIndexOfMinDepth: Int = getColumnIndexOrThrow(_stmt, "minDepth")
        val _columnIndexOfMaxDepth: Int = getColumnIndexOrThrow(_stmt, "maxDepth")
        val _columnIndexOfRawJson: Int = getColumnIndexOrThrow(_stmt, "rawJson")
        val _result: MutableList<RegexScriptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RegexScriptEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpCharacterId: Long?
          if (_stmt.isNull(_columnIndexOfCharacterId)) {
            _tmpCharacterId = null
          } else {
            _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId)
          }
          val _tmpScriptId: String
          _tmpScriptId = _stmt.getText(_columnIndexOfScriptId)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpScriptName: String
          _tmpScriptName = _stmt.getText(_columnIndexOfScriptName)
          val _tmpFindRegex: String
          _tmpFindRegex = _stmt.getText(_columnIndexOfFindRegex)
          val _tmpReplaceString: String
          _tmpReplaceString = _stmt.getText(_columnIndexOfReplaceString)
          val _tmpTrimStringsJson: String
          _tmpTrimStringsJson = _stmt.getText(_columnIndexOfTrimStringsJson)
          val _tmpPlacementJson: String
          _tmpPlacementJson = _stmt.getText(_columnIndexOfPlacementJson)
          val _tmpDisabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDisabled).toInt()
          _tmpDisabled = _tmp != 0
          val _tmpMarkdownOnly: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMarkdownOnly).toInt()
          _tmpMarkdownOnly = _tmp_1 != 0
          val _tmpPromptOnly: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPromptOnly).toInt()
          _tmpPromptOnly = _tmp_2 != 0
          val _tmpRunOnEdit: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRunOnEdit).toInt()
          _tmpRunOnEdit = _tmp_3 != 0
          val _tmpSubstituteRegex: Int
          _tmpSubstituteRegex = _stmt.getLong(_columnIndexOfSubstituteRegex).toInt()
          val _tmpMinDepth: Int?
          if (_stmt.isNull(_columnIndexOfMinDepth)) {
            _tmpMinDepth = null
          } else {
            _tmpMinDepth = _stmt.getLong(_columnIndexOfMinDepth).toInt()
          }
          val _tmpMaxDepth: Int?
          if (_stmt.isNull(_columnIndexOfMaxDepth)) {
            _tmpMaxDepth = null
          } else {
            _tmpMaxDepth = _stmt.getLong(_columnIndexOfMaxDepth).toInt()
          }
          val _tmpRawJson: String
          _tmpRawJson = _stmt.getText(_columnIndexOfRawJson)
          _item =
              RegexScriptEntity(_tmpRowId,_tmpCharacterId,_tmpScriptId,_tmpSortOrder,_tmpScriptName,_tmpFindRegex,_tmpReplaceString,_tmpTrimStringsJson,_tmpPlacementJson,_tmpDisabled,_tmpMarkdownOnly,_tmpPromptOnly,_tmpRunOnEdit,_tmpSubstituteRegex,_tmpMinDepth,_tmpMaxDepth,_tmpRawJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the scripts of several characters in one query. Rows come back grouped by characterId
   * in ascending order, and within each group by sortOrder and then rowId. If an id appears twice
   * in the input, its scripts are still returned only once, because IN tests membership.
   */
  public override suspend fun getCharacterScripts(characterIds: List<Long>): List<RegexScriptEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT * FROM regex_scripts")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE characterId IN (")
    val _inputSize: Int = characterIds.size
    // Adds one "?" per id, for example "?,?,?" for three ids. The SQL text therefore changes with
    // the list size, and a list longer than SQLite's host-parameter limit fails when the statement
    // is prepared.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    // Sorting by characterId first lets a caller split the flat list into per-character runs
    // without sorting it again.
    _stringBuilder.append("        ORDER BY characterId ASC, sortOrder ASC, rowId ASC")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order to positions 1..n, matching the placeholders appended above.
        for (_item: Long in characterIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
        val _columnIndexOfCharacterId: Int = getColumnIndexOrThrow(_stmt, "characterId")
        val _columnIndexOfScriptId: Int = getColumnIndexOrThrow(_stmt, "scriptId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfScriptName: Int = getColumnIndexOrThrow(_stmt, "scriptName")
        val _columnIndexOfFindRegex: Int = getColumnIndexOrThrow(_stmt, "findRegex")
        val _columnIndexOfReplaceString: Int = getColumnIndexOrThrow(_stmt, "replaceString")
        val _columnIndexOfTrimStringsJson: Int = getColumnIndexOrThrow(_stmt, "trimStringsJson")
        val _columnIndexOfPlacementJson: Int = getColumnIndexOrThrow(_stmt, "placementJson")
        val _columnIndexOfDisabled: Int = getColumnIndexOrThrow(_stmt, "disabled")
        val _columnIndexOfMarkdownOnly: Int = getColumnIndexOrThrow(_stmt, "markdownOnly")
        val _columnIndexOfPromptOnly: Int = getColumnIndexOrThrow(_stmt, "promptOnly")
        val _columnIndexOfRunOnEdit: Int = getColumnIndexOrThrow(_stmt, "runOnEdit")
        val _columnIndexOfSubstituteRegex: Int = getColumnIndexOrThrow(_stmt, "substituteRegex")
        val _columnIndexOfMinDepth: Int = getColumnIndexOrThrow(_stmt, "minDepth")
        val _columnIndexOfMaxDepth: Int = getColumnIndexOrThrow(_stmt, "maxDepth")
        val _columnIndexOfRawJson: Int = getColumnIndexOrThrow(_stmt, "rawJson")
        val _result: MutableList<RegexScriptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: RegexScriptEntity
          val _tmpRowId: Long
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
          val _tmpCharacterId: Long?
          if (_stmt.isNull(_columnIndexOfCharacterId)) {
            _tmpCharacterId = null
          } else {
            _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId)
          }
          val _tmpScriptId: String
          _tmpScriptId = _stmt.getText(_columnIndexOfScriptId)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpScriptName: String
          _tmpScriptName = _stmt.getText(_columnIndexOfScriptName)
          val _tmpFindRegex: String
          _tmpFindRegex = _stmt.getText(_columnIndexOfFindRegex)
          val _tmpReplaceString: String
          _tmpReplaceString = _stmt.getText(_columnIndexOfReplaceString)
          val _tmpTrimStringsJson: String
          _tmpTrimStringsJson = _stmt.getText(_columnIndexOfTrimStringsJson)
          val _tmpPlacementJson: String
          _tmpPlacementJson = _stmt.getText(_columnIndexOfPlacementJson)
          val _tmpDisabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDisabled).toInt()
          _tmpDisabled = _tmp != 0
          val _tmpMarkdownOnly: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMarkdownOnly).toInt()
          _tmpMarkdownOnly = _tmp_1 != 0
          val _tmpPromptOnly: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPromptOnly).toInt()
          _tmpPromptOnly = _tmp_2 != 0
          val _tmpRunOnEdit: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRunOnEdit).toInt()
          _tmpRunOnEdit = _tmp_3 != 0
          val _tmpSubstituteRegex: Int
          _tmpSubstituteRegex = _stmt.getLong(_columnIndexOfSubstituteRegex).toInt()
          val _tmpMinDepth: Int?
          if (_stmt.isNull(_columnIndexOfMinDepth)) {
            _tmpMinDepth = null
          } else {
            _tmpMinDepth = _stmt.getLong(_columnIndexOfMinDepth).toInt()
          }
          val _tmpMaxDepth: Int?
          if (_stmt.isNull(_columnIndexOfMaxDepth)) {
            _tmpMaxDepth = null
          } else {
            _tmpMaxDepth = _stmt.getLong(_columnIndexOfMaxDepth).toInt()
          }
          val _tmpRawJson: String
          _tmpRawJson = _stmt.getText(_columnIndexOfRawJson)
          _item_1 =
              RegexScriptEntity(_tmpRowId,_tmpCharacterId,_tmpScriptId,_tmpSortOrder,_tmpScriptName,_tmpFindRegex,_tmpReplaceString,_tmpTrimStringsJson,_tmpPlacementJson,_tmpDisabled,_tmpMarkdownOnly,_tmpPromptOnly,_tmpRunOnEdit,_tmpSubstituteRegex,_tmpMinDepth,_tmpMaxDepth,_tmpRawJson)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the subset of the given ids that have an authorization row. There is no ORDER BY, so
   * the result order is not tied to the input order, and ids with no row are simply absent.
   */
  public override suspend fun getAuthorizedCharacterIds(characterIds: List<Long>): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT characterId FROM regex_character_authorizations")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE characterId IN (")
    val _inputSize: Int = characterIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in characterIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Long
          // The query selects only characterId, so it is always result column 0 and no lookup by
          // name is needed.
          _item_1 = _stmt.getLong(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports whether one character has an authorization row. EXISTS stops at the first match and
   * always yields a single row holding 0 or 1.
   */
  public override suspend fun isCharacterAuthorized(characterId: Long): Boolean {
    val _sql: String = """
        |
        |        SELECT EXISTS(
        |            SELECT 1 FROM regex_character_authorizations
        |            WHERE characterId = ?
        |        )
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, characterId)
        val _result: Boolean
        // EXISTS always produces a row, so the false branch only covers a step() that finds
        // nothing.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every global script and leaves character-owned scripts alone; IS NULL is required here
   * because "= NULL" would match no row.
   */
  public override suspend fun deleteGlobalScripts(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM regex_scripts WHERE characterId IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE produces no rows, so one step() runs the whole statement.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes only the scripts of this character. Its authorization row in
   * regex_character_authorizations is not touched, so revoking is a separate call.
   */
  public override suspend fun deleteCharacterScripts(characterId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM regex_scripts WHERE characterId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, characterId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the character's authorization, after which isCharacterAuthorized returns false for it;
   * the character's scripts stay in regex_scripts.
   */
  public override suspend fun revokeCharacterAuthorization(characterId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        DELETE FROM regex_character_authorizations
        |        WHERE characterId = ?
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, characterId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The list is empty because every column maps directly to a Long, an Int, a Boolean stored as an
   * integer, or a String, so no type converter is involved.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
