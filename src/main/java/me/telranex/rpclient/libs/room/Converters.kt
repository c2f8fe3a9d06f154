/*
 * Tells Room how to store four enum types as text columns. Each enum has a pair of functions: one
 * writes the constant's name and the other reads it back with valueOf.
 */
package me.telranex.rpclient.libs.room

import androidx.room.TypeConverter
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.room.entity.GroupChatSession

/**
 * Enums are stored by name, so each pair is an exact inverse and renaming a constant breaks stored rows.
 */
class Converters {
    /**
     * Room chooses a converter by its parameter and return types, so there can be only one pair
     * per enum type.
     */
    @TypeConverter
    fun fromGroupChatActivationStrategy(value: GroupChatSession.ActivationStrategy): String = value.name

    /**
     * valueOf throws IllegalArgumentException for a name with no matching constant, so reading
     * that row fails.
     */
    @TypeConverter
    fun toGroupChatActivationStrategy(value: String) = GroupChatSession.ActivationStrategy.valueOf(value)

    @TypeConverter
    fun fromGroupChatCharacterCardMode(value: GroupChatSession.CharacterCardMode): String = value.name

    @TypeConverter
    fun toGroupChatCharacterCardMode(value: String) = GroupChatSession.CharacterCardMode.valueOf(value)

    /**
     * Provider type and protocol are stored the same way, so renaming either enum's constants has
     * the same effect on old rows.
     */
    @TypeConverter
    fun fromLLMProviderType(value: LLMProviderType): String = value.name

    @TypeConverter
    fun toLLMProviderType(value: String) = LLMProviderType.valueOf(value)

    @TypeConverter
    fun fromLLMProviderProtocol(value: LLMProviderProtocol): String = value.name

    @TypeConverter
    fun toLLMProviderProtocol(value: String) = LLMProviderProtocol.valueOf(value)
}
