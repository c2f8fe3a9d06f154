package me.telranex.rpclient.libs.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One world-book entry. Nullable integers and flags keep "not set" apart from 0 and false.
 */
@Entity(tableName = "lorebook_entries")
data class LorebookEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val lorebookId: Long,
    val name: String,
    @ColumnInfo(name = "keywords") val keywordsJson: String,
    @ColumnInfo(name = "secondaryKeywords") val secondaryKeywordsJson: String,
    val constant: Boolean,
    val order: Int,
    val depth: Int,
    val category: String,
    @ColumnInfo(name = "content") val contentTemplate: String,
    val disabled: Boolean,
    val position: Int,
    val role: Int,
    val probability: Int,
    val ignoreBudget: Boolean,
    val scanDepth: Int?,
    val selectiveLogic: Int,
    val matchWholeWords: Boolean?,
    val caseSensitive: Boolean?,
    val useGroupScoring: Boolean,
    val group: String,
    val groupOverride: Boolean,
    val groupWeight: Int?,
    val preventRecursion: Boolean,
    val delayUntilRecursion: Boolean,
    val sticky: Int?,
    val cooldown: Int?,
    val delay: Int?,
    val outletName: String,
    @ColumnInfo(name = "triggers") val triggersJson: String,
    val matchPersonaDescription: Boolean,
    val matchCharacterDescription: Boolean,
    val matchCharacterPersonality: Boolean,
    val matchCharacterDepthPrompt: Boolean,
    val matchScenario: Boolean,
    val matchCreatorNotes: Boolean,
    val extensionsJson: String,
    val rawJson: String,
)
