/*
 * Declares queries for the members of a group chat. Each row is addressed by its sessionId and
 * characterId pair for mute changes, order changes and removal.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.GroupChatMember

@Dao
interface GroupChatMemberDao : MutableDao<GroupChatMember> {
    /**
     * sortOrder is the only sort key, so members with equal sortOrder come back in no fixed order.
     */
    @Query("SELECT * FROM group_chat_members WHERE sessionId = :sessionId ORDER BY sortOrder ASC")
    suspend fun getMembers(sessionId: Long): List<GroupChatMember>

    @Query("UPDATE group_chat_members SET muted = :muted WHERE sessionId = :sessionId AND characterId = :characterId")
    suspend fun updateMuted(sessionId: Long, characterId: Long, muted: Boolean)

    @Query("UPDATE group_chat_members SET sortOrder = :sortOrder WHERE sessionId = :sessionId AND characterId = :characterId")
    suspend fun updateSortOrder(sessionId: Long, characterId: Long, sortOrder: Int)

    @Query("DELETE FROM group_chat_members WHERE sessionId = :sessionId AND characterId = :characterId")
    suspend fun deleteMember(sessionId: Long, characterId: Long)
}
