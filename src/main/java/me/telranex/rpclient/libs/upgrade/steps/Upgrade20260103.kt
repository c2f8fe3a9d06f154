package me.telranex.rpclient.libs.upgrade.steps

import androidx.room.withTransaction
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.upgrade.AppUpgradeStep

/**
 * characterLorebookId has no foreign key, so a character can still point at a world book deleted
 * before deletes cleared the links. Such links are reset to 0.
 */
class Upgrade20260103(
    private val mAppDatabase: AppDatabase,
    private val mCharacterRepository: CharacterRepository,
    private val mLorebookRepository: LorebookRepository,
) : AppUpgradeStep {
    override val versionCode: Long = 20260103

    override suspend fun upgrade() = mAppDatabase.withTransaction {
        mCharacterRepository.getAllCharacters()
            .filter { it.characterLorebookId != 0L && mLorebookRepository.getLorebookById(it.characterLorebookId) == null }
            .forEach { mCharacterRepository.saveCharacter(it.copy(characterLorebookId = 0)) }
    }
}
