/*
 * Room DAO for lorebook_entries. It lists one book's entries in their set order, fetches or
 * deletes a single entry, edits an entry's content or disabled flag and deletes every entry of a
 * book. The inherited update is redeclared with REPLACE conflict handling.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.LorebookEntry

@Dao
interface LorebookEntryDao : MutableDao<LorebookEntry> {
    /**
     * With REPLACE, an update that breaks a uniqueness rule removes the other row involved instead
     * of failing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    override suspend fun update(data: LorebookEntry)

    /**
     * order is quoted because ORDER is an SQL keyword. Entries with equal order fall back to
     * ascending id.
     */
    @Query("SELECT * FROM lorebook_entries WHERE lorebookId = :lorebookId ORDER BY `order` ASC, id ASC")
    suspend fun getEntriesByLorebookId(lorebookId: Long): List<LorebookEntry>

    @Query("SELECT * FROM lorebook_entries WHERE id = :id")
    suspend fun getEntryById(id: Long): LorebookEntry?

    @Query("UPDATE lorebook_entries SET content = :content WHERE id = :id")
    suspend fun updateEntryContent(id: Long, content: String)

    /**
     * Returns the number of changed rows: 0 when no entry has the id.
     */
    @Query("UPDATE lorebook_entries SET disabled = :disabled WHERE id = :id")
    suspend fun updateEntryDisabled(id: Long, disabled: Boolean): Int

    @Query("DELETE FROM lorebook_entries WHERE id = :id")
    suspend fun deleteEntryById(id: Long)

    /**
     * Removes the entries only; the lorebook row stays.
     */
    @Query("DELETE FROM lorebook_entries WHERE lorebookId = :lorebookId")
    suspend fun deleteEntriesByLorebookId(lorebookId: Long)
}
