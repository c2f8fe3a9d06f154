package me.telranex.rpclient.libs.room.migration

import androidx.room.migration.AutoMigrationSpec

/**
 * Version 3 only adds columns and tables, so nothing runs after the migration.
 */
class AppDatabaseAutoMigration2To3Spec : AutoMigrationSpec
