package me.telranex.rpclient.libs.room.migration

import androidx.room.DeleteTable
import androidx.room.migration.AutoMigrationSpec

/**
 * Request logs moved to RequestLogDatabase, so version 2 drops the old table.
 */
@DeleteTable(tableName = "llm_request_logs")
class AppDatabaseAutoMigration1To2Spec : AutoMigrationSpec
