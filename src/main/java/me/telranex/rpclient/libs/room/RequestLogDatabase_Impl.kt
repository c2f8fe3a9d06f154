/*
 * Supplies the concrete Room database for request logs. On first open it creates the single
 * `llm_request_logs` table and stores the schema identity hash. On later opens it compares the
 * live table against the expected column layout. The open delegate carries the create, drop,
 * pre-migration and validation steps, and the invalidation tracker watches that one table. The DAO
 * is built on first request and then reused. The migration and spec hooks return empty
 * collections, which matches the empty autoMigrations list.
 */
package me.telranex.rpclient.libs.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import java.util.LinkedHashMap

import kotlin.reflect.KClass

import me.telranex.rpclient.libs.room.dao.LLMRequestLogDao
import me.telranex.rpclient.libs.room.dao.LLMRequestLogDao_Impl

class RequestLogDatabase_Impl : RequestLogDatabase() {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls share one DAO bound to this
     * database.
     */
    private val _lLMRequestLogDao : Lazy<LLMRequestLogDao>

    init {
        _lLMRequestLogDao = lazy {
            LLMRequestLogDao_Impl(this)
        }
    }

    override fun createOpenDelegate(): RoomOpenDelegate {
        // The first hash is the one written into room_master_table below. Room compares the stored
        // hash on open to detect a schema change.
        val openDelegate = object : RoomOpenDelegate(1, "96bbbdeca975ec7f681840a1e76d80d9", "3051281191ebb9a19625ffe21e82a279") {
            override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `llm_request_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createTime` INTEGER NOT NULL, `providerName` TEXT NOT NULL, `providerType` TEXT NOT NULL, `protocol` TEXT NOT NULL, `model` TEXT NOT NULL, `isStreaming` INTEGER NOT NULL, `requestJson` TEXT NOT NULL, `responseJson` TEXT NOT NULL)")
                // room_master_table keeps the hash in one row under a fixed id, and INSERT OR
                // REPLACE overwrites that row rather than adding another.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96bbbdeca975ec7f681840a1e76d80d9')")
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                // IF EXISTS makes this a no-op when the table is already gone.
                connection.execSQL("DROP TABLE IF EXISTS `llm_request_logs`")
            }

            override fun onOpen(connection: SQLiteConnection) {
                // Starts change tracking on this connection so observers of the log table get
                // notified.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {
                // Runs before any migration step touches the tables.
                dropFtsSyncTriggers(connection)
            }

            // Builds the expected TableInfo and compares it with the one read from the live
            // database. Any difference in columns, types, nullability, primary-key position,
            // foreign keys or indices fails validation.
            override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                val _columnsLlmRequestLogs : MutableMap<String, TableInfo.Column> =
                    LinkedHashMap()
                // The arguments are name, type, notNull and primary-key position. id is the sole
                // key column at position 1, while every other column uses 0.
                _columnsLlmRequestLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsLlmRequestLogs.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, 1))
                _columnsLlmRequestLogs.put("providerName", TableInfo.Column("providerName", "TEXT", true, 0, null, 1))
                _columnsLlmRequestLogs.put("providerType", TableInfo.Column("providerType", "TEXT", true, 0, null, 1))
                _columnsLlmRequestLogs.put("protocol", TableInfo.Column("protocol", "TEXT", true, 0, null, 1))
                _columnsLlmRequestLogs.put("model", TableInfo.Column("model", "TEXT", true, 0, null, 1))
                _columnsLlmRequestLogs.put("isStreaming", TableInfo.Column("isStreaming", "INTEGER", true, 0, null, 1))
                _columnsLlmRequestLogs.put("requestJson", TableInfo.Column("requestJson", "TEXT", true, 0, null, 1))
                _columnsLlmRequestLogs.put("responseJson", TableInfo.Column("responseJson", "TEXT", true, 0, null, 1))
                // Both sets are empty because the table declares no foreign keys or indices.
                val _foreignKeysLlmRequestLogs : MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesLlmRequestLogs : MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoLlmRequestLogs : TableInfo = TableInfo("llm_request_logs", _columnsLlmRequestLogs, _foreignKeysLlmRequestLogs, _indicesLlmRequestLogs)
                val _existingLlmRequestLogs : TableInfo = TableInfo.read(connection, "llm_request_logs")
                // Room treats a false result as a failed open and reports the expected and found
                // layouts.
                if (!_infoLlmRequestLogs.equals(_existingLlmRequestLogs)) {
                    return ValidationResult(false, "llm_request_logs(me.telranex.rpclient.libs.room.entity.LLMRequestLog).\n Expected:\n" +
                        _infoLlmRequestLogs + "\n Found:\n" + _existingLlmRequestLogs)
                }
                return ValidationResult(true, null)
            }

            override fun onCreate(connection: SQLiteConnection) {
            }

            override fun onPostMigrate(connection: SQLiteConnection) {
            }
        }
        return openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap : MutableMap<String, String> = mutableMapOf()
        val viewTables : MutableMap<String, Set<String>> = mutableMapOf()
        // There is one observed table, with no shadow tables and no views.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "llm_request_logs")
    }

    override fun clearAllTables() {
        // false tells Room there are no foreign keys to handle while emptying the table.
        super.performClear(false, "llm_request_logs")
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap : MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // The converter list comes from the DAO implementation itself.
        _typeConvertersMap.put(LLMRequestLogDao::class, LLMRequestLogDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet : MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations : MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    override fun getLLMRequestLogDao(): LLMRequestLogDao {
        // The first call constructs the DAO, and every later call returns that same instance.
        return _lLMRequestLogDao.value
    }
}
