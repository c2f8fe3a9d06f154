/*
 * Settings of one group chat; its members, messages and summaries are separate rows that point
 * back to it by sessionId.
 */
package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lorebookEntrySet holds a JSON array of world-book entry ids, which GroupChatRepository reads and
 * writes; text it cannot parse reads as an empty set.
 */
@Entity(tableName = "group_chat_sessions")
data class GroupChatSession(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val createTime: Long,
    val latestTime: Long,
    val userName: String,
    val userDescription: String,
    val scenario: String,
    val userNote: String,
    val lorebookEntrySet: String,
    val worldInfoStateJson: String,
    val systemPromptOverride: String,
    val groupNudgePromptOverride: String,
    val newGroupChatPromptOverride: String,
    val activationStrategy: ActivationStrategy,
    val allowSelfResponses: Boolean,
    val characterCardMode: CharacterCardMode,
    val includeMutedCards: Boolean,
    val autoModeEnabled: Boolean,
    val trimOtherSpeakers: Boolean,
    val autoSummaryPaused: Boolean,
) {
    // Both enums are stored by name through Converters.
    enum class ActivationStrategy { Natural, List, Pooled, Manual }

    enum class CharacterCardMode { Swap, Join }
}
