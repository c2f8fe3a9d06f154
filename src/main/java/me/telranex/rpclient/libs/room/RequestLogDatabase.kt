/*
 * Declares a separate Room database at version 1 that holds only request-log rows, exports its
 * schema, and lists no automatic migrations.
 */
package me.telranex.rpclient.libs.room

import androidx.room.Database
import androidx.room.RoomDatabase

import me.telranex.rpclient.libs.room.dao.LLMRequestLogDao
import me.telranex.rpclient.libs.room.entity.LLMRequestLog

@Database(
    entities = [LLMRequestLog::class],
    version = 1,
    autoMigrations = [
    ],
    exportSchema = true
)
abstract class RequestLogDatabase : RoomDatabase() {
    abstract fun getLLMRequestLogDao(): LLMRequestLogDao
}
