/*
 * Checks that a version 1 database file migrates to version 3: it builds the current schema, cuts
 * it back by hand to what version 1 had, stores one provider row, then reopens through Room and
 * reads the migrated values.
 */
package me.telranex.rpclient.libs.room

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun versionOneFileMigratesToThree() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val file = context.getDatabasePath("primary.sqlite")
        // A version 1 file: the version 3 schema without what versions 2 and 3 added, plus the old log table.
        Room.databaseBuilder(context, AppDatabase::class.java, file.path).build().apply { openHelper.writableDatabase; close() }
        // Raw SQLite edits the file outside Room, so the schema can be cut back without going
        // through Room at all.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            listOf(
                "character_llm_provider_associations", "regex_character_authorizations", "regex_scripts", "story_lorebook_entries",
                "story_characters", "story_chapters", "story_volumes", "stories",
            ).forEach { db.execSQL("DROP TABLE `$it`") }
            db.execSQL("ALTER TABLE llm_providers DROP COLUMN tokenEstimateReservePercent")
            db.execSQL("ALTER TABLE llm_providers DROP COLUMN requestBodyPatchJson")
            db.execSQL("CREATE TABLE llm_request_logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, request TEXT)")
            // The provider row has no values for the two dropped columns, so the values read at
            // the end can only come from the migrations.
            db.execSQL(
                "INSERT INTO llm_providers (name, providerType, protocol, baseUrl, apiKey, model, customHeadersJson, temperature, topP, maxTokens, contextTokens, sendTemperature, sendTopP, promptPostProcessingMode, isEnabled, createTime, updateTime) " +
                    "VALUES ('p', 'OpenRouter', 'OpenAICompatible', 'http://127.0.0.1', '', 'm', '{}', 1.0, 1.0, 100, 1000, 1, 1, 0, 1, 0, 0)",
            )
            // Setting the user version to 1 is what makes the next Room open run the 1 to 2 and 2
            // to 3 migrations.
            db.version = 1
        }

        // Opening runs 1 to 2 and 2 to 3, then checks every table against the version 3 schema.
        val database = Room.databaseBuilder(context, AppDatabase::class.java, file.path).build()
        val provider = database.getLLMProviderDao().getAllProviders().single()
        // Both dropped columns come back for the existing row, with 15 and "{}".
        assertEquals(15 to "{}", provider.tokenEstimateReservePercent to provider.requestBodyPatchJson)
        // The old log table must be gone after the migration.
        database.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE name = 'llm_request_logs'").use {
            assertEquals(0, it.count)
        }
        database.close()
    }
}
