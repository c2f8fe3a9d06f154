package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Present when the user allowed a character's own regex scripts to run.
 */
@Entity(tableName = "regex_character_authorizations")
data class RegexCharacterAuthorization(
    @PrimaryKey val characterId: Long,
)
