/*
 * Maps rows of the group_chat_sessions table to GroupChatSession objects and back, and builds
 * per-session summary rows for a list screen. The constructor builds four statement adapters once,
 * and each write method hands its entity to one of them inside performSuspending. The reads
 * prepare SQL, bind arguments, step through the rows and close the statement in a finally block.
 * Booleans are stored as 1 or 0, and the two enum fields pass through a shared Converters instance
 * in both directions. Every write runs in a transaction on a writable connection, while every read
 * runs read-only without one.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.Converters
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.model.GroupChatSessionOverview

/**
 * Implements GroupChatSessionDao over the RoomDatabase passed in; all four adapters bind the same
 * twenty columns in the same order, so adding or renaming a column means editing each adapter's
 * SQL and bind body and both full-row readers.
 */
@Suppress("UNCHECKED_CAST")
public class GroupChatSessionDao_Impl(
  __db: RoomDatabase,
) : GroupChatSessionDao {
  private val __db: RoomDatabase

  /**
   * Adapter for insertOrReplace and insertOrReplaceAll: on a key conflict SQLite removes the old
   * row and writes the new one, so a session passed with an existing id overwrites every column of
   * that row.
   */
  private val __insertAdapterOfGroupChatSession: EntityInsertAdapter<GroupChatSession>

  /**
   * Adapter for insertOrIgnore and insertOrIgnoreAll: same columns and bindings as the replace
   * adapter, but a conflicting row is left untouched and the insert is skipped.
   */
  private val __insertAdapterOfGroupChatSession_1: EntityInsertAdapter<GroupChatSession>

  /**
   * Adapter for delete(entity); only the id of the passed entity is bound, so its other fields
   * play no part in which row is removed.
   */
  private val __deleteAdapterOfGroupChatSession: EntityDeleteOrUpdateAdapter<GroupChatSession>

  /**
   * Adapter for update(entity); it rewrites all columns of the row whose id equals the entity's
   * id.
   */
  private val __updateAdapterOfGroupChatSession: EntityDeleteOrUpdateAdapter<GroupChatSession>

  /**
   * One Converters instance shared by every bind and read in this class, used to turn the
   * activation strategy and character card mode into text and back.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfGroupChatSession = object : EntityInsertAdapter<GroupChatSession>() {
      // nullif(?, 0) turns an id of 0 into NULL, so a new session built with id 0 gets its id
      // chosen by SQLite for an integer primary key instead of colliding on 0; any other id, such
      // as 12, is kept as given.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `group_chat_sessions` (`id`,`title`,`createTime`,`latestTime`,`userName`,`userDescription`,`scenario`,`userNote`,`lorebookEntrySet`,`worldInfoStateJson`,`systemPromptOverride`,`groupNudgePromptOverride`,`newGroupChatPromptOverride`,`activationStrategy`,`allowSelfResponses`,`characterCardMode`,`includeMutedCards`,`autoModeEnabled`,`trimOtherSpeakers`,`autoSummaryPaused`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GroupChatSession) {
        // Parameter indexes must follow the column list in createQuery exactly; index 1 is id and
        // feeds the nullif expression.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindLong(3, entity.createTime)
        statement.bindLong(4, entity.latestTime)
        statement.bindText(5, entity.userName)
        statement.bindText(6, entity.userDescription)
        statement.bindText(7, entity.scenario)
        statement.bindText(8, entity.userNote)
        statement.bindText(9, entity.lorebookEntrySet)
        statement.bindText(10, entity.worldInfoStateJson)
        statement.bindText(11, entity.systemPromptOverride)
        statement.bindText(12, entity.groupNudgePromptOverride)
        statement.bindText(13, entity.newGroupChatPromptOverride)
        // The enum is stored as the text the converter returns, and toGroupChatActivationStrategy
        // must accept that same text when rows are read back.
        val _tmp: String = __converters.fromGroupChatActivationStrategy(entity.activationStrategy)
        statement.bindText(14, _tmp)
        // Booleans become 1 for true and 0 for false, since the column holds an integer.
        val _tmp_1: Int = if (entity.allowSelfResponses) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        val _tmp_2: String = __converters.fromGroupChatCharacterCardMode(entity.characterCardMode)
        statement.bindText(16, _tmp_2)
        val _tmp_3: Int = if (entity.includeMutedCards) 1 else 0
        statement.bindLong(17, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.autoModeEnabled) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.trimOtherSpeakers) 1 else 0
        statement.bindLong(19, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.autoSummaryPaused) 1 else 0
        statement.bindLong(20, _tmp_6.toLong())
      }
    }
    this.__insertAdapterOfGroupChatSession_1 = object : EntityInsertAdapter<GroupChatSession>() {
      // Same statement as the replace adapter except for OR IGNORE, so an existing row with this
      // id stays as it was.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `group_chat_sessions` (`id`,`title`,`createTime`,`latestTime`,`userName`,`userDescription`,`scenario`,`userNote`,`lorebookEntrySet`,`worldInfoStateJson`,`systemPromptOverride`,`groupNudgePromptOverride`,`newGroupChatPromptOverride`,`activationStrategy`,`allowSelfResponses`,`characterCardMode`,`includeMutedCards`,`autoModeEnabled`,`trimOtherSpeakers`,`autoSummaryPaused`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GroupChatSession) {
        // Binding order matches the replace adapter one for one; if a column is added to one
        // adapter, it must be added to this one too.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindLong(3, entity.createTime)
        statement.bindLong(4, entity.latestTime)
        statement.bindText(5, entity.userName)
        statement.bindText(6, entity.userDescription)
        statement.bindText(7, entity.scenario)
        statement.bindText(8, entity.userNote)
        statement.bindText(9, entity.lorebookEntrySet)
        statement.bindText(10, entity.worldInfoStateJson)
        statement.bindText(11, entity.systemPromptOverride)
        statement.bindText(12, entity.groupNudgePromptOverride)
        statement.bindText(13, entity.newGroupChatPromptOverride)
        val _tmp: String = __converters.fromGroupChatActivationStrategy(entity.activationStrategy)
        statement.bindText(14, _tmp)
        val _tmp_1: Int = if (entity.allowSelfResponses) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        val _tmp_2: String = __converters.fromGroupChatCharacterCardMode(entity.characterCardMode)
        statement.bindText(16, _tmp_2)
        val _tmp_3: Int = if (entity.includeMutedCards) 1 else 0
        statement.bindLong(17, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.autoModeEnabled) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.trimOtherSpeakers) 1 else 0
        statement.bindLong(19, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.autoSummaryPaused) 1 else 0
        statement.bindLong(20, _tmp_6.toLong())
      }
    }
    this.__deleteAdapterOfGroupChatSession = object : EntityDeleteOrUpdateAdapter<GroupChatSession>() {
      // Matches on id only; deleting an entity whose id has no row changes nothing and raises no
      // error.
      protected override fun createQuery(): String = "DELETE FROM `group_chat_sessions` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GroupChatSession) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfGroupChatSession = object : EntityDeleteOrUpdateAdapter<GroupChatSession>() {
      // The SET list binds id again as parameter 1 and the WHERE clause binds it as parameter 21,
      // so for an entity with id 7 the row with id 7 is rewritten and keeps id 7. OR ABORT makes a
      // constraint failure abort the statement and surface as an error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `group_chat_sessions` SET `id` = ?,`title` = ?,`createTime` = ?,`latestTime` = ?,`userName` = ?,`userDescription` = ?,`scenario` = ?,`userNote` = ?,`lorebookEntrySet` = ?,`worldInfoStateJson` = ?,`systemPromptOverride` = ?,`groupNudgePromptOverride` = ?,`newGroupChatPromptOverride` = ?,`activationStrategy` = ?,`allowSelfResponses` = ?,`characterCardMode` = ?,`includeMutedCards` = ?,`autoModeEnabled` = ?,`trimOtherSpeakers` = ?,`autoSummaryPaused` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GroupChatSession) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindLong(3, entity.createTime)
        statement.bindLong(4, entity.latestTime)
        statement.bindText(5, entity.userName)
        statement.bindText(6, entity.userDescription)
        statement.bindText(7, entity.scenario)
        statement.bindText(8, entity.userNote)
        statement.bindText(9, entity.lorebookEntrySet)
        statement.bindText(10, entity.worldInfoStateJson)
        statement.bindText(11, entity.systemPromptOverride)
        statement.bindText(12, entity.groupNudgePromptOverride)
        statement.bindText(13, entity.newGroupChatPromptOverride)
        val _tmp: String = __converters.fromGroupChatActivationStrategy(entity.activationStrategy)
        statement.bindText(14, _tmp)
        val _tmp_1: Int = if (entity.allowSelfResponses) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        val _tmp_2: String = __converters.fromGroupChatCharacterCardMode(entity.characterCardMode)
        statement.bindText(16, _tmp_2)
        val _tmp_3: Int = if (entity.includeMutedCards) 1 else 0
        statement.bindLong(17, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.autoModeEnabled) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.trimOtherSpeakers) 1 else 0
        statement.bindLong(19, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.autoSummaryPaused) 1 else 0
        statement.bindLong(20, _tmp_6.toLong())
        // Parameter 21 is the WHERE id; without it the statement would run with an unbound value
        // and match no row.
        statement.bindLong(21, entity.id)
      }
    }
  }

  /**
   * Returns the row id that SQLite reports for the inserted row; for a new session passed with id
   * 0 this is the id SQLite assigned.
   */
  public override suspend fun insertOrReplace(data: GroupChatSession): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfGroupChatSession.insertAndReturnId(_connection, data)
    _result
  }

  /**
   * Inserts each session of the list with the replace adapter in one transaction and returns their
   * row ids in the same order as the input; an empty list returns an empty list.
   */
  public override suspend fun insertOrReplaceAll(data: List<GroupChatSession>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfGroupChatSession.insertAndReturnIdsList(_connection,
        data)
    _result
  }

  /**
   * Uses the ignore adapter; when the row is skipped because its id already exists, Room reports
   * -1 instead of a row id, so callers can tell a fresh insert from a no-op.
   */
  public override suspend fun insertOrIgnore(data: GroupChatSession): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfGroupChatSession_1.insertAndReturnId(_connection, data)
    _result
  }

  /**
   * List form of insertOrIgnore; each position in the result lines up with the input list and
   * holds -1 for any session that was skipped.
   */
  public override suspend fun insertOrIgnoreAll(data: List<GroupChatSession>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfGroupChatSession_1.insertAndReturnIdsList(_connection,
        data)
    _result
  }

  /**
   * Removes the row with the entity's id inside a write transaction; rows in other tables that
   * refer to the session are not touched here.
   */
  public override suspend fun delete(data: GroupChatSession): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGroupChatSession.handle(_connection, data)
  }

  /**
   * Overwrites every stored column of the matching row with the entity's values; if no row has
   * that id, nothing changes.
   */
  public override suspend fun update(data: GroupChatSession): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGroupChatSession.handle(_connection, data)
  }

  /**
   * Reads every session as a full GroupChatSession, newest activity first.
   */
  public override suspend fun getAllSessions(): List<GroupChatSession> {
    // latestTime DESC puts the most recent session first and id DESC breaks ties: sessions (id 3,
    // time 100), (id 5, time 100) and (id 4, time 200) come back as 4, 5, 3.
    val _sql: String = "SELECT * FROM group_chat_sessions ORDER BY latestTime DESC, id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop, because SELECT * does not
        // fix their order; a missing column throws here instead of yielding wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfLatestTime: Int = getColumnIndexOrThrow(_stmt, "latestTime")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserDescription: Int = getColumnIndexOrThrow(_stmt, "userDescription")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfUserNote: Int = getColumnIndexOrThrow(_stmt, "userNote")
        val _columnIndexOfLorebookEntrySet: Int = getColumnIndexOrThrow(_stmt, "lorebookEntrySet")
        val _columnIndexOfWorldInfoStateJson: Int = getColumnIndexOrThrow(_stmt,
            "worldInfoStateJson")
        val _columnIndexOfSystemPromptOverride: Int = getColumnIndexOrThrow(_stmt,
            "systemPromptOverride")
        val _columnIndexOfGroupNudgePromptOverride: Int = getColumnIndexOrThrow(_stmt,
            "groupNudgePromptOverride")
        val _columnIndexOfNewGroupChatPromptOverride: Int = getColumnIndexOrThrow(_stmt,
            "newGroupChatPromptOverride")
        val _columnIndexOfActivationStrategy: Int = getColumnIndexOrThrow(_stmt,
            "activationStrategy")
        val _columnIndexOfAllowSelfResponses: Int = getColumnIndexOrThrow(_stmt,
            "allowSelfResponses")
        val _columnIndexOfCharacterCardMode: Int = getColumnIndexOrThrow(_stmt,
            "characterCardMode")
        val _columnIndexOfIncludeMutedCards: Int = getColumnIndexOrThrow(_stmt,
            "includeMutedCards")
        val _columnIndexOfAutoModeEnabled: Int = getColumnIndexOrThrow(_stmt, "autoModeEnabled")
        val _columnIndexOfTrimOtherSpeakers: Int = getColumnIndexOrThrow(_stmt, "trimOtherSpeakers")
        val _columnIndexOfAutoSummaryPaused: Int = getColumnIndexOrThrow(_stmt, "autoSummaryPaused")
        val _result: MutableList<GroupChatSession> = mutableListOf()
        // Each step() moves to the next row and returns false once rows run out, so an empty table
        // returns an empty list.
        while (_stmt.step()) {
          val _item: GroupChatSession
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpLatestTime: Long
          _tmpLatestTime = _stmt.getLong(_columnIndexOfLatestTime)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserDescription: String
          _tmpUserDescription = _stmt.getText(_columnIndexOfUserDescription)
          val _tmpScenario: String
          _tmpScenario = _stmt.getText(_columnIndexOfScenario)
          val _tmpUserNote: String
          _tmpUserNote = _stmt.getText(_columnIndexOfUserNote)
          val _tmpLorebookEntrySet: String
          _tmpLorebookEntrySet = _stmt.getText(_columnIndexOfLorebookEntrySet)
          val _tmpWorldInfoStateJson: String
          _tmpWorldInfoStateJson = _stmt.getText(_columnIndexOfWorldInfoStateJson)
          val _tmpSystemPromptOverride: String
          _tmpSystemPromptOverride = _stmt.getText(_columnIndexOfSystemPromptOverride)
          val _tmpGroupNudgePromptOverride: String
          _tmpGroupNudgePromptOverride = _stmt.getText(_columnIndexOfGroupNudgePromptOverride)
          val _tmpNewGroupChatPromptOverride: String
          _tmpNewGroupChatPromptOverride = _stmt.getText(_columnIndexOfNewGroupChatPromptOverride)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfActivationStrategy)
          val _tmpActivationStrategy: GroupChatSession.ActivationStrategy
          // Text read back from the column is turned into the enum by the converter, the inverse
          // of the conversion used when binding.
          _tmpActivationStrategy = __converters.toGroupChatActivationStrategy(_tmp)
          val _tmpAllowSelfResponses: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowSelfResponses).toInt()
          // Any non-zero stored value reads as true, so 1 and 2 both become true and only 0
          // becomes false.
          _tmpAllowSelfResponses = _tmp_1 != 0
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfCharacterCardMode)
          val _tmpCharacterCardMode: GroupChatSession.CharacterCardMode
          _tmpCharacterCardMode = __converters.toGroupChatCharacterCardMode(_tmp_2)
          val _tmpIncludeMutedCards: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIncludeMutedCards).toInt()
          _tmpIncludeMutedCards = _tmp_3 != 0
          val _tmpAutoModeEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAutoModeEnabled).toInt()
          _tmpAutoModeEnabled = _tmp_4 != 0
          val _tmpTrimOtherSpeakers: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfTrimOtherSpeakers).toInt()
          _tmpTrimOtherSpeakers = _tmp_5 != 0
          val _tmpAutoSummaryPaused: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfAutoSummaryPaused).toInt()
          _tmpAutoSummaryPaused = _tmp_6 != 0
          // Constructor arguments go by position, so their order must match the GroupChatSession
          // declaration.
          _item = GroupChatSession(_tmpId,_tmpTitle,_tmpCreateTime,_tmpLatestTime,_tmpUserName,_tmpUserDescription,_tmpScenario,_tmpUserNote,_tmpLorebookEntrySet,_tmpWorldInfoStateJson,_tmpSystemPromptOverride,_tmpGroupNudgePromptOverride,_tmpNewGroupChatPromptOverride,_tmpActivationStrategy,_tmpAllowSelfResponses,_tmpCharacterCardMode,_tmpIncludeMutedCards,_tmpAutoModeEnabled,_tmpTrimOtherSpeakers,_tmpAutoSummaryPaused)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if reading a row or a converter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Builds one summary row per session with its member names, newest message text and message
   * count, in the same order as getAllSessions.
   */
  public override suspend fun getSessionOverviews(): List<GroupChatSessionOverview> {
    // trimMargin removes everything up to and including each leading bar, leaving plain SQL.
    // memberNames joins the names of the session's characters with ", " in sortOrder, then
    // characterId order, and COALESCE turns the NULL that GROUP_CONCAT yields for a session with
    // no members into an empty string. The INNER JOIN drops members whose characterId has no row
    // in character. latestMessageContent is the newest message by createTime, then id, or NULL
    // when there are none, and messageCount is 0 for a session without messages.
    val _sql: String = """
        |
        |        SELECT sessions.id,
        |               sessions.title,
        |               sessions.latestTime,
        |               COALESCE(
        |                   (
        |                       SELECT GROUP_CONCAT(orderedMembers.name, ', ')
        |                       FROM (
        |                           SELECT characters.name AS name
        |                           FROM group_chat_members AS members
        |                           INNER JOIN character AS characters
        |                               ON characters.id = members.characterId
        |                           WHERE members.sessionId = sessions.id
        |                           ORDER BY members.sortOrder ASC, members.characterId ASC
        |                       ) AS orderedMembers
        |                   ),
        |                   ''
        |               ) AS memberNames,
        |               (
        |                   SELECT messages.content
        |                   FROM group_chat_messages AS messages
        |                   WHERE messages.sessionId = sessions.id
        |                   ORDER BY messages.createTime DESC, messages.id DESC
        |                   LIMIT 1
        |               ) AS latestMessageContent,
        |               (
        |                   SELECT COUNT(*)
        |                   FROM group_chat_messages AS messages
        |                   WHERE messages.sessionId = sessions.id
        |               ) AS messageCount
        |        FROM group_chat_sessions AS sessions
        |        ORDER BY sessions.latestTime DESC, sessions.id DESC
        |        
        """.trimMargin()
    // Read-only and outside a transaction, like the other queries; three subqueries run for each
    // session row.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<GroupChatSessionOverview> = mutableListOf()
        // Columns are read by position 0 to 5, so the SELECT list must keep the order id, title,
        // latestTime, memberNames, latestMessageContent, messageCount.
        while (_stmt.step()) {
          val _item: GroupChatSessionOverview
          val _tmpSessionId: Long
          _tmpSessionId = _stmt.getLong(0)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(1)
          val _tmpLatestTime: Long
          _tmpLatestTime = _stmt.getLong(2)
          val _tmpMemberNames: String
          // Never NULL here because COALESCE supplies an empty string for a session with no
          // members.
          _tmpMemberNames = _stmt.getText(3)
          // The only nullable field: a session with no messages gives NULL from the LIMIT 1
          // subquery, which maps to null.
          val _tmpLatestMessageContent: String?
          if (_stmt.isNull(4)) {
            _tmpLatestMessageContent = null
          } else {
            _tmpLatestMessageContent = _stmt.getText(4)
          }
          val _tmpMessageCount: Int
          // COUNT(*) comes back as a 64-bit value and is narrowed to Int for the overview.
          _tmpMessageCount = _stmt.getLong(5).toInt()
          // Overview arguments go by position, matching the six columns read above.
          _item = GroupChatSessionOverview(_tmpSessionId,_tmpTitle,_tmpLatestTime,_tmpMemberNames,_tmpLatestMessageContent,_tmpMessageCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the session with the given id, or null when no row has that id.
   */
  public override suspend fun getSessionById(id: Long): GroupChatSession? {
    val _sql: String = "SELECT * FROM group_chat_sessions WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound before the column lookups and before the first step.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _columnIndexOfLatestTime: Int = getColumnIndexOrThrow(_stmt, "latestTime")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserDescription: Int = getColumnIndexOrThrow(_stmt, "userDescription")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfUserNote: Int = getColumnIndexOrThrow(_stmt, "userNote")
        val _columnIndexOfLorebookEntrySet: Int = getColumnIndexOrThrow(_stmt, "lorebookEntrySet")
        val _columnIndexOfWorldInfoStateJson: Int = getColumnIndexOrThrow(_stmt,
            "worldInfoStateJson")
        val _columnIndexOfSystemPromptOverride: Int = getColumnIndexOrThrow(_stmt,
            "systemPromptOverride")
        val _columnIndexOfGroupNudgePromptOverride: Int = getColumnIndexOrThrow(_stmt,
            "groupNudgePromptOverride")
        val _columnIndexOfNewGroupChatPromptOverride: Int = getColumnIndexOrThrow(_stmt,
            "newGroupChatPromptOverride")
        val _columnIndexOfActivationStrategy: Int = getColumnIndexOrThrow(_stmt,
            "activationStrategy")
        val _columnIndexOfAllowSelfResponses: Int = getColumnIndexOrThrow(_stmt,
            "allowSelfResponses")
        val _columnIndexOfCharacterCardMode: Int = getColumnIndexOrThrow(_stmt,
            "characterCardMode")
        val _columnIndexOfIncludeMutedCards: Int = getColumnIndexOrThrow(_stmt,
            "includeMutedCards")
        val _columnIndexOfAutoModeEnabled: Int = getColumnIndexOrThrow(_stmt, "autoModeEnabled")
        val _columnIndexOfTrimOtherSpeakers: Int = getColumnIndexOrThrow(_stmt, "trimOtherSpeakers")
        val _columnIndexOfAutoSummaryPaused: Int = getColumnIndexOrThrow(_stmt, "autoSummaryPaused")
        val _result: GroupChatSession?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          val _tmpLatestTime: Long
          _tmpLatestTime = _stmt.getLong(_columnIndexOfLatestTime)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserDescription: String
          _tmpUserDescription = _stmt.getText(_columnIndexOfUserDescription)
          val _tmpScenario: String
          _tmpScenario = _stmt.getText(_columnIndexOfScenario)
          val _tmpUserNote: String
          _tmpUserNote = _stmt.getText(_columnIndexOfUserNote)
          val _tmpLorebookEntrySet: String
          _tmpLorebookEntrySet = _stmt.getText(_columnIndexOfLorebookEntrySet)
          val _tmpWorldInfoStateJson: String
          _tmpWorldInfoStateJson = _stmt.getText(_columnIndexOfWorldInfoStateJson)
          val _tmpSystemPromptOverride: String
          _tmpSystemPromptOverride = _stmt.getText(_columnIndexOfSystemPromptOverride)
          val _tmpGroupNudgePromptOverride: String
          _tmpGroupNudgePromptOverride = _stmt.getText(_columnIndexOfGroupNudgePromptOverride)
          val _tmpNewGroupChatPromptOverride: String
          _tmpNewGroupChatPromptOverride = _stmt.getText(_columnIndexOfNewGroupChatPromptOverride)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfActivationStrategy)
          val _tmpActivationStrategy: GroupChatSession.ActivationStrategy
          _tmpActivationStrategy = __converters.toGroupChatActivationStrategy(_tmp)
          val _tmpAllowSelfResponses: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowSelfResponses).toInt()
          _tmpAllowSelfResponses = _tmp_1 != 0
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfCharacterCardMode)
          val _tmpCharacterCardMode: GroupChatSession.CharacterCardMode
          _tmpCharacterCardMode = __converters.toGroupChatCharacterCardMode(_tmp_2)
          val _tmpIncludeMutedCards: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIncludeMutedCards).toInt()
          _tmpIncludeMutedCards = _tmp_3 != 0
          val _tmpAutoModeEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAutoModeEnabled).toInt()
          _tmpAutoModeEnabled = _tmp_4 != 0
          val _tmpTrimOtherSpeakers: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfTrimOtherSpeakers).toInt()
          _tmpTrimOtherSpeakers = _tmp_5 != 0
          val _tmpAutoSummaryPaused: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfAutoSummaryPaused).toInt()
          _tmpAutoSummaryPaused = _tmp_6 != 0
          // Builds the session exactly as getAllSessions does for each row, so both readers must
          // change together when the entity gains or loses a field.
          _result = GroupChatSession(_tmpId,_tmpTitle,_tmpCreateTime,_tmpLatestTime,_tmpUserName,_tmpUserDescription,_tmpScenario,_tmpUserNote,_tmpLorebookEntrySet,_tmpWorldInfoStateJson,_tmpSystemPromptOverride,_tmpGroupNudgePromptOverride,_tmpNewGroupChatPromptOverride,_tmpActivationStrategy,_tmpAllowSelfResponses,_tmpCharacterCardMode,_tmpIncludeMutedCards,_tmpAutoModeEnabled,_tmpTrimOtherSpeakers,_tmpAutoSummaryPaused)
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
   * Changes only the latestTime column of one session, which moves it within the latestTime DESC
   * order used by getAllSessions and getSessionOverviews.
   */
  public override suspend fun updateLatestTime(id: Long, latestTime: Long): Unit {
    val _sql: String = "UPDATE group_chat_sessions SET latestTime = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // latestTime goes to placeholder 1 and id to placeholder 2, in the order they appear in
        // the SQL; swapping them would update the wrong row or none.
        _stmt.bindLong(_argIndex, latestTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // A single step() runs the UPDATE; an id with no row changes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id alone, for callers that hold only the id and not a full GroupChatSession.
   */
  public override suspend fun deleteById(id: Long): Unit {
    val _sql: String = "DELETE FROM group_chat_sessions WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // One step() runs the DELETE inside the write transaction that performSuspending opens.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so the database is not asked to supply converter instances for this
     * DAO, which creates its own Converters in the field above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
