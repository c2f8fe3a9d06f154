/*
 * Queries and edits for character rows, on top of the generic insert, update and delete calls from
 * MutableDao.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.Character

@Dao
interface CharacterDao : MutableDao<Character> {
    /**
     * Highest id first.
     */
    @Query("SELECT * FROM character ORDER BY id DESC")
    suspend fun getAllCharacters(): List<Character>

    /**
     * Null when no character has that id.
     */
    @Query("SELECT * FROM character WHERE id = :id")
    suspend fun getCharacterById(id: Long): Character?

    @Query("DELETE FROM character WHERE id = :id")
    suspend fun deleteCharacterById(id: Long)

    /**
     * Only characters linked to that lorebook are changed, and each gets 0 in characterLorebookId.
     */
    @Query("UPDATE character SET characterLorebookId = 0 WHERE characterLorebookId = :lorebookId")
    suspend fun clearLorebookAssociations(lorebookId: Long)
}
