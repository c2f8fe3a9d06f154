/*
 * Upgrades the schema from version 2 to 3 with a fixed sequence of SQL statements. It first adds a
 * JSON column to providers, then creates the character-provider link, the regex-script tables, and
 * the story tables together with their indices. It ends by passing the connection to the
 * version-2-to-3 spec's post-migration hook. Every CREATE uses IF NOT EXISTS, so a table or index
 * that is already present is left untouched.
 */
package me.telranex.rpclient.libs.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import me.telranex.rpclient.libs.room.migration.AppDatabaseAutoMigration2To3Spec

class AppDatabase_AutoMigration_2_3_Impl : Migration(2, 3) {
    private val callback : AutoMigrationSpec

    init {
        callback = AppDatabaseAutoMigration2To3Spec()
    }

    override fun migrate(connection: SQLiteConnection) {
        // Existing provider rows receive '{}', an empty JSON object, so the NOT NULL constraint
        // holds without copying data.
        connection.execSQL("ALTER TABLE `llm_providers` ADD COLUMN `requestBodyPatchJson` TEXT NOT NULL DEFAULT '{}'")
        // characterId alone is the primary key, so each character links to at most one provider.
        // Deleting either the character or the provider removes the link row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `character_llm_provider_associations` (`characterId` INTEGER NOT NULL, `llmProviderId` INTEGER NOT NULL, PRIMARY KEY(`characterId`), FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`llmProviderId`) REFERENCES `llm_providers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Lookups by provider need their own index, because the primary key only covers
        // characterId.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_character_llm_provider_associations_llmProviderId` ON `character_llm_provider_associations` (`llmProviderId`)")
        // characterId is nullable, so a script can exist without a character. minDepth and
        // maxDepth are optional, and the flags are stored as 0/1 integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `regex_scripts` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `characterId` INTEGER, `scriptId` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `scriptName` TEXT NOT NULL, `findRegex` TEXT NOT NULL, `replaceString` TEXT NOT NULL, `trimStringsJson` TEXT NOT NULL, `placementJson` TEXT NOT NULL, `disabled` INTEGER NOT NULL, `markdownOnly` INTEGER NOT NULL, `promptOnly` INTEGER NOT NULL, `runOnEdit` INTEGER NOT NULL, `substituteRegex` INTEGER NOT NULL, `minDepth` INTEGER, `maxDepth` INTEGER, `rawJson` TEXT NOT NULL, FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The composite index serves fetching one character's scripts in sortOrder.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_regex_scripts_characterId_sortOrder` ON `regex_scripts` (`characterId`, `sortOrder`)")
        // Holds at most one row per character, and that row is deleted along with the character.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `regex_character_authorizations` (`characterId` INTEGER NOT NULL, PRIMARY KEY(`characterId`), FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Only includeUserPersona has a default (0), so inserts must supply every other NOT NULL
        // column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `memory` TEXT NOT NULL, `summary` TEXT NOT NULL, `authorNote` TEXT NOT NULL, `includeUserPersona` INTEGER NOT NULL DEFAULT 0, `worldInfoGenerationStep` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `latestTime` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `story_volumes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` INTEGER NOT NULL, `title` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_volumes_storyId_sortOrder` ON `story_volumes` (`storyId`, `sortOrder`)")
        // Deleting a story removes its chapters. Deleting a volume only sets volumeId to NULL, so
        // its chapters survive with no volume.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `story_chapters` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` INTEGER NOT NULL, `volumeId` INTEGER, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `continuationGuidance` TEXT NOT NULL DEFAULT '', `sortOrder` INTEGER NOT NULL, `contentRevision` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `latestTime` INTEGER NOT NULL, FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`volumeId`) REFERENCES `story_volumes`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_chapters_storyId_volumeId_sortOrder` ON `story_chapters` (`storyId`, `volumeId`, `sortOrder`)")
        // In the composite index volumeId is the second column, so lookups by volume alone, such
        // as the SET NULL on volume delete, need this separate index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_chapters_volumeId` ON `story_chapters` (`volumeId`)")
        // The (storyId, characterId) primary key keeps a character from being added twice to the
        // same story.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `story_characters` (`storyId` INTEGER NOT NULL, `characterId` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `activationMode` INTEGER NOT NULL, PRIMARY KEY(`storyId`, `characterId`), FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_characters_characterId` ON `story_characters` (`characterId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_characters_storyId_sortOrder` ON `story_characters` (`storyId`, `sortOrder`)")
        // The step and signature columns default to NULL, so a new link row starts with none of
        // them set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `story_lorebook_entries` (`storyId` INTEGER NOT NULL, `lorebookEntryId` INTEGER NOT NULL, `activatedAtStep` INTEGER DEFAULT NULL, `stickyUntilStep` INTEGER DEFAULT NULL, `cooldownUntilStep` INTEGER DEFAULT NULL, `stateSignature` TEXT DEFAULT NULL, PRIMARY KEY(`storyId`, `lorebookEntryId`), FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`lorebookEntryId`) REFERENCES `lorebook_entries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_lorebook_entries_lorebookEntryId` ON `story_lorebook_entries` (`lorebookEntryId`)")
        // The hook runs only after every statement above has succeeded.
        callback.onPostMigrate(connection)
    }
}
