package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A character card. Text lists such as characterTags and alternateGreetings are stored as JSON text.
 */
@Entity(tableName = "character")
data class Character(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val avatar: String,
    val characterTags: String,
    val description: String,
    val creatorNotes: String = "",
    val personality: String,
    val scenario: String,
    val firstMessages: String,
    val examplesOfDialogue: String,
    val postHistoryInstructions: String,
    val systemPrompt: String = "",
    val creator: String = "",
    val characterVersion: String = "",
    val alternateGreetings: String = "[]",
    val extensionsJson: String = "{}",
    val depthPromptPrompt: String = "",
    val depthPromptDepth: Int = 4,
    val depthPromptRole: Int = 0,
    // 0 means no linked world book.
    val characterLorebookId: Long = 0,
)
