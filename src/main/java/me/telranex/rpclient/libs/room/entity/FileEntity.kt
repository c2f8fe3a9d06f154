package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored file, named by uuid; hash is the content hash.
 */
@Entity(tableName = "files")
data class FileEntity(
    @PrimaryKey val uuid: String,
    val hash: String,
    val mimeType: String?,
)
