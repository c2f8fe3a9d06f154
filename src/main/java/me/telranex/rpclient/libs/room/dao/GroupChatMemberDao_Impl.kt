/*
 * Implements GroupChatMemberDao over the group_chat_members table, where each row is identified by
 * the pair sessionId and characterId. Four statement adapters are built once in init and then
 * reused: two inserts that differ only in how they handle conflicts, a delete, and a full-row
 * update keyed on that pair. Writes go through performSuspending with a writable connection inside
 * a transaction, while getMembers uses a read-only connection with no transaction. Methods that
 * take key values instead of an entity prepare their own statement on each call and close it in a
 * finally block.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.entity.GroupChatMember

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GroupChatMemberDao_Impl(
  __db: RoomDatabase,
) : GroupChatMemberDao {
  /**
   * Database whose connections every method borrows through performSuspending.
   */
  private val db: RoomDatabase

  /**
   * On a constraint conflict, SQLite removes the existing row and inserts the new one.
   */
  private val insertOrReplaceAdapter: EntityInsertAdapter<GroupChatMember>

  /**
   * On a constraint conflict, the existing row is kept and the new one is skipped.
   */
  private val insertOrIgnoreAdapter: EntityInsertAdapter<GroupChatMember>

  /**
   * Only sessionId and characterId are bound, so the entity's sortOrder and muted play no part in
   * choosing the row to delete.
   */
  private val __deleteAdapterOfGroupChatMember: EntityDeleteOrUpdateAdapter<GroupChatMember>

  private val __updateAdapterOfGroupChatMember: EntityDeleteOrUpdateAdapter<GroupChatMember>
  init {
    this.db = __db
    this.insertOrReplaceAdapter = object : EntityInsertAdapter<GroupChatMember>() {
      public override fun createQuery(): String = "INSERT OR REPLACE INTO `group_chat_members` (`sessionId`,`characterId`,`sortOrder`,`muted`) VALUES (?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: GroupChatMember) {
        statement.bindLong(1, entity.sessionId)
        statement.bindLong(2, entity.characterId)
        statement.bindLong(3, entity.sortOrder.toLong())
        // muted is stored as an integer, with true as 1 and false as 0; getMembers reads any
        // non-zero value back as true.
        val _tmp: Int = if (entity.muted) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.insertOrIgnoreAdapter = object : EntityInsertAdapter<GroupChatMember>() {
      public override fun createQuery(): String = "INSERT OR IGNORE INTO `group_chat_members` (`sessionId`,`characterId`,`sortOrder`,`muted`) VALUES (?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: GroupChatMember) {
        statement.bindLong(1, entity.sessionId)
        statement.bindLong(2, entity.characterId)
        statement.bindLong(3, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.muted) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.__deleteAdapterOfGroupChatMember = object : EntityDeleteOrUpdateAdapter<GroupChatMember>() {
      public override fun createQuery(): String = "DELETE FROM `group_chat_members` WHERE `sessionId` = ? AND `characterId` = ?"

      public override fun bind(statement: SQLiteStatement, entity: GroupChatMember) {
        statement.bindLong(1, entity.sessionId)
        statement.bindLong(2, entity.characterId)
      }
    }
    this.__updateAdapterOfGroupChatMember = object : EntityDeleteOrUpdateAdapter<GroupChatMember>() {
      // OR ABORT makes a constraint violation fail this statement and undo its changes.
      public override fun createQuery(): String = "UPDATE OR ABORT `group_chat_members` SET `sessionId` = ?,`characterId` = ?,`sortOrder` = ?,`muted` = ? WHERE `sessionId` = ? AND `characterId` = ?"

      public override fun bind(statement: SQLiteStatement, entity: GroupChatMember) {
        statement.bindLong(1, entity.sessionId)
        statement.bindLong(2, entity.characterId)
        statement.bindLong(3, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.muted) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        // Placeholders 5 and 6 repeat the key, so the SET gives the key columns their current
        // values and the row keeps its key; for member (7, 3, 2, true) this binds 7, 3, 2, 1 and
        // then 7, 3.
        statement.bindLong(5, entity.sessionId)
        statement.bindLong(6, entity.characterId)
      }
    }
  }

  /**
   * The flags ask for a writable connection and a transaction, so the insert commits or rolls back
   * as a unit.
   */
  public override suspend fun insertOrReplace(`data`: GroupChatMember): Long = performSuspending(db, false, true) { _connection ->
    insertOrReplaceAdapter.insertAndReturnId(_connection, data)
  }

  /**
   * The whole list is inserted in one transaction, and the returned ids follow the list order.
   */
  public override suspend fun insertOrReplaceAll(`data`: List<GroupChatMember>): List<Long> = performSuspending(db, false, true) { _connection ->
    insertOrReplaceAdapter.insertAndReturnIdsList(_connection, data)
  }

  public override suspend fun insertOrIgnore(`data`: GroupChatMember): Long = performSuspending(db, false, true) { _connection ->
    insertOrIgnoreAdapter.insertAndReturnId(_connection, data)
  }

  public override suspend fun insertOrIgnoreAll(`data`: List<GroupChatMember>): List<Long> = performSuspending(db, false, true) { _connection ->
    insertOrIgnoreAdapter.insertAndReturnIdsList(_connection, data)
  }

  /**
   * An entity whose key pair matches no row deletes nothing and raises no error.
   */
  public override suspend fun delete(`data`: GroupChatMember): Unit = performSuspending(db, false, true) { _connection ->
    __deleteAdapterOfGroupChatMember.handle(_connection, data)
  }

  public override suspend fun update(`data`: GroupChatMember): Unit = performSuspending(db, false, true) { _connection ->
    __updateAdapterOfGroupChatMember.handle(_connection, data)
  }

  /**
   * Returns one session's members in ascending sortOrder, or an empty list if the session has
   * none; members that share a sortOrder come back in no guaranteed order.
   */
  public override suspend fun getMembers(sessionId: Long): List<GroupChatMember> {
    val _sql: String = "SELECT * FROM group_chat_members WHERE sessionId = ? ORDER BY sortOrder ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sessionId)
        // SELECT * fixes no column order, so positions are looked up by name once before the loop;
        // a missing column throws.
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfCharacterId: Int = getColumnIndexOrThrow(_stmt, "characterId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
        val _result: MutableList<GroupChatMember> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupChatMember
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId)
          val _tmpCharacterId: Long
          _tmpCharacterId = _stmt.getLong(_columnIndexOfCharacterId)
          val _tmpSortOrder: Int
          // sortOrder is always written from an Int, so toInt on the stored Long gives back the
          // same value.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
          _tmpMuted = _tmp != 0
          _item = GroupChatMember(_tmpSessionId,_tmpCharacterId,_tmpSortOrder,_tmpMuted)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when binding or stepping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the muted flag of one member; if the pair matches no row, nothing changes.
   */
  public override suspend fun updateMuted(
    sessionId: Long,
    characterId: Long,
    muted: Boolean,
  ): Unit {
    val _sql: String = """
            |
            |        UPDATE group_chat_members
            |        SET muted = ?
            |        WHERE sessionId = ? AND characterId = ?
            |        
            """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (muted) 1 else 0
        // Bind order follows the placeholders, with muted first and then the key pair.
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, sessionId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, characterId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets one member's position without shifting the others, so two members can end up with the
   * same sortOrder.
   */
  public override suspend fun updateSortOrder(
    sessionId: Long,
    characterId: Long,
    sortOrder: Int,
  ): Unit {
    val _sql: String = """
            |
            |        UPDATE group_chat_members
            |        SET sortOrder = ?
            |        WHERE sessionId = ? AND characterId = ?
            |        
            """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sortOrder.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, sessionId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, characterId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by key values, so unlike delete it needs no whole entity.
   */
  public override suspend fun deleteMember(sessionId: Long, characterId: Long): Unit {
    val _sql: String = """
            |
            |        DELETE FROM group_chat_members
            |        WHERE sessionId = ? AND characterId = ?
            |        
            """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sessionId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, characterId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to Long, Int or Boolean, which need no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
