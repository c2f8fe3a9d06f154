/*
 * Stores and loads LLMProvider records in the llm_providers table of a Room database, implementing
 * LLMProviderDao with suspending calls. Four statement adapters are built once in init. They hold
 * the SQL and bind routines for replace-insert, ignore-insert, delete and update, and the entity
 * write methods hand each one a connection from performSuspending inside a write transaction. The
 * read methods prepare a SELECT, look up each column by name and rebuild entities row by row. The
 * two single-column writes prepare and close their own statements. Enum fields pass through the
 * shared converters as text, Booleans are stored as 1 or 0 and Floats as doubles, so the bind
 * layouts and the read loops must stay in step.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.room.Converters
import me.telranex.rpclient.libs.room.entity.LLMProvider

/**
 * Its state is db, converters and the four adapters, all set once during construction and never
 * reassigned afterwards.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:trailing-comma-on-declaration-site", "ktlint:standard:wildcard-import")
public class LLMProviderDao_Impl(
  __db: RoomDatabase,
) : LLMProviderDao {
  /**
   * Database every call runs against; each method passes it to performSuspending, which supplies
   * the connection used for that call.
   */
  private val db: RoomDatabase

  /**
   * Turns providerType and protocol into text on write and back on read. This one instance is
   * shared by every adapter and query, so both directions must agree on the same text form.
   */
  private val converters: Converters = Converters()

  /**
   * Adapter behind insertOrReplace and insertOrReplaceAll; with INSERT OR REPLACE, a row whose key
   * conflicts is removed and the new one written in its place.
   */
  private val __insertAdapterOfLLMProvider: EntityInsertAdapter<LLMProvider>

  /**
   * Adapter behind insertOrIgnore and insertOrIgnoreAll; same columns and bindings as the replace
   * adapter, but a conflicting row stays as it is and the new one is skipped.
   */
  private val __insertAdapterOfLLMProvider_1: EntityInsertAdapter<LLMProvider>

  /**
   * Adapter behind delete; it matches rows by id only.
   */
  private val __deleteAdapterOfLLMProvider: EntityDeleteOrUpdateAdapter<LLMProvider>

  /**
   * Adapter behind update; it rewrites every column of the row with the entity's id.
   */
  private val __updateAdapterOfLLMProvider: EntityDeleteOrUpdateAdapter<LLMProvider>

  /**
   * Each adapter pairs one SQL text with a bind routine. The placeholder order in the SQL and the
   * indices in bind must match, so adding a column means editing both, plus the read loops below.
   */
  init {
    this.db = __db
    this.__insertAdapterOfLLMProvider = object : EntityInsertAdapter<LLMProvider>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 is written without an
      // explicit key and the table's own key assignment applies. Any other id, for example 5, is
      // written as 5 and can conflict with an existing row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `llm_providers` (`id`,`name`,`providerType`,`protocol`,`baseUrl`,`apiKey`,`model`,`customHeadersJson`,`requestBodyPatchJson`,`temperature`,`topP`,`maxTokens`,`contextTokens`,`tokenEstimateReservePercent`,`sendTemperature`,`sendTopP`,`promptPostProcessingMode`,`isEnabled`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indices are 1-based and follow the column order in createQuery: 1 is id, 20 is
      // updateTime.
      protected override fun bind(statement: SQLiteStatement, entity: LLMProvider) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: String = this@LLMProviderDao_Impl.converters.fromLLMProviderType(entity.providerType)
        statement.bindText(3, _tmp)
        val _tmp_1: String = this@LLMProviderDao_Impl.converters.fromLLMProviderProtocol(entity.protocol)
        statement.bindText(4, _tmp_1)
        statement.bindText(5, entity.baseUrl)
        statement.bindText(6, entity.apiKey)
        statement.bindText(7, entity.model)
        statement.bindText(8, entity.customHeadersJson)
        statement.bindText(9, entity.requestBodyPatchJson)
        // Float widens to double exactly; for example 0.7f is stored as 0.699999988079071, and the
        // read path's toFloat gives back 0.7f.
        statement.bindDouble(10, entity.temperature.toDouble())
        statement.bindDouble(11, entity.topP.toDouble())
        statement.bindLong(12, entity.maxTokens.toLong())
        statement.bindLong(13, entity.contextTokens.toLong())
        statement.bindLong(14, entity.tokenEstimateReservePercent.toLong())
        // Booleans are stored as 1 for true and 0 for false; the read loops treat any nonzero
        // value as true.
        val _tmp_2: Int = if (entity.sendTemperature) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.sendTopP) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        statement.bindLong(17, entity.promptPostProcessingMode.toLong())
        val _tmp_4: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        // Timestamps are written exactly as the entity holds them; no method here fills them in or
        // changes them.
        statement.bindLong(19, entity.createTime)
        statement.bindLong(20, entity.updateTime)
      }
    }
    this.__insertAdapterOfLLMProvider_1 = object : EntityInsertAdapter<LLMProvider>() {
      // Same column list, nullif handling of id 0 and bind order as the replace adapter; only the
      // conflict clause differs.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `llm_providers` (`id`,`name`,`providerType`,`protocol`,`baseUrl`,`apiKey`,`model`,`customHeadersJson`,`requestBodyPatchJson`,`temperature`,`topP`,`maxTokens`,`contextTokens`,`tokenEstimateReservePercent`,`sendTemperature`,`sendTopP`,`promptPostProcessingMode`,`isEnabled`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LLMProvider) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: String = this@LLMProviderDao_Impl.converters.fromLLMProviderType(entity.providerType)
        statement.bindText(3, _tmp)
        val _tmp_1: String = this@LLMProviderDao_Impl.converters.fromLLMProviderProtocol(entity.protocol)
        statement.bindText(4, _tmp_1)
        statement.bindText(5, entity.baseUrl)
        statement.bindText(6, entity.apiKey)
        statement.bindText(7, entity.model)
        statement.bindText(8, entity.customHeadersJson)
        statement.bindText(9, entity.requestBodyPatchJson)
        statement.bindDouble(10, entity.temperature.toDouble())
        statement.bindDouble(11, entity.topP.toDouble())
        statement.bindLong(12, entity.maxTokens.toLong())
        statement.bindLong(13, entity.contextTokens.toLong())
        statement.bindLong(14, entity.tokenEstimateReservePercent.toLong())
        val _tmp_2: Int = if (entity.sendTemperature) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.sendTopP) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        statement.bindLong(17, entity.promptPostProcessingMode.toLong())
        val _tmp_4: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        statement.bindLong(19, entity.createTime)
        statement.bindLong(20, entity.updateTime)
      }
    }
    this.__deleteAdapterOfLLMProvider = object : EntityDeleteOrUpdateAdapter<LLMProvider>() {
      // Only the id takes part, so other fields of the entity passed to delete make no difference,
      // and an id with no matching row deletes nothing.
      protected override fun createQuery(): String = "DELETE FROM `llm_providers` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LLMProvider) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfLLMProvider = object : EntityDeleteOrUpdateAdapter<LLMProvider>() {
      // Sets every column, id included, and picks the row by id. Indices 1 and 21 both bind
      // entity.id, so the key itself never changes. With OR ABORT, a constraint failure stops the
      // statement and undoes its own changes.
      protected override fun createQuery(): String = "UPDATE OR ABORT `llm_providers` SET `id` = ?,`name` = ?,`providerType` = ?,`protocol` = ?,`baseUrl` = ?,`apiKey` = ?,`model` = ?,`customHeadersJson` = ?,`requestBodyPatchJson` = ?,`temperature` = ?,`topP` = ?,`maxTokens` = ?,`contextTokens` = ?,`tokenEstimateReservePercent` = ?,`sendTemperature` = ?,`sendTopP` = ?,`promptPostProcessingMode` = ?,`isEnabled` = ?,`createTime` = ?,`updateTime` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LLMProvider) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: String = this@LLMProviderDao_Impl.converters.fromLLMProviderType(entity.providerType)
        statement.bindText(3, _tmp)
        val _tmp_1: String = this@LLMProviderDao_Impl.converters.fromLLMProviderProtocol(entity.protocol)
        statement.bindText(4, _tmp_1)
        statement.bindText(5, entity.baseUrl)
        statement.bindText(6, entity.apiKey)
        statement.bindText(7, entity.model)
        statement.bindText(8, entity.customHeadersJson)
        statement.bindText(9, entity.requestBodyPatchJson)
        statement.bindDouble(10, entity.temperature.toDouble())
        statement.bindDouble(11, entity.topP.toDouble())
        statement.bindLong(12, entity.maxTokens.toLong())
        statement.bindLong(13, entity.contextTokens.toLong())
        statement.bindLong(14, entity.tokenEstimateReservePercent.toLong())
        val _tmp_2: Int = if (entity.sendTemperature) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.sendTopP) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        statement.bindLong(17, entity.promptPostProcessingMode.toLong())
        val _tmp_4: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        statement.bindLong(19, entity.createTime)
        statement.bindLong(20, entity.updateTime)
        // Index 21 fills the WHERE clause; if no row has this id, nothing is updated and no error
        // is raised.
        statement.bindLong(21, entity.id)
      }
    }
  }

  /**
   * The flags (false, true) ask for write access inside a transaction. The returned Long is the id
   * of the row just written, which for an entity with id 0 is the newly assigned key.
   */
  public override suspend fun insertOrReplace(data: LLMProvider): Long = performSuspending(db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfLLMProvider.insertAndReturnId(_connection, data)
  }

  /**
   * All rows go through one transaction, so an exception part-way undoes the rows already written
   * by the same call. One id comes back per input entity.
   */
  public override suspend fun insertOrReplaceAll(data: List<LLMProvider>): List<Long> = performSuspending(db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfLLMProvider.insertAndReturnIdsList(_connection, data)
  }

  /**
   * Uses the ignore adapter, so an entity whose key already exists leaves the stored row
   * untouched.
   */
  public override suspend fun insertOrIgnore(data: LLMProvider): Long = performSuspending(db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfLLMProvider_1.insertAndReturnId(_connection, data)
  }

  /**
   * Same single transaction as insertOrReplaceAll, but conflicting entities are skipped instead of
   * replacing stored rows.
   */
  public override suspend fun insertOrIgnoreAll(data: List<LLMProvider>): List<Long> = performSuspending(db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfLLMProvider_1.insertAndReturnIdsList(_connection, data)
  }

  /**
   * Runs the DELETE by entity.id inside a write transaction; the number of rows removed is not
   * passed back.
   */
  public override suspend fun delete(data: LLMProvider): Unit = performSuspending(db, false, true) { _connection ->
    __deleteAdapterOfLLMProvider.handle(_connection, data)
  }

  /**
   * Runs the full-row UPDATE by entity.id inside a write transaction; a missing row is not
   * reported.
   */
  public override suspend fun update(data: LLMProvider): Unit = performSuspending(db, false, true) { _connection ->
    __updateAdapterOfLLMProvider.handle(_connection, data)
  }

  /**
   * Reads use the flags (true, false): a read-only connection without a transaction. Rows come
   * back in ascending id order, and an empty table gives an empty list.
   */
  public override suspend fun getAllProviders(): List<LLMProvider> {
    val _sql: String = "SELECT * FROM llm_providers ORDER BY id ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so their position in SELECT * does not matter. A missing
        // column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfProviderType: Int = getColumnIndexOrThrow(_stmt, "providerType")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "baseUrl")
        val _columnIndexOfApiKey: Int = getColumnIndexOrThrow(_stmt, "apiKey")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfCustomHeadersJson: Int = getColumnIndexOrThrow(_stmt, "customHeadersJson")
        val _columnIndexOfRequestBodyPatchJson: Int = getColumnIndexOrThrow(_stmt, "requestBodyPatchJson")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfTopP: Int = getColumnIndexOrThrow(_stmt, "topP")
        val _columnIndexOfMaxTokens: Int = getColumnIndexOrThrow(_stmt, "maxTokens")
        val _columnIndexOfContextTokens: Int = getColumnIndexOrThrow(_stmt, "contextTokens")
        val _columnIndexOfTokenEstimateReservePercent: Int = getColumnIndexOrThrow(_stmt, "tokenEstimateReservePercent")
        val _columnIndexOfSendTemperature: Int = getColumnIndexOrThrow(_stmt, "sendTemperature")
        val _columnIndexOfSendTopP: Int = getColumnIndexOrThrow(_stmt, "sendTopP")
        val _columnIndexOfPromptPostProcessingMode: Int = getColumnIndexOrThrow(_stmt, "promptPostProcessingMode")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: MutableList<LLMProvider> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: LLMProvider
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpProviderType: LLMProviderType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfProviderType)
          // Text read here must be in the form fromLLMProviderType writes, since the same
          // converters instance handles both directions.
          _tmpProviderType = this@LLMProviderDao_Impl.converters.toLLMProviderType(_tmp)
          val _tmpProtocol: LLMProviderProtocol
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfProtocol)
          _tmpProtocol = this@LLMProviderDao_Impl.converters.toLLMProviderProtocol(_tmp_1)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpApiKey: String
          _tmpApiKey = _stmt.getText(_columnIndexOfApiKey)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          val _tmpCustomHeadersJson: String
          _tmpCustomHeadersJson = _stmt.getText(_columnIndexOfCustomHeadersJson)
          val _tmpRequestBodyPatchJson: String
          _tmpRequestBodyPatchJson = _stmt.getText(_columnIndexOfRequestBodyPatchJson)
          val _tmpTemperature: Float
          // Read as double and narrowed back to Float, undoing the widening done in the bind
          // routines.
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature).toFloat()
          val _tmpTopP: Float
          _tmpTopP = _stmt.getDouble(_columnIndexOfTopP).toFloat()
          val _tmpMaxTokens: Int
          // toInt keeps the low 32 bits of the Long; values written by the adapters come from Int
          // fields, so they round-trip unchanged.
          _tmpMaxTokens = _stmt.getLong(_columnIndexOfMaxTokens).toInt()
          val _tmpContextTokens: Int
          _tmpContextTokens = _stmt.getLong(_columnIndexOfContextTokens).toInt()
          val _tmpTokenEstimateReservePercent: Int
          _tmpTokenEstimateReservePercent = _stmt.getLong(_columnIndexOfTokenEstimateReservePercent).toInt()
          val _tmpSendTemperature: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSendTemperature).toInt()
          // Any nonzero value reads as true: 2 gives true, 0 gives false.
          _tmpSendTemperature = _tmp_2 != 0
          val _tmpSendTopP: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfSendTopP).toInt()
          _tmpSendTopP = _tmp_3 != 0
          val _tmpPromptPostProcessingMode: Int
          _tmpPromptPostProcessingMode = _stmt.getLong(_columnIndexOfPromptPostProcessingMode).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_4 != 0
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          // Arguments are positional and must follow LLMProvider's constructor parameter order,
          // which matches the column order of the adapters.
          _item = LLMProvider(_tmpId,_tmpName,_tmpProviderType,_tmpProtocol,_tmpBaseUrl,_tmpApiKey,_tmpModel,_tmpCustomHeadersJson,_tmpRequestBodyPatchJson,_tmpTemperature,_tmpTopP,_tmpMaxTokens,_tmpContextTokens,_tmpTokenEstimateReservePercent,_tmpSendTemperature,_tmpSendTopP,_tmpPromptPostProcessingMode,_tmpIsEnabled,_tmpCreateTime,_tmpUpdateTime)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        // The finally block runs on both return and exception, so a failing converter or a missing
        // column still releases the statement.
        _stmt.close()
      }
    }
  }

  public override suspend fun getEnabledProviders(): List<LLMProvider> {
    // The filter isEnabled = 1 matches what the adapters and updateProviderEnabled store for true,
    // since they only ever write 1 or 0. Order and empty-result behaviour are the same as
    // getAllProviders.
    val _sql: String = "SELECT * FROM llm_providers WHERE isEnabled = 1 ORDER BY id ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfProviderType: Int = getColumnIndexOrThrow(_stmt, "providerType")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "baseUrl")
        val _columnIndexOfApiKey: Int = getColumnIndexOrThrow(_stmt, "apiKey")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfCustomHeadersJson: Int = getColumnIndexOrThrow(_stmt, "customHeadersJson")
        val _columnIndexOfRequestBodyPatchJson: Int = getColumnIndexOrThrow(_stmt, "requestBodyPatchJson")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfTopP: Int = getColumnIndexOrThrow(_stmt, "topP")
        val _columnIndexOfMaxTokens: Int = getColumnIndexOrThrow(_stmt, "maxTokens")
        val _columnIndexOfContextTokens: Int = getColumnIndexOrThrow(_stmt, "contextTokens")
        val _columnIndexOfTokenEstimateReservePercent: Int = getColumnIndexOrThrow(_stmt, "tokenEstimateReservePercent")
        val _columnIndexOfSendTemperature: Int = getColumnIndexOrThrow(_stmt, "sendTemperature")
        val _columnIndexOfSendTopP: Int = getColumnIndexOrThrow(_stmt, "sendTopP")
        val _columnIndexOfPromptPostProcessingMode: Int = getColumnIndexOrThrow(_stmt, "promptPostProcessingMode")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: MutableList<LLMProvider> = mutableListOf()
        while (_stmt.step()) {
          val _item: LLMProvider
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpProviderType: LLMProviderType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfProviderType)
          _tmpProviderType = this@LLMProviderDao_Impl.converters.toLLMProviderType(_tmp)
          val _tmpProtocol: LLMProviderProtocol
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfProtocol)
          _tmpProtocol = this@LLMProviderDao_Impl.converters.toLLMProviderProtocol(_tmp_1)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpApiKey: String
          _tmpApiKey = _stmt.getText(_columnIndexOfApiKey)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          val _tmpCustomHeadersJson: String
          _tmpCustomHeadersJson = _stmt.getText(_columnIndexOfCustomHeadersJson)
          val _tmpRequestBodyPatchJson: String
          _tmpRequestBodyPatchJson = _stmt.getText(_columnIndexOfRequestBodyPatchJson)
          val _tmpTemperature: Float
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature).toFloat()
          val _tmpTopP: Float
          _tmpTopP = _stmt.getDouble(_columnIndexOfTopP).toFloat()
          val _tmpMaxTokens: Int
          _tmpMaxTokens = _stmt.getLong(_columnIndexOfMaxTokens).toInt()
          val _tmpContextTokens: Int
          _tmpContextTokens = _stmt.getLong(_columnIndexOfContextTokens).toInt()
          val _tmpTokenEstimateReservePercent: Int
          _tmpTokenEstimateReservePercent = _stmt.getLong(_columnIndexOfTokenEstimateReservePercent).toInt()
          val _tmpSendTemperature: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSendTemperature).toInt()
          _tmpSendTemperature = _tmp_2 != 0
          val _tmpSendTopP: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfSendTopP).toInt()
          _tmpSendTopP = _tmp_3 != 0
          val _tmpPromptPostProcessingMode: Int
          _tmpPromptPostProcessingMode = _stmt.getLong(_columnIndexOfPromptPostProcessingMode).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_4 != 0
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          _item = LLMProvider(_tmpId,_tmpName,_tmpProviderType,_tmpProtocol,_tmpBaseUrl,_tmpApiKey,_tmpModel,_tmpCustomHeadersJson,_tmpRequestBodyPatchJson,_tmpTemperature,_tmpTopP,_tmpMaxTokens,_tmpContextTokens,_tmpTokenEstimateReservePercent,_tmpSendTemperature,_tmpSendTopP,_tmpPromptPostProcessingMode,_tmpIsEnabled,_tmpCreateTime,_tmpUpdateTime)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getProviderById(id: Long): LLMProvider? {
    val _sql: String = "SELECT * FROM llm_providers WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The id goes to the only placeholder, index 1, before the first step runs the query.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfProviderType: Int = getColumnIndexOrThrow(_stmt, "providerType")
        val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "baseUrl")
        val _columnIndexOfApiKey: Int = getColumnIndexOrThrow(_stmt, "apiKey")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfCustomHeadersJson: Int = getColumnIndexOrThrow(_stmt, "customHeadersJson")
        val _columnIndexOfRequestBodyPatchJson: Int = getColumnIndexOrThrow(_stmt, "requestBodyPatchJson")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfTopP: Int = getColumnIndexOrThrow(_stmt, "topP")
        val _columnIndexOfMaxTokens: Int = getColumnIndexOrThrow(_stmt, "maxTokens")
        val _columnIndexOfContextTokens: Int = getColumnIndexOrThrow(_stmt, "contextTokens")
        val _columnIndexOfTokenEstimateReservePercent: Int = getColumnIndexOrThrow(_stmt, "tokenEstimateReservePercent")
        val _columnIndexOfSendTemperature: Int = getColumnIndexOrThrow(_stmt, "sendTemperature")
        val _columnIndexOfSendTopP: Int = getColumnIndexOrThrow(_stmt, "sendTopP")
        val _columnIndexOfPromptPostProcessingMode: Int = getColumnIndexOrThrow(_stmt, "promptPostProcessingMode")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        // At most one row is read: the first step decides between building an entity and null, and
        // any further rows are never looked at.
        val _result: LLMProvider?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpProviderType: LLMProviderType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfProviderType)
          _tmpProviderType = this@LLMProviderDao_Impl.converters.toLLMProviderType(_tmp)
          val _tmpProtocol: LLMProviderProtocol
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfProtocol)
          _tmpProtocol = this@LLMProviderDao_Impl.converters.toLLMProviderProtocol(_tmp_1)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpApiKey: String
          _tmpApiKey = _stmt.getText(_columnIndexOfApiKey)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          val _tmpCustomHeadersJson: String
          _tmpCustomHeadersJson = _stmt.getText(_columnIndexOfCustomHeadersJson)
          val _tmpRequestBodyPatchJson: String
          _tmpRequestBodyPatchJson = _stmt.getText(_columnIndexOfRequestBodyPatchJson)
          val _tmpTemperature: Float
          _tmpTemperature = _stmt.getDouble(_columnIndexOfTemperature).toFloat()
          val _tmpTopP: Float
          _tmpTopP = _stmt.getDouble(_columnIndexOfTopP).toFloat()
          val _tmpMaxTokens: Int
          _tmpMaxTokens = _stmt.getLong(_columnIndexOfMaxTokens).toInt()
          val _tmpContextTokens: Int
          _tmpContextTokens = _stmt.getLong(_columnIndexOfContextTokens).toInt()
          val _tmpTokenEstimateReservePercent: Int
          _tmpTokenEstimateReservePercent = _stmt.getLong(_columnIndexOfTokenEstimateReservePercent).toInt()
          val _tmpSendTemperature: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSendTemperature).toInt()
          _tmpSendTemperature = _tmp_2 != 0
          val _tmpSendTopP: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfSendTopP).toInt()
          _tmpSendTopP = _tmp_3 != 0
          val _tmpPromptPostProcessingMode: Int
          _tmpPromptPostProcessingMode = _stmt.getLong(_columnIndexOfPromptPostProcessingMode).toInt()
          val _tmpIsEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_4 != 0
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          _result = LLMProvider(_tmpId,_tmpName,_tmpProviderType,_tmpProtocol,_tmpBaseUrl,_tmpApiKey,_tmpModel,_tmpCustomHeadersJson,_tmpRequestBodyPatchJson,_tmpTemperature,_tmpTopP,_tmpMaxTokens,_tmpContextTokens,_tmpTokenEstimateReservePercent,_tmpSendTemperature,_tmpSendTopP,_tmpPromptPostProcessingMode,_tmpIsEnabled,_tmpCreateTime,_tmpUpdateTime)
        } else {
          // No row with this id gives null rather than an exception.
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only isEnabled, binding 1 for true and 0 for false. updateTime and all other columns
   * keep their stored values. An id with no row matches nothing and leaves the table unchanged.
   */
  public override suspend fun updateProviderEnabled(id: Long, isEnabled: Boolean): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE llm_providers SET isEnabled = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (isEnabled) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // One step executes the UPDATE; it returns no rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes by id alone, without needing a full entity. The effect is the same as delete for an
   * entity with this id, and the call runs inside a write transaction.
   */
  public override suspend fun deleteProviderById(id: Long): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM llm_providers WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // One step executes the DELETE; the count of removed rows is not checked or returned.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Reports no converter classes to be supplied from outside; converters is created inside this
     * class with its no-argument constructor.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
