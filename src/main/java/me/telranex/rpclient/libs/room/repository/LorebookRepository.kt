package me.telranex.rpclient.libs.room.repository

import android.content.Context
import androidx.room.withTransaction
import com.google.gson.Gson
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry

/**
 * World books and their entries.
 */
class LorebookRepository(
    private val mContext: Context,
    private val mAppDatabase: AppDatabase,
    private val mGson: Gson,
) {
    private val mLorebookDao = mAppDatabase.getLorebookDao()
    private val mEntryDao = mAppDatabase.getLorebookEntryDao()
    private val mCharacterDao = mAppDatabase.getCharacterDao()

    suspend fun getAllLorebooks(): List<Lorebook> = mLorebookDao.getAllLorebooks()

    suspend fun getLorebookById(id: Long): Lorebook? = mLorebookDao.getLorebookById(id)

    /**
     * Inserts a book with id 0, otherwise updates it in place; returns its id.
     */
    suspend fun saveLorebook(lorebook: Lorebook): Long =
        if (lorebook.id == 0L) mLorebookDao.insertOrReplace(lorebook) else lorebook.id.also { mLorebookDao.update(lorebook) }

    /**
     * Unlinks the characters that use the book; its entries go with it through their foreign key.
     */
    suspend fun deleteLorebook(id: Long) = mAppDatabase.withTransaction {
        mCharacterDao.clearLorebookAssociations(id)
        mLorebookDao.deleteLorebookById(id)
    }

    /**
     * Stores an imported book and its entries in one transaction; returns the book's id.
     */
    suspend fun importLorebook(lorebook: Lorebook, entries: List<LorebookEntry>): Long = mAppDatabase.withTransaction {
        val id = mLorebookDao.insertOrReplace(lorebook)
        mEntryDao.insertOrReplaceAll(entries.map { it.copy(lorebookId = id) })
        id
    }

    suspend fun getEntries(lorebookId: Long): List<LorebookEntry> = mEntryDao.getEntriesByLorebookId(lorebookId)

    suspend fun getEntryById(id: Long): LorebookEntry? = mEntryDao.getEntryById(id)

    suspend fun saveEntry(entry: LorebookEntry): Long =
        if (entry.id == 0L) mEntryDao.insertOrReplace(entry) else entry.id.also { mEntryDao.update(entry) }

    suspend fun setEntryDisabled(id: Long, disabled: Boolean): Boolean = mEntryDao.updateEntryDisabled(id, disabled) == 1

    suspend fun deleteEntry(id: Long) = mEntryDao.deleteEntryById(id)
}
