package me.telranex.rpclient.libs.room.repository

import android.content.Context
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.FileEntity

/**
 * Files such as avatars, stored under filesDir/files by uuid with a row in the files table.
 */
class FileRepository(
    private val mContext: Context,
    mAppDatabase: AppDatabase,
) {
    private val mFileDao = mAppDatabase.getFileDao()

    fun getFile(uuid: String): File = File(File(mContext.filesDir, "files"), uuid)

    /**
     * Writes the bytes under a new uuid and returns it.
     */
    suspend fun saveFile(bytes: ByteArray, mimeType: String?): String {
        val uuid = UUID.randomUUID().toString()
        getFile(uuid).apply { parentFile?.mkdirs() }.writeBytes(bytes)
        val hash = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        mFileDao.insertOrReplace(FileEntity(uuid, hash, mimeType))
        return uuid
    }

    suspend fun deleteFile(uuid: String) {
        getFile(uuid).delete()
        mFileDao.deleteFileByUuid(uuid)
    }
}
