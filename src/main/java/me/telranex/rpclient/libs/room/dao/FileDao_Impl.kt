package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.FileEntity

/**
 * Written by hand in the form Room generates. The TEXT key comes from the caller, so inserts bind it as given.
 */
public class FileDao_Impl(
  __db: RoomDatabase,
) : FileDao {
  private val __db: RoomDatabase = __db

  // REPLACE removes a row with the same key first; IGNORE skips the new row and reports -1.
  private val __insertAdapterOfFileEntity: EntityInsertAdapter<FileEntity> = insertAdapter("REPLACE")

  private val __insertAdapterOfFileEntity_1: EntityInsertAdapter<FileEntity> = insertAdapter("IGNORE")

  private val __deleteAdapterOfFileEntity: EntityDeleteOrUpdateAdapter<FileEntity> = object : EntityDeleteOrUpdateAdapter<FileEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `files` WHERE `uuid` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FileEntity) {
      statement.bindText(1, entity.uuid)
    }
  }

  // The WHERE key takes the same values as the SET key, so an update never moves a row.
  private val __updateAdapterOfFileEntity: EntityDeleteOrUpdateAdapter<FileEntity> = object : EntityDeleteOrUpdateAdapter<FileEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `files` SET `uuid` = ?,`hash` = ?,`mimeType` = ? WHERE `uuid` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FileEntity) {
      bindColumns(statement, entity)
      statement.bindText(4, entity.uuid)
    }
  }

  private fun insertAdapter(conflict: String): EntityInsertAdapter<FileEntity> = object : EntityInsertAdapter<FileEntity>() {
    protected override fun createQuery(): String = "INSERT OR $conflict INTO `files` (`uuid`,`hash`,`mimeType`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: FileEntity) {
      bindColumns(statement, entity)
    }
  }

  /**
   * Binds every column at positions 1 to 3, in the column order of the CREATE statement.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: FileEntity) {
    statement.bindText(1, entity.uuid)
    statement.bindText(2, entity.hash)
    entity.mimeType.let { if (it == null) statement.bindNull(3) else statement.bindText(3, it) }
  }

  public override suspend fun insertOrReplace(`data`: FileEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFileEntity.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrReplaceAll(`data`: List<FileEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFileEntity.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: FileEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFileEntity_1.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<FileEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFileEntity_1.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun delete(`data`: FileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfFileEntity.handle(_connection, data)
  }

  public override suspend fun update(`data`: FileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFileEntity.handle(_connection, data)
  }

  public override suspend fun deleteFileByUuid(uuid: String): Unit {
    val _sql: String = "DELETE FROM files WHERE uuid = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, uuid)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every value binds as a Long, Double or String here, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
