package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The provider bound to one character; a character has at most one.
 */
@Entity(tableName = "character_llm_provider_associations")
data class CharacterLLMProviderAssociation(
    @PrimaryKey val characterId: Long,
    val llmProviderId: Long,
)
