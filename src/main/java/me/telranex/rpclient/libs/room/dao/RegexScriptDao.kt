/*
 * Room DAO for regex scripts and the characters authorized to use them. A script with a NULL
 * characterId is global; any other script belongs to one character. Listings follow sortOrder and
 * then rowId, and deletes are scoped to the global set or to one character. Authorizations are
 * written with IGNORE or REPLACE and read as id lists or as a yes-or-no check.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.telranex.rpclient.libs.room.entity.RegexCharacterAuthorization
import me.telranex.rpclient.libs.room.entity.RegexScriptEntity

@Dao
interface RegexScriptDao {
    /**
     * Without an onConflict value Room uses ABORT, so a key clash makes the call throw.
     */
    @Insert
    suspend fun insertScripts(scripts: List<RegexScriptEntity>)

    /**
     * Authorizations that already exist stay as they are; duplicates are skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun authorizeCharacters(authorizations: List<RegexCharacterAuthorization>)

    /**
     * A matching existing authorization is replaced by this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun authorizeCharacter(authorization: RegexCharacterAuthorization)

    /**
     * IS NULL is needed because = NULL never matches in SQL.
     */
    @Query("SELECT * FROM regex_scripts WHERE characterId IS NULL ORDER BY sortOrder ASC, rowId ASC")
    suspend fun getGlobalScripts(): List<RegexScriptEntity>

    @Query("SELECT * FROM regex_scripts WHERE characterId = :characterId ORDER BY sortOrder ASC, rowId ASC")
    suspend fun getCharacterScripts(characterId: Long): List<RegexScriptEntity>

    /**
     * Results come grouped by character, each group in script order.
     */
    @Query("SELECT * FROM regex_scripts WHERE characterId IN (:characterIds) ORDER BY characterId ASC, sortOrder ASC, rowId ASC")
    suspend fun getCharacterScripts(characterIds: List<Long>): List<RegexScriptEntity>

    /**
     * Only authorized ids come back: [1, 2, 3] with only 2 authorized returns [2].
     */
    @Query("SELECT characterId FROM regex_character_authorizations WHERE characterId IN (:characterIds)")
    suspend fun getAuthorizedCharacterIds(characterIds: List<Long>): List<Long>

    /**
     * EXISTS yields 1 or 0, which Room reads as a Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM regex_character_authorizations WHERE characterId = :characterId)")
    suspend fun isCharacterAuthorized(characterId: Long): Boolean

    /**
     * Character scripts are left untouched.
     */
    @Query("DELETE FROM regex_scripts WHERE characterId IS NULL")
    suspend fun deleteGlobalScripts()

    @Query("DELETE FROM regex_scripts WHERE characterId = :characterId")
    suspend fun deleteCharacterScripts(characterId: Long)

    /**
     * Leaves that character's scripts in place; only the authorization is removed.
     */
    @Query("DELETE FROM regex_character_authorizations WHERE characterId = :characterId")
    suspend fun revokeCharacterAuthorization(characterId: Long)
}
