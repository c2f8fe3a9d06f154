/*
 * A world book; its entries are LorebookEntry rows that point back by lorebookId, and characters
 * link to it through characterLorebookId.
 */
package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lorebooks")
data class Lorebook(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val description: String,
    val scanDepth: Int,
    val tokenBudget: Int,
    val recursiveScanning: Boolean,
    val extensionsJson: String,
)
