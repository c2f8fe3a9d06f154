package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A regex script; characterId null means a global script.
 */
@Entity(tableName = "regex_scripts")
data class RegexScriptEntity(
    @PrimaryKey(autoGenerate = true) val rowId: Long = 0,
    val characterId: Long?,
    val scriptId: String,
    val sortOrder: Int,
    val scriptName: String,
    val findRegex: String,
    val replaceString: String,
    val trimStringsJson: String,
    val placementJson: String,
    val disabled: Boolean,
    val markdownOnly: Boolean,
    val promptOnly: Boolean,
    val runOnEdit: Boolean,
    val substituteRegex: Int,
    val minDepth: Int?,
    val maxDepth: Int?,
    val rawJson: String,
)
