/*
 * Upgrades the schema from version 1 to 2. It drops `llm_request_logs`, then adds a NOT NULL
 * provider column whose default of 15 fills every existing row, and finally hands the connection
 * to the spec's post-migration hook.
 */
package me.telranex.rpclient.libs.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import me.telranex.rpclient.libs.room.migration.AppDatabaseAutoMigration1To2Spec

class AppDatabase_AutoMigration_1_2_Impl : Migration(1, 2) {
    private val callback : AutoMigrationSpec

    init {
        callback = AppDatabaseAutoMigration1To2Spec()
    }

    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE `llm_request_logs`")
        connection.execSQL("ALTER TABLE `llm_providers` ADD COLUMN `tokenEstimateReservePercent` INTEGER NOT NULL DEFAULT 15")
        callback.onPostMigrate(connection)
    }
}
