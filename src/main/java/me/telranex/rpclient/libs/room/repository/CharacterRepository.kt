package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character

/**
 * The character library.
 */
class CharacterRepository(
    mAppDatabase: AppDatabase,
    private val mFileRepository: FileRepository,
    private val mLorebookRepository: LorebookRepository,
) {
    private val mCharacterDao = mAppDatabase.getCharacterDao()

    suspend fun getAllCharacters(): List<Character> = mCharacterDao.getAllCharacters()

    suspend fun getCharacterById(id: Long): Character? = mCharacterDao.getCharacterById(id)

    /**
     * Inserts a character with id 0, otherwise updates it in place; returns its id.
     */
    suspend fun saveCharacter(character: Character): Long =
        if (character.id == 0L) mCharacterDao.insertOrReplace(character) else character.id.also { mCharacterDao.update(character) }

    /**
     * Deletes the character with its avatar file, and its linked world book when deleteLorebook is
     * set. Its chats, memberships and scripts go with it through their foreign keys.
     */
    suspend fun deleteCharacter(id: Long, deleteLorebook: Boolean) {
        val character = mCharacterDao.getCharacterById(id) ?: return
        mCharacterDao.deleteCharacterById(id)
        if (character.avatar.isNotBlank()) mFileRepository.deleteFile(character.avatar)
        if (deleteLorebook && character.characterLorebookId != 0L) {
            mLorebookRepository.deleteLorebook(character.characterLorebookId)
        }
    }
}
