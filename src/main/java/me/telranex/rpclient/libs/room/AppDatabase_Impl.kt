/*
 * Implements the app's Room database: it declares the full SQLite schema of 19 app tables at
 * version 3 and hands out one DAO implementation per entity group. Room calls createOpenDelegate
 * while opening the file. A new file goes through createAllTables and onCreate. An older file goes
 * through onPreMigrate, the migrations from createAutoMigrations, onValidateSchema and
 * onPostMigrate. Every open ends in onOpen, which turns on foreign-key enforcement and starts
 * invalidation tracking. The CREATE statements, the expected TableInfo blocks, and the table lists
 * in dropAllTables, createInvalidationTracker and clearAllTables all name the same tables, so they
 * must change together.
 */
package me.telranex.rpclient.libs.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import me.telranex.rpclient.libs.room.dao.CharacterDao
import me.telranex.rpclient.libs.room.dao.CharacterDao_Impl
import me.telranex.rpclient.libs.room.dao.CharacterLLMProviderAssociationDao
import me.telranex.rpclient.libs.room.dao.CharacterLLMProviderAssociationDao_Impl
import me.telranex.rpclient.libs.room.dao.ChatMessageDao
import me.telranex.rpclient.libs.room.dao.ChatMessageDao_Impl
import me.telranex.rpclient.libs.room.dao.ChatSessionDao
import me.telranex.rpclient.libs.room.dao.ChatSessionDao_Impl
import me.telranex.rpclient.libs.room.dao.FileDao
import me.telranex.rpclient.libs.room.dao.FileDao_Impl
import me.telranex.rpclient.libs.room.dao.GroupChatMemberDao
import me.telranex.rpclient.libs.room.dao.GroupChatMemberDao_Impl
import me.telranex.rpclient.libs.room.dao.GroupChatMessageDao
import me.telranex.rpclient.libs.room.dao.GroupChatMessageDao_Impl
import me.telranex.rpclient.libs.room.dao.GroupChatSessionDao
import me.telranex.rpclient.libs.room.dao.GroupChatSessionDao_Impl
import me.telranex.rpclient.libs.room.dao.GroupChatSummaryDao
import me.telranex.rpclient.libs.room.dao.GroupChatSummaryDao_Impl
import me.telranex.rpclient.libs.room.dao.LLMProviderDao
import me.telranex.rpclient.libs.room.dao.LLMProviderDao_Impl
import me.telranex.rpclient.libs.room.dao.LorebookDao
import me.telranex.rpclient.libs.room.dao.LorebookDao_Impl
import me.telranex.rpclient.libs.room.dao.LorebookEntryDao
import me.telranex.rpclient.libs.room.dao.LorebookEntryDao_Impl
import me.telranex.rpclient.libs.room.dao.RegexScriptDao
import me.telranex.rpclient.libs.room.dao.RegexScriptDao_Impl
import me.telranex.rpclient.libs.room.dao.StoryChapterDao
import me.telranex.rpclient.libs.room.dao.StoryChapterDao_Impl
import me.telranex.rpclient.libs.room.dao.StoryCharacterDao
import me.telranex.rpclient.libs.room.dao.StoryCharacterDao_Impl
import me.telranex.rpclient.libs.room.dao.StoryDao
import me.telranex.rpclient.libs.room.dao.StoryDao_Impl
import me.telranex.rpclient.libs.room.dao.StoryLorebookEntryDao
import me.telranex.rpclient.libs.room.dao.StoryLorebookEntryDao_Impl
import me.telranex.rpclient.libs.room.dao.StoryVolumeDao
import me.telranex.rpclient.libs.room.dao.StoryVolumeDao_Impl

/**
 * Concrete subclass of AppDatabase that Room instantiates. Its constructor does no connection
 * work; that happens only when Room asks for the open delegate and the invalidation tracker. Every
 * DAO field below passes this instance to its implementation, so each DAO runs its statements
 * against this same database object.
 */
class AppDatabase_Impl : AppDatabase() {

    /**
     * Each DAO sits behind Kotlin's lazy, whose default mode is synchronized. The first getter
     * call, from any thread, builds the implementation exactly once, and later calls return that
     * same object. DAOs the app never asks for are never built. Building cannot happen before the
     * database object exists, because each implementation takes this in its constructor.
     */
    private val _characterDao =
        lazy {
            CharacterDao_Impl(this)
        }
    private val _characterLLMProviderAssociationDao =
        lazy {
            CharacterLLMProviderAssociationDao_Impl(this)
        }
    private val _lorebookDao = lazy {
        LorebookDao_Impl(this)
    }
    private val _lorebookEntryDao = lazy {
        LorebookEntryDao_Impl(this)
    }
    private val _chatSessionDao = lazy {
        ChatSessionDao_Impl(this)
    }
    private val _chatMessageDao =
        lazy {
            ChatMessageDao_Impl(this)
        }
    private val _lLMProviderDao =
        lazy {
            LLMProviderDao_Impl(this)
        }
    private val _fileDao =
        lazy {
            FileDao_Impl(this)
        }
    private val _groupChatSessionDao = lazy {
        GroupChatSessionDao_Impl(this)
    }
    private val _groupChatMemberDao = lazy {
        GroupChatMemberDao_Impl(this)
    }
    private val _groupChatMessageDao = lazy {
        GroupChatMessageDao_Impl(this)
    }
    private val _groupChatSummaryDao = lazy {
        GroupChatSummaryDao_Impl(this)
    }
    private val _regexScriptDao = lazy {
        RegexScriptDao_Impl(this)
    }
    private val _storyDao = lazy {
        StoryDao_Impl(this)
    }
    private val _storyVolumeDao = lazy {
        StoryVolumeDao_Impl(this)
    }
    private val _storyChapterDao = lazy {
        StoryChapterDao_Impl(this)
    }
    private val _storyCharacterDao = lazy {
        StoryCharacterDao_Impl(this)
    }
    private val _storyLorebookEntryDao = lazy {
        StoryLorebookEntryDao_Impl(this)
    }

    /**
     * Builds the callback object Room drives while opening the file. The object keeps no fields of
     * its own, so every override works only through the connection it is handed and can run again
     * on a later open without leftover state.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        // The arguments are the schema version, the identity hash and a legacy identity hash.
        // Version 3 must be the end of the chain in createAutoMigrations (1 to 2, then 2 to 3).
        // The identity hash must be the same literal written into room_master_table at the end of
        // createAllTables, because Room compares the stored value with this one to decide whether
        // the file holds the schema this code expects.
        val _openDelegate = object : RoomOpenDelegate(3, "064a0f0117d04830916ac05dbd943553", "a10405f646e556759c77356fae1ae335") {

            // Runs only for a database file with no tables yet, before onCreate; upgrades never
            // reach it. Each statement uses IF NOT EXISTS, so a table that is already present is
            // skipped instead of raising an error. SQLite accepts a foreign key naming a table
            // created later, as the association table does with llm_providers, because references
            // are resolved when rows are written, not when the table is declared.
            override fun createAllTables(connection: SQLiteConnection) {
                // Characters are the parent most other tables hang from through foreign keys. The
                // columns with DEFAULT clauses are filled by SQLite when an INSERT leaves them
                // out. For example, an INSERT naming neither depthPromptDepth nor
                // alternateGreetings stores 4 and the text [] for them. characterLorebookId
                // defaults to 0 and carries no foreign key, so nothing in SQLite ties it to a row
                // in lorebooks.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `character` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `avatar` TEXT NOT NULL, `characterTags` TEXT NOT NULL, `description` TEXT NOT NULL, `creatorNotes` TEXT NOT NULL DEFAULT '', `personality` TEXT NOT NULL, `scenario` TEXT NOT NULL, `firstMessages` TEXT NOT NULL, `examplesOfDialogue` TEXT NOT NULL, `postHistoryInstructions` TEXT NOT NULL, `systemPrompt` TEXT NOT NULL DEFAULT '', `creator` TEXT NOT NULL DEFAULT '', `characterVersion` TEXT NOT NULL DEFAULT '', `alternateGreetings` TEXT NOT NULL DEFAULT '[]', `extensionsJson` TEXT NOT NULL DEFAULT '{}', `depthPromptPrompt` TEXT NOT NULL DEFAULT '', `depthPromptDepth` INTEGER NOT NULL DEFAULT 4, `depthPromptRole` INTEGER NOT NULL DEFAULT 0, `characterLorebookId` INTEGER NOT NULL DEFAULT 0)")
                // Links a character to one LLM provider. characterId alone is the primary key, so
                // a character has at most one row, while many characters may point at the same
                // provider; inserting characterId 5 twice conflicts. Both keys cascade on delete,
                // so removing either the character or the provider removes the link. With
                // enforcement on (see onOpen), an id missing from its parent table makes the
                // insert fail.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `character_llm_provider_associations` (`characterId` INTEGER NOT NULL, `llmProviderId` INTEGER NOT NULL, PRIMARY KEY(`characterId`), FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`llmProviderId`) REFERENCES `llm_providers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Indexes the child side of the provider foreign key; characterId needs no extra
                // index because it is already the primary key. Without this index, deleting a
                // provider would make SQLite scan the whole table to find the rows to cascade.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_character_llm_provider_associations_llmProviderId` ON `character_llm_provider_associations` (`llmProviderId`)")
                // Lorebooks have no foreign keys and no column defaults, so each insert must
                // supply every column except the autoincrement id. Deleting a lorebook cascades to
                // lorebook_entries, and from there to story_lorebook_entries.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `lorebooks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `scanDepth` INTEGER NOT NULL, `tokenBudget` INTEGER NOT NULL, `recursiveScanning` INTEGER NOT NULL, `extensionsJson` TEXT NOT NULL)")
                // order and group are SQL keywords, so backtick quoting is required wherever these
                // column names appear in raw SQL. scanDepth, matchWholeWords, caseSensitive,
                // groupWeight, sticky, cooldown and delay are the nullable columns, so they can
                // store NULL as distinct from any number. Every entry belongs to one lorebook and
                // is deleted with it.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `lorebook_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lorebookId` INTEGER NOT NULL, `name` TEXT NOT NULL, `keywords` TEXT NOT NULL, `secondaryKeywords` TEXT NOT NULL, `constant` INTEGER NOT NULL, `order` INTEGER NOT NULL, `depth` INTEGER NOT NULL, `category` TEXT NOT NULL, `content` TEXT NOT NULL, `disabled` INTEGER NOT NULL, `position` INTEGER NOT NULL, `role` INTEGER NOT NULL, `probability` INTEGER NOT NULL, `ignoreBudget` INTEGER NOT NULL, `scanDepth` INTEGER, `selectiveLogic` INTEGER NOT NULL, `matchWholeWords` INTEGER, `caseSensitive` INTEGER, `useGroupScoring` INTEGER NOT NULL, `group` TEXT NOT NULL, `groupOverride` INTEGER NOT NULL, `groupWeight` INTEGER, `preventRecursion` INTEGER NOT NULL, `delayUntilRecursion` INTEGER NOT NULL, `sticky` INTEGER, `cooldown` INTEGER, `delay` INTEGER, `outletName` TEXT NOT NULL, `triggers` TEXT NOT NULL, `matchPersonaDescription` INTEGER NOT NULL, `matchCharacterDescription` INTEGER NOT NULL, `matchCharacterPersonality` INTEGER NOT NULL, `matchCharacterDepthPrompt` INTEGER NOT NULL, `matchScenario` INTEGER NOT NULL, `matchCreatorNotes` INTEGER NOT NULL, `extensionsJson` TEXT NOT NULL, `rawJson` TEXT NOT NULL, FOREIGN KEY(`lorebookId`) REFERENCES `lorebooks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Index on the foreign key column, used both for reading one lorebook's entries
                // and for the cascade when a lorebook is deleted.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_lorebook_entries_lorebookId` ON `lorebook_entries` (`lorebookId`)")
                // Each chat session belongs to one character. Deleting the character removes its
                // sessions, and through the cascade on chat_messages, their messages too.
                // creatorNotes is the one nullable column here, unlike the NOT NULL column of the
                // same name in the character table.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `characterId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `latestTime` INTEGER NOT NULL, `lorebookEntrySet` TEXT NOT NULL, `title` TEXT NOT NULL, `userNote` TEXT NOT NULL, `userName` TEXT NOT NULL, `userDescription` TEXT NOT NULL, `creatorNotes` TEXT, `worldInfoStateJson` TEXT NOT NULL, `autoSummaryPaused` INTEGER NOT NULL, FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_sessions_characterId` ON `chat_sessions` (`characterId`)")
                // coveredMessageId is nullable and carries no foreign key. SQLite therefore
                // neither checks that it names an existing message nor changes it when that
                // message is deleted.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `source` TEXT NOT NULL, `content` TEXT NOT NULL, `coveredMessageId` INTEGER, FOREIGN KEY(`sessionId`) REFERENCES `chat_sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Index on sessionId, used for reading one session's messages and for the cascade
                // when a session is deleted.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_messages_sessionId` ON `chat_messages` (`sessionId`)")
                // Composite index over (sessionId, source), so queries that filter on both columns
                // can find their rows without scanning every message of the session.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_messages_sessionId_source` ON `chat_messages` (`sessionId`, `source`)")
                // Holds provider settings and references no other table, while
                // character_llm_provider_associations cascades from it. temperature and topP are
                // REAL; every other number is INTEGER. requestBodyPatchJson and
                // tokenEstimateReservePercent are the only columns with defaults, so a row
                // inserted without them stores the text {} and the number 15.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `llm_providers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `providerType` TEXT NOT NULL, `protocol` TEXT NOT NULL, `baseUrl` TEXT NOT NULL, `apiKey` TEXT NOT NULL, `model` TEXT NOT NULL, `customHeadersJson` TEXT NOT NULL, `requestBodyPatchJson` TEXT NOT NULL DEFAULT '{}', `temperature` REAL NOT NULL, `topP` REAL NOT NULL, `maxTokens` INTEGER NOT NULL, `contextTokens` INTEGER NOT NULL, `tokenEstimateReservePercent` INTEGER NOT NULL DEFAULT 15, `sendTemperature` INTEGER NOT NULL, `sendTopP` INTEGER NOT NULL, `promptPostProcessingMode` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)")
                // Keyed by the text column uuid rather than an autoincrement id, so the caller
                // must supply the key; inserting an existing uuid violates the primary key. Only
                // mimeType may be NULL. No foreign key in this schema points at files, so deleting
                // a row here cascades nowhere.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `files` (`uuid` TEXT NOT NULL, `hash` TEXT NOT NULL, `mimeType` TEXT, PRIMARY KEY(`uuid`))")
                // Group sessions have no foreign key to characters; membership is kept in
                // group_chat_members. No column has a default, so each insert must supply all
                // nineteen columns apart from the autoincrement id.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `group_chat_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `latestTime` INTEGER NOT NULL, `userName` TEXT NOT NULL, `userDescription` TEXT NOT NULL, `scenario` TEXT NOT NULL, `userNote` TEXT NOT NULL, `lorebookEntrySet` TEXT NOT NULL, `worldInfoStateJson` TEXT NOT NULL, `systemPromptOverride` TEXT NOT NULL, `groupNudgePromptOverride` TEXT NOT NULL, `newGroupChatPromptOverride` TEXT NOT NULL, `activationStrategy` TEXT NOT NULL, `allowSelfResponses` INTEGER NOT NULL, `characterCardMode` TEXT NOT NULL, `includeMutedCards` INTEGER NOT NULL, `autoModeEnabled` INTEGER NOT NULL, `trimOtherSpeakers` INTEGER NOT NULL, `autoSummaryPaused` INTEGER NOT NULL)")
                // The composite primary key (sessionId, characterId) admits a character at most
                // once per group session; adding character 5 to session 2 twice conflicts.
                // Deleting either the session or the character removes the membership row, so a
                // deleted character drops out of every group it was in.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `group_chat_members` (`sessionId` INTEGER NOT NULL, `characterId` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `muted` INTEGER NOT NULL, PRIMARY KEY(`sessionId`, `characterId`), FOREIGN KEY(`sessionId`) REFERENCES `group_chat_sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_members_sessionId` ON `group_chat_members` (`sessionId`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_members_characterId` ON `group_chat_members` (`characterId`)")
                // Index over (sessionId, sortOrder) serves reading a session's members in
                // sortOrder. Nothing makes sortOrder unique, so two members of one session may
                // share a value.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_members_sessionId_sortOrder` ON `group_chat_members` (`sessionId`, `sortOrder`)")
                // speakerCharacterId is nullable and has no foreign key, so deleting a character
                // keeps its past group messages with the old id still in place.
                // speakerNameSnapshot is NOT NULL, so every message stores a name of its own.
                // Messages cascade only from their group session.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `group_chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `source` TEXT NOT NULL, `content` TEXT NOT NULL, `speakerCharacterId` INTEGER, `speakerNameSnapshot` TEXT NOT NULL, `generationBatchId` TEXT, FOREIGN KEY(`sessionId`) REFERENCES `group_chat_sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_messages_sessionId` ON `group_chat_messages` (`sessionId`)")
                // Index over (sessionId, createTime) serves reading one group session's messages
                // in time order without a separate sort.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_messages_sessionId_createTime` ON `group_chat_messages` (`sessionId`, `createTime`)")
                // speakerCharacterId gets its own index despite having no foreign key, which
                // speeds queries that select messages by speaker.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_messages_speakerCharacterId` ON `group_chat_messages` (`speakerCharacterId`)")
                // generationBatchId is nullable text; this index serves finding all messages that
                // share one batch value.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_messages_generationBatchId` ON `group_chat_messages` (`generationBatchId`)")
                // Unlike chat_messages, coveredMessageId is NOT NULL here, so every summary must
                // name a message id. As there, it has no foreign key. Summaries are deleted with
                // their group session through the cascade on sessionId.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `group_chat_summaries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `content` TEXT NOT NULL, `coveredMessageId` INTEGER NOT NULL, FOREIGN KEY(`sessionId`) REFERENCES `group_chat_sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_summaries_sessionId` ON `group_chat_summaries` (`sessionId`)")
                // Index over (sessionId, coveredMessageId) lets a query for one session's
                // summaries, filtered or ordered by covered message id, avoid sorting the whole
                // session.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_chat_summaries_sessionId_coveredMessageId` ON `group_chat_summaries` (`sessionId`, `coveredMessageId`)")
                // The key column is named rowId, and scriptId is a separate text column with no
                // unique constraint, so one scriptId may appear on several rows. characterId is
                // nullable, and SQLite does not check a foreign key whose child column is NULL.
                // Rows with NULL characterId therefore belong to no character and are untouched
                // when characters are deleted, while rows with a characterId are deleted with that
                // character.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `regex_scripts` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `characterId` INTEGER, `scriptId` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `scriptName` TEXT NOT NULL, `findRegex` TEXT NOT NULL, `replaceString` TEXT NOT NULL, `trimStringsJson` TEXT NOT NULL, `placementJson` TEXT NOT NULL, `disabled` INTEGER NOT NULL, `markdownOnly` INTEGER NOT NULL, `promptOnly` INTEGER NOT NULL, `runOnEdit` INTEGER NOT NULL, `substituteRegex` INTEGER NOT NULL, `minDepth` INTEGER, `maxDepth` INTEGER, `rawJson` TEXT NOT NULL, FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Index over (characterId, sortOrder) matches reading one character's scripts in
                // order. Rows with NULL characterId are indexed too and sort ahead of all ids in
                // ascending order.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_regex_scripts_characterId_sortOrder` ON `regex_scripts` (`characterId`, `sortOrder`)")
                // Single-column table where a row's presence for a characterId is the entire
                // record. The primary key limits it to one row per character, and the cascade
                // deletes that row along with the character.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `regex_character_authorizations` (`characterId` INTEGER NOT NULL, PRIMARY KEY(`characterId`), FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Parent of the story tables; volumes, chapters, story characters and story
                // lorebook state all cascade from it. includeUserPersona is the only column with a
                // default (0). worldInfoGenerationStep and revision have none, so every insert
                // must set them.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `stories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `memory` TEXT NOT NULL, `summary` TEXT NOT NULL, `authorNote` TEXT NOT NULL, `includeUserPersona` INTEGER NOT NULL DEFAULT 0, `worldInfoGenerationStep` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `latestTime` INTEGER NOT NULL)")
                // Volumes belong to one story and are deleted with it. The index below orders them
                // by sortOrder within a story, but nothing makes sortOrder unique there.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `story_volumes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` INTEGER NOT NULL, `title` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_volumes_storyId_sortOrder` ON `story_volumes` (`storyId`, `sortOrder`)")
                // Chapters reference a story and, optionally, a volume, and the two foreign keys
                // act differently on delete. Deleting volume 3 sets volumeId to NULL in its
                // chapters, which stay in their story. Deleting the story cascades to every
                // chapter, and since volumes cascade from the story as well, both go together.
                // continuationGuidance defaults to an empty string.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `story_chapters` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `storyId` INTEGER NOT NULL, `volumeId` INTEGER, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `continuationGuidance` TEXT NOT NULL DEFAULT '', `sortOrder` INTEGER NOT NULL, `contentRevision` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `latestTime` INTEGER NOT NULL, FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`volumeId`) REFERENCES `story_volumes`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
                // Three-column index orders a story's chapters by volume, then by position.
                // Chapters with NULL volumeId sort ahead of every volume in ascending order.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_chapters_storyId_volumeId_sortOrder` ON `story_chapters` (`storyId`, `volumeId`, `sortOrder`)")
                // volumeId also gets an index of its own, because the composite index starts with
                // storyId and cannot serve the lookup SQLite performs to apply SET NULL when a
                // volume is deleted.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_chapters_volumeId` ON `story_chapters` (`volumeId`)")
                // Links characters into a story. (storyId, characterId) is the primary key, so a
                // character joins a story at most once. Deleting either the story or the character
                // removes the link. sortOrder and activationMode are NOT NULL with no default.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `story_characters` (`storyId` INTEGER NOT NULL, `characterId` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `activationMode` INTEGER NOT NULL, PRIMARY KEY(`storyId`, `characterId`), FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`characterId`) REFERENCES `character`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // The primary key starts with storyId, so this index on characterId serves the
                // cascade when a character is deleted and lookups of the stories a character is
                // in.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_characters_characterId` ON `story_characters` (`characterId`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_characters_storyId_sortOrder` ON `story_characters` (`storyId`, `sortOrder`)")
                // Per-story state for one lorebook entry, keyed by (storyId, lorebookEntryId). The
                // four state columns are nullable with an explicit DEFAULT NULL, and
                // onValidateSchema expects that default as the text NULL. Removing the clause
                // would therefore fail validation even though stored values would not change.
                // Deleting a lorebook cascades to its entries and then to these rows.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `story_lorebook_entries` (`storyId` INTEGER NOT NULL, `lorebookEntryId` INTEGER NOT NULL, `activatedAtStep` INTEGER DEFAULT NULL, `stickyUntilStep` INTEGER DEFAULT NULL, `cooldownUntilStep` INTEGER DEFAULT NULL, `stateSignature` TEXT DEFAULT NULL, PRIMARY KEY(`storyId`, `lorebookEntryId`), FOREIGN KEY(`storyId`) REFERENCES `stories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`lorebookEntryId`) REFERENCES `lorebook_entries`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // The primary key starts with storyId, so without this index the cascade from
                // lorebook_entries would scan the table.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_lorebook_entries_lorebookEntryId` ON `story_lorebook_entries` (`lorebookEntryId`)")
                // Room's own bookkeeping table, created last. It is not an app table, so it
                // appears in none of the lists for validation, invalidation tracking, clearing or
                // dropping.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Stores the identity hash from the RoomOpenDelegate constructor under a fixed id.
                // Because INSERT OR REPLACE always writes that one id, the table holds a single
                // row however many times this runs. The two literals must stay equal.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '064a0f0117d04830916ac05dbd943553')")
            }

            // Drops every app table, in the order they were created, and is what Room uses when it
            // rebuilds the database destructively instead of migrating. IF EXISTS lets a table
            // that is already absent be skipped without an error. room_master_table is left in
            // place, and createAllTables overwrites its row afterwards.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `character`")
                connection.execSQL("DROP TABLE IF EXISTS `character_llm_provider_associations`")
                connection.execSQL("DROP TABLE IF EXISTS `lorebooks`")
                connection.execSQL("DROP TABLE IF EXISTS `lorebook_entries`")
                connection.execSQL("DROP TABLE IF EXISTS `chat_sessions`")
                connection.execSQL("DROP TABLE IF EXISTS `chat_messages`")
                connection.execSQL("DROP TABLE IF EXISTS `llm_providers`")
                connection.execSQL("DROP TABLE IF EXISTS `files`")
                connection.execSQL("DROP TABLE IF EXISTS `group_chat_sessions`")
                connection.execSQL("DROP TABLE IF EXISTS `group_chat_members`")
                connection.execSQL("DROP TABLE IF EXISTS `group_chat_messages`")
                connection.execSQL("DROP TABLE IF EXISTS `group_chat_summaries`")
                connection.execSQL("DROP TABLE IF EXISTS `regex_scripts`")
                connection.execSQL("DROP TABLE IF EXISTS `regex_character_authorizations`")
                connection.execSQL("DROP TABLE IF EXISTS `stories`")
                connection.execSQL("DROP TABLE IF EXISTS `story_volumes`")
                connection.execSQL("DROP TABLE IF EXISTS `story_chapters`")
                connection.execSQL("DROP TABLE IF EXISTS `story_characters`")
                connection.execSQL("DROP TABLE IF EXISTS `story_lorebook_entries`")
            }

            // Called once after createAllTables on a new file. Nothing is seeded, so a new
            // database starts with every table empty.
            override fun onCreate(connection: SQLiteConnection) {
            }

            // Runs on every open, whether the file was just created, migrated or already current.
            // Per-connection settings therefore belong here rather than in createAllTables.
            override fun onOpen(connection: SQLiteConnection) {
                connection.execSQL("PRAGMA foreign_keys = ON")
                // Prepares invalidation tracking on this connection, which is how writes to the
                // tables named in createInvalidationTracker get noticed and reported to observers.
                internalInitInvalidationTracker(connection)
            }

            // Called before the migrations run on an older file. dropFtsSyncTriggers removes any
            // full-text-search sync triggers Room created, so migration statements can alter
            // tables without those triggers firing.
            override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            // Called after the migrated schema passes validation; no extra steps run here.
            override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Runs after migrations to confirm the file matches what createAllTables would build.
            // For each table, in creation order, it fills an expected column map, foreign-key set
            // and index set, reads the live table with TableInfo.read and compares. The first
            // mismatch returns a failed result naming the entity class with both descriptions, and
            // later tables are not checked. Any change to a CREATE statement needs the same change
            // in the matching block here.
            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsCharacter = mutableMapOf<String, TableInfo.Column>()
                // Column arguments are name, type affinity, NOT NULL flag, primary-key position,
                // default text and origin. Position 1 marks the single key column; 0 means the
                // column is not part of the key.
                _columnsCharacter.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("avatar", TableInfo.Column("avatar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("characterTags", TableInfo.Column("characterTags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // Defaults are compared as literal SQL text, quotes included. DEFAULT '' in the
                // CREATE statement appears here as two single quotes, and the '[]' and '{}'
                // entries below match their clauses the same way. A null default means the column
                // has no DEFAULT clause.
                _columnsCharacter.put("creatorNotes", TableInfo.Column("creatorNotes", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("personality", TableInfo.Column("personality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("scenario", TableInfo.Column("scenario", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("firstMessages", TableInfo.Column("firstMessages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("examplesOfDialogue", TableInfo.Column("examplesOfDialogue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("postHistoryInstructions", TableInfo.Column("postHistoryInstructions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("systemPrompt", TableInfo.Column("systemPrompt", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("creator", TableInfo.Column("creator", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("characterVersion", TableInfo.Column("characterVersion", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("alternateGreetings", TableInfo.Column("alternateGreetings", "TEXT", true, 0, "'[]'", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("extensionsJson", TableInfo.Column("extensionsJson", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("depthPromptPrompt", TableInfo.Column("depthPromptPrompt", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                // Numeric defaults are compared as text too: the string 4 matches DEFAULT 4, and 0
                // below matches DEFAULT 0.
                _columnsCharacter.put("depthPromptDepth", TableInfo.Column("depthPromptDepth", "INTEGER", true, 0, "4", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("depthPromptRole", TableInfo.Column("depthPromptRole", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacter.put("characterLorebookId", TableInfo.Column("characterLorebookId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                // character declares no foreign keys or indices, so both sets stay empty. The live
                // table must likewise have none, or the comparison fails.
                val _foreignKeysCharacter = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesCharacter = mutableSetOf<TableInfo.Index>()
                val _infoCharacter = TableInfo("character", _columnsCharacter, _foreignKeysCharacter, _indicesCharacter)
                // Reads the table as it exists on the connection after migration. A missing table
                // yields no columns and so cannot equal the expected description.
                val _existingCharacter = TableInfo.read(connection, "character")
                // Equality covers columns, foreign keys and indices together; a difference in any
                // one of them returns a failed result from this block.
                if (!_infoCharacter.equals(_existingCharacter)) {
                    // The message names the table, then the entity class in parentheses, then the
                    // expected and found descriptions, so a failing migration shows exactly which
                    // table differs and how.
                    return RoomOpenDelegate.ValidationResult(false, "character(me.telranex.rpclient.libs.room.entity.Character).\n" +
                            " Expected:\n" + _infoCharacter + "\n" +
                            " Found:\n" + _existingCharacter)
                }
                val _columnsCharacterLLMProviderAssociation = mutableMapOf<String, TableInfo.Column>()
                // The single key column gets position 1, matching PRIMARY KEY on characterId.
                _columnsCharacterLLMProviderAssociation.put("characterId", TableInfo.Column("characterId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCharacterLLMProviderAssociation.put("llmProviderId", TableInfo.Column("llmProviderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCharacterLLMProviderAssociation = mutableSetOf<TableInfo.ForeignKey>()
                // ForeignKey arguments are parent table, ON DELETE action, ON UPDATE action, child
                // columns and parent columns, in that order. CASCADE and NO ACTION here match the
                // clauses in the CREATE statement.
                _foreignKeysCharacterLLMProviderAssociation.add(TableInfo.ForeignKey("character", "CASCADE", "NO ACTION", listOf("characterId"), listOf("id")))
                _foreignKeysCharacterLLMProviderAssociation.add(TableInfo.ForeignKey("llm_providers", "CASCADE", "NO ACTION", listOf("llmProviderId"), listOf("id")))
                val _indicesCharacterLLMProviderAssociation = mutableSetOf<TableInfo.Index>()
                // Index arguments are name, unique flag, columns, and one sort order per column.
                // false matches a plain CREATE INDEX without UNIQUE, and the name must equal the
                // one in the CREATE INDEX statement.
                _indicesCharacterLLMProviderAssociation.add(TableInfo.Index("index_character_llm_provider_associations_llmProviderId", false, listOf("llmProviderId"), listOf("ASC")))
                val _infoCharacterLLMProviderAssociation = TableInfo("character_llm_provider_associations", _columnsCharacterLLMProviderAssociation, _foreignKeysCharacterLLMProviderAssociation, _indicesCharacterLLMProviderAssociation)
                val _existingCharacterLLMProviderAssociation = TableInfo.read(connection, "character_llm_provider_associations")
                if (!_infoCharacterLLMProviderAssociation.equals(_existingCharacterLLMProviderAssociation)) {
                    return RoomOpenDelegate.ValidationResult(false, "character_llm_provider_associations(me.telranex.rpclient.libs.room.entity.CharacterLLMProviderAssociation).\n" +
                            " Expected:\n" + _infoCharacterLLMProviderAssociation + "\n" +
                            " Found:\n" + _existingCharacterLLMProviderAssociation)
                }
                // No lorebooks column has a default, so every default argument in this block is
                // null, matching a CREATE statement with no DEFAULT clause.
                val _columnsLorebooks = mutableMapOf<String, TableInfo.Column>()
                _columnsLorebooks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebooks.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebooks.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebooks.put("scanDepth", TableInfo.Column("scanDepth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebooks.put("tokenBudget", TableInfo.Column("tokenBudget", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebooks.put("recursiveScanning", TableInfo.Column("recursiveScanning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebooks.put("extensionsJson", TableInfo.Column("extensionsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLorebooks = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesLorebooks = mutableSetOf<TableInfo.Index>()
                val _infoLorebooks = TableInfo("lorebooks", _columnsLorebooks, _foreignKeysLorebooks, _indicesLorebooks)
                val _existingLorebooks = TableInfo.read(connection, "lorebooks")
                if (!_infoLorebooks.equals(_existingLorebooks)) {
                    return RoomOpenDelegate.ValidationResult(false, "lorebooks(me.telranex.rpclient.libs.room.entity.Lorebook).\n" +
                            " Expected:\n" + _infoLorebooks + "\n" +
                            " Found:\n" + _existingLorebooks)
                }
                // lorebook_entries has the widest column map; every entry must line up with the
                // CREATE statement by name, affinity and nullability.
                val _columnsLorebookEntries = mutableMapOf<String, TableInfo.Column>()
                _columnsLorebookEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("lorebookId", TableInfo.Column("lorebookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("keywords", TableInfo.Column("keywords", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("secondaryKeywords", TableInfo.Column("secondaryKeywords", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("constant", TableInfo.Column("constant", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("order", TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("depth", TableInfo.Column("depth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("disabled", TableInfo.Column("disabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("role", TableInfo.Column("role", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("probability", TableInfo.Column("probability", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("ignoreBudget", TableInfo.Column("ignoreBudget", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // false marks scanDepth as nullable, matching its lack of NOT NULL in
                // lorebook_entries; the lorebooks column of the same name is NOT NULL.
                _columnsLorebookEntries.put("scanDepth", TableInfo.Column("scanDepth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("selectiveLogic", TableInfo.Column("selectiveLogic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("matchWholeWords", TableInfo.Column("matchWholeWords", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("caseSensitive", TableInfo.Column("caseSensitive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("useGroupScoring", TableInfo.Column("useGroupScoring", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("group", TableInfo.Column("group", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("groupOverride", TableInfo.Column("groupOverride", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("groupWeight", TableInfo.Column("groupWeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("preventRecursion", TableInfo.Column("preventRecursion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("delayUntilRecursion", TableInfo.Column("delayUntilRecursion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("sticky", TableInfo.Column("sticky", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("cooldown", TableInfo.Column("cooldown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("delay", TableInfo.Column("delay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("outletName", TableInfo.Column("outletName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("triggers", TableInfo.Column("triggers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("matchPersonaDescription", TableInfo.Column("matchPersonaDescription", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("matchCharacterDescription", TableInfo.Column("matchCharacterDescription", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("matchCharacterPersonality", TableInfo.Column("matchCharacterPersonality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("matchCharacterDepthPrompt", TableInfo.Column("matchCharacterDepthPrompt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("matchScenario", TableInfo.Column("matchScenario", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("matchCreatorNotes", TableInfo.Column("matchCreatorNotes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("extensionsJson", TableInfo.Column("extensionsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLorebookEntries.put("rawJson", TableInfo.Column("rawJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLorebookEntries = mutableSetOf<TableInfo.ForeignKey>()
                // The one foreign key points to lorebooks and cascades on delete; its supporting
                // index follows with the exact name used in CREATE INDEX.
                _foreignKeysLorebookEntries.add(TableInfo.ForeignKey("lorebooks", "CASCADE", "NO ACTION", listOf("lorebookId"), listOf("id")))
                val _indicesLorebookEntries = mutableSetOf<TableInfo.Index>()
                _indicesLorebookEntries.add(TableInfo.Index("index_lorebook_entries_lorebookId", false, listOf("lorebookId"), listOf("ASC")))
                val _infoLorebookEntries = TableInfo("lorebook_entries", _columnsLorebookEntries, _foreignKeysLorebookEntries, _indicesLorebookEntries)
                val _existingLorebookEntries = TableInfo.read(connection, "lorebook_entries")
                if (!_infoLorebookEntries.equals(_existingLorebookEntries)) {
                    return RoomOpenDelegate.ValidationResult(false, "lorebook_entries(me.telranex.rpclient.libs.room.entity.LorebookEntry).\n" +
                            " Expected:\n" + _infoLorebookEntries + "\n" +
                            " Found:\n" + _existingLorebookEntries)
                }
                val _columnsChatSessions = mutableMapOf<String, TableInfo.Column>()
                _columnsChatSessions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("characterId", TableInfo.Column("characterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("latestTime", TableInfo.Column("latestTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("lorebookEntrySet", TableInfo.Column("lorebookEntrySet", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("userNote", TableInfo.Column("userNote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("userDescription", TableInfo.Column("userDescription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // false makes creatorNotes nullable here, unlike the NOT NULL creatorNotes in the
                // character table.
                _columnsChatSessions.put("creatorNotes", TableInfo.Column("creatorNotes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("worldInfoStateJson", TableInfo.Column("worldInfoStateJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatSessions.put("autoSummaryPaused", TableInfo.Column("autoSummaryPaused", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysChatSessions = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysChatSessions.add(TableInfo.ForeignKey("character", "CASCADE", "NO ACTION", listOf("characterId"), listOf("id")))
                val _indicesChatSessions = mutableSetOf<TableInfo.Index>()
                _indicesChatSessions.add(TableInfo.Index("index_chat_sessions_characterId", false, listOf("characterId"), listOf("ASC")))
                val _infoChatSessions = TableInfo("chat_sessions", _columnsChatSessions, _foreignKeysChatSessions, _indicesChatSessions)
                val _existingChatSessions = TableInfo.read(connection, "chat_sessions")
                if (!_infoChatSessions.equals(_existingChatSessions)) {
                    return RoomOpenDelegate.ValidationResult(false, "chat_sessions(me.telranex.rpclient.libs.room.entity.ChatSession).\n" +
                            " Expected:\n" + _infoChatSessions + "\n" +
                            " Found:\n" + _existingChatSessions)
                }
                val _columnsChatMessages = mutableMapOf<String, TableInfo.Column>()
                _columnsChatMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatMessages.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatMessages.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatMessages.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatMessages.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChatMessages.put("coveredMessageId", TableInfo.Column("coveredMessageId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysChatMessages = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysChatMessages.add(TableInfo.ForeignKey("chat_sessions", "CASCADE", "NO ACTION", listOf("sessionId"), listOf("id")))
                val _indicesChatMessages = mutableSetOf<TableInfo.Index>()
                _indicesChatMessages.add(TableInfo.Index("index_chat_messages_sessionId", false, listOf("sessionId"), listOf("ASC")))
                // A composite index lists its columns and one sort order per column, in the same
                // order as the CREATE INDEX statement; a different order is a different index to
                // the comparison.
                _indicesChatMessages.add(TableInfo.Index("index_chat_messages_sessionId_source", false, listOf("sessionId", "source"), listOf("ASC", "ASC")))
                val _infoChatMessages = TableInfo("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages)
                val _existingChatMessages = TableInfo.read(connection, "chat_messages")
                if (!_infoChatMessages.equals(_existingChatMessages)) {
                    return RoomOpenDelegate.ValidationResult(false, "chat_messages(me.telranex.rpclient.libs.room.entity.ChatMessage).\n" +
                            " Expected:\n" + _infoChatMessages + "\n" +
                            " Found:\n" + _existingChatMessages)
                }
                val _columnsLlmProviders = mutableMapOf<String, TableInfo.Column>()
                _columnsLlmProviders.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("providerType", TableInfo.Column("providerType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("protocol", TableInfo.Column("protocol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("baseUrl", TableInfo.Column("baseUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("apiKey", TableInfo.Column("apiKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("model", TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("customHeadersJson", TableInfo.Column("customHeadersJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // requestBodyPatchJson and tokenEstimateReservePercent are the only provider
                // columns with defaults, written here as quoted braces and as 15.
                _columnsLlmProviders.put("requestBodyPatchJson", TableInfo.Column("requestBodyPatchJson", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("temperature", TableInfo.Column("temperature", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("topP", TableInfo.Column("topP", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("maxTokens", TableInfo.Column("maxTokens", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("contextTokens", TableInfo.Column("contextTokens", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("tokenEstimateReservePercent", TableInfo.Column("tokenEstimateReservePercent", "INTEGER", true, 0, "15", TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("sendTemperature", TableInfo.Column("sendTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("sendTopP", TableInfo.Column("sendTopP", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("promptPostProcessingMode", TableInfo.Column("promptPostProcessingMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLlmProviders.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLlmProviders = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesLlmProviders = mutableSetOf<TableInfo.Index>()
                val _infoLlmProviders = TableInfo("llm_providers", _columnsLlmProviders, _foreignKeysLlmProviders, _indicesLlmProviders)
                val _existingLlmProviders = TableInfo.read(connection, "llm_providers")
                if (!_infoLlmProviders.equals(_existingLlmProviders)) {
                    return RoomOpenDelegate.ValidationResult(false, "llm_providers(me.telranex.rpclient.libs.room.entity.LLMProvider).\n" +
                            " Expected:\n" + _infoLlmProviders + "\n" +
                            " Found:\n" + _existingLlmProviders)
                }
                val _columnsFiles = mutableMapOf<String, TableInfo.Column>()
                // files uses a TEXT key, so the position-1 column is uuid with affinity TEXT
                // rather than an INTEGER id.
                _columnsFiles.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFiles.put("hash", TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFiles.put("mimeType", TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFiles = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesFiles = mutableSetOf<TableInfo.Index>()
                val _infoFiles = TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles)
                val _existingFiles = TableInfo.read(connection, "files")
                if (!_infoFiles.equals(_existingFiles)) {
                    return RoomOpenDelegate.ValidationResult(false, "files(me.telranex.rpclient.libs.room.entity.FileEntity).\n" +
                            " Expected:\n" + _infoFiles + "\n" +
                            " Found:\n" + _existingFiles)
                }
                // group_chat_sessions has no defaults, foreign keys or indices, so only its twenty
                // columns are compared.
                val _columnsGroupChatSessions = mutableMapOf<String, TableInfo.Column>()
                _columnsGroupChatSessions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("latestTime", TableInfo.Column("latestTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("userDescription", TableInfo.Column("userDescription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("scenario", TableInfo.Column("scenario", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("userNote", TableInfo.Column("userNote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("lorebookEntrySet", TableInfo.Column("lorebookEntrySet", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("worldInfoStateJson", TableInfo.Column("worldInfoStateJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("systemPromptOverride", TableInfo.Column("systemPromptOverride", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("groupNudgePromptOverride", TableInfo.Column("groupNudgePromptOverride", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("newGroupChatPromptOverride", TableInfo.Column("newGroupChatPromptOverride", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("activationStrategy", TableInfo.Column("activationStrategy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("allowSelfResponses", TableInfo.Column("allowSelfResponses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("characterCardMode", TableInfo.Column("characterCardMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("includeMutedCards", TableInfo.Column("includeMutedCards", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("autoModeEnabled", TableInfo.Column("autoModeEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("trimOtherSpeakers", TableInfo.Column("trimOtherSpeakers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSessions.put("autoSummaryPaused", TableInfo.Column("autoSummaryPaused", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGroupChatSessions = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesGroupChatSessions = mutableSetOf<TableInfo.Index>()
                val _infoGroupChatSessions = TableInfo("group_chat_sessions", _columnsGroupChatSessions, _foreignKeysGroupChatSessions, _indicesGroupChatSessions)
                val _existingGroupChatSessions = TableInfo.read(connection, "group_chat_sessions")
                if (!_infoGroupChatSessions.equals(_existingGroupChatSessions)) {
                    return RoomOpenDelegate.ValidationResult(false, "group_chat_sessions(me.telranex.rpclient.libs.room.entity.GroupChatSession).\n" +
                            " Expected:\n" + _infoGroupChatSessions + "\n" +
                            " Found:\n" + _existingGroupChatSessions)
                }
                val _columnsGroupChatMembers = mutableMapOf<String, TableInfo.Column>()
                // Composite key positions follow PRIMARY KEY(sessionId, characterId): sessionId is
                // 1 and characterId is 2. Swapping them would no longer match the table.
                _columnsGroupChatMembers.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMembers.put("characterId", TableInfo.Column("characterId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMembers.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMembers.put("muted", TableInfo.Column("muted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGroupChatMembers = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysGroupChatMembers.add(TableInfo.ForeignKey("group_chat_sessions", "CASCADE", "NO ACTION", listOf("sessionId"), listOf("id")))
                _foreignKeysGroupChatMembers.add(TableInfo.ForeignKey("character", "CASCADE", "NO ACTION", listOf("characterId"), listOf("id")))
                val _indicesGroupChatMembers = mutableSetOf<TableInfo.Index>()
                _indicesGroupChatMembers.add(TableInfo.Index("index_group_chat_members_sessionId", false, listOf("sessionId"), listOf("ASC")))
                _indicesGroupChatMembers.add(TableInfo.Index("index_group_chat_members_characterId", false, listOf("characterId"), listOf("ASC")))
                _indicesGroupChatMembers.add(TableInfo.Index("index_group_chat_members_sessionId_sortOrder", false, listOf("sessionId", "sortOrder"), listOf("ASC", "ASC")))
                val _infoGroupChatMembers = TableInfo("group_chat_members", _columnsGroupChatMembers, _foreignKeysGroupChatMembers, _indicesGroupChatMembers)
                val _existingGroupChatMembers = TableInfo.read(connection, "group_chat_members")
                if (!_infoGroupChatMembers.equals(_existingGroupChatMembers)) {
                    return RoomOpenDelegate.ValidationResult(false, "group_chat_members(me.telranex.rpclient.libs.room.entity.GroupChatMember).\n" +
                            " Expected:\n" + _infoGroupChatMembers + "\n" +
                            " Found:\n" + _existingGroupChatMembers)
                }
                val _columnsGroupChatMessages = mutableMapOf<String, TableInfo.Column>()
                _columnsGroupChatMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMessages.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMessages.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMessages.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMessages.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // speakerCharacterId is nullable, and the foreign-key set below holds only
                // sessionId, so the speaker is checked here as a plain column.
                _columnsGroupChatMessages.put("speakerCharacterId", TableInfo.Column("speakerCharacterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMessages.put("speakerNameSnapshot", TableInfo.Column("speakerNameSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatMessages.put("generationBatchId", TableInfo.Column("generationBatchId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGroupChatMessages = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysGroupChatMessages.add(TableInfo.ForeignKey("group_chat_sessions", "CASCADE", "NO ACTION", listOf("sessionId"), listOf("id")))
                val _indicesGroupChatMessages = mutableSetOf<TableInfo.Index>()
                _indicesGroupChatMessages.add(TableInfo.Index("index_group_chat_messages_sessionId", false, listOf("sessionId"), listOf("ASC")))
                _indicesGroupChatMessages.add(TableInfo.Index("index_group_chat_messages_sessionId_createTime", false, listOf("sessionId", "createTime"), listOf("ASC", "ASC")))
                _indicesGroupChatMessages.add(TableInfo.Index("index_group_chat_messages_speakerCharacterId", false, listOf("speakerCharacterId"), listOf("ASC")))
                _indicesGroupChatMessages.add(TableInfo.Index("index_group_chat_messages_generationBatchId", false, listOf("generationBatchId"), listOf("ASC")))
                val _infoGroupChatMessages = TableInfo("group_chat_messages", _columnsGroupChatMessages, _foreignKeysGroupChatMessages, _indicesGroupChatMessages)
                val _existingGroupChatMessages = TableInfo.read(connection, "group_chat_messages")
                if (!_infoGroupChatMessages.equals(_existingGroupChatMessages)) {
                    return RoomOpenDelegate.ValidationResult(false, "group_chat_messages(me.telranex.rpclient.libs.room.entity.GroupChatMessage).\n" +
                            " Expected:\n" + _infoGroupChatMessages + "\n" +
                            " Found:\n" + _existingGroupChatMessages)
                }
                val _columnsGroupChatSummaries = mutableMapOf<String, TableInfo.Column>()
                _columnsGroupChatSummaries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSummaries.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSummaries.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsGroupChatSummaries.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // coveredMessageId is NOT NULL here, in contrast to the nullable column of the
                // same name in chat_messages.
                _columnsGroupChatSummaries.put("coveredMessageId", TableInfo.Column("coveredMessageId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysGroupChatSummaries = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysGroupChatSummaries.add(TableInfo.ForeignKey("group_chat_sessions", "CASCADE", "NO ACTION", listOf("sessionId"), listOf("id")))
                val _indicesGroupChatSummaries = mutableSetOf<TableInfo.Index>()
                _indicesGroupChatSummaries.add(TableInfo.Index("index_group_chat_summaries_sessionId", false, listOf("sessionId"), listOf("ASC")))
                _indicesGroupChatSummaries.add(TableInfo.Index("index_group_chat_summaries_sessionId_coveredMessageId", false, listOf("sessionId", "coveredMessageId"), listOf("ASC", "ASC")))
                val _infoGroupChatSummaries = TableInfo("group_chat_summaries", _columnsGroupChatSummaries, _foreignKeysGroupChatSummaries, _indicesGroupChatSummaries)
                val _existingGroupChatSummaries = TableInfo.read(connection, "group_chat_summaries")
                if (!_infoGroupChatSummaries.equals(_existingGroupChatSummaries)) {
                    return RoomOpenDelegate.ValidationResult(false, "group_chat_summaries(me.telranex.rpclient.libs.room.entity.GroupChatSummary).\n" +
                            " Expected:\n" + _infoGroupChatSummaries + "\n" +
                            " Found:\n" + _existingGroupChatSummaries)
                }
                val _columnsRegexScripts = mutableMapOf<String, TableInfo.Column>()
                // The key column is rowId, not id; it is still the INTEGER autoincrement key at
                // position 1.
                _columnsRegexScripts.put("rowId", TableInfo.Column("rowId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                // characterId is nullable yet still appears in the foreign-key set below.
                _columnsRegexScripts.put("characterId", TableInfo.Column("characterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("scriptId", TableInfo.Column("scriptId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("scriptName", TableInfo.Column("scriptName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("findRegex", TableInfo.Column("findRegex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("replaceString", TableInfo.Column("replaceString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("trimStringsJson", TableInfo.Column("trimStringsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("placementJson", TableInfo.Column("placementJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("disabled", TableInfo.Column("disabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("markdownOnly", TableInfo.Column("markdownOnly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("promptOnly", TableInfo.Column("promptOnly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("runOnEdit", TableInfo.Column("runOnEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("substituteRegex", TableInfo.Column("substituteRegex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("minDepth", TableInfo.Column("minDepth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("maxDepth", TableInfo.Column("maxDepth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsRegexScripts.put("rawJson", TableInfo.Column("rawJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysRegexScripts = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysRegexScripts.add(TableInfo.ForeignKey("character", "CASCADE", "NO ACTION", listOf("characterId"), listOf("id")))
                val _indicesRegexScripts = mutableSetOf<TableInfo.Index>()
                _indicesRegexScripts.add(TableInfo.Index("index_regex_scripts_characterId_sortOrder", false, listOf("characterId", "sortOrder"), listOf("ASC", "ASC")))
                val _infoRegexScripts = TableInfo("regex_scripts", _columnsRegexScripts, _foreignKeysRegexScripts, _indicesRegexScripts)
                val _existingRegexScripts = TableInfo.read(connection, "regex_scripts")
                if (!_infoRegexScripts.equals(_existingRegexScripts)) {
                    return RoomOpenDelegate.ValidationResult(false, "regex_scripts(me.telranex.rpclient.libs.room.entity.RegexScriptEntity).\n" +
                            " Expected:\n" + _infoRegexScripts + "\n" +
                            " Found:\n" + _existingRegexScripts)
                }
                val _columnsRegexCharacterAuthorizations = mutableMapOf<String, TableInfo.Column>()
                // The only column is also the key, so the map has a single entry.
                _columnsRegexCharacterAuthorizations.put("characterId", TableInfo.Column("characterId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysRegexCharacterAuthorizations = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysRegexCharacterAuthorizations.add(TableInfo.ForeignKey("character", "CASCADE", "NO ACTION", listOf("characterId"), listOf("id")))
                val _indicesRegexCharacterAuthorizations = mutableSetOf<TableInfo.Index>()
                val _infoRegexCharacterAuthorizations = TableInfo("regex_character_authorizations", _columnsRegexCharacterAuthorizations, _foreignKeysRegexCharacterAuthorizations, _indicesRegexCharacterAuthorizations)
                val _existingRegexCharacterAuthorizations = TableInfo.read(connection, "regex_character_authorizations")
                if (!_infoRegexCharacterAuthorizations.equals(_existingRegexCharacterAuthorizations)) {
                    return RoomOpenDelegate.ValidationResult(false, "regex_character_authorizations(me.telranex.rpclient.libs.room.entity.RegexCharacterAuthorization).\n" +
                            " Expected:\n" + _infoRegexCharacterAuthorizations + "\n" +
                            " Found:\n" + _existingRegexCharacterAuthorizations)
                }
                val _columnsStories = mutableMapOf<String, TableInfo.Column>()
                _columnsStories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("memory", TableInfo.Column("memory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("summary", TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("authorNote", TableInfo.Column("authorNote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // The stories default is compared as the text 0, matching DEFAULT 0.
                _columnsStories.put("includeUserPersona", TableInfo.Column("includeUserPersona", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("worldInfoGenerationStep", TableInfo.Column("worldInfoGenerationStep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStories.put("latestTime", TableInfo.Column("latestTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysStories = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesStories = mutableSetOf<TableInfo.Index>()
                val _infoStories = TableInfo("stories", _columnsStories, _foreignKeysStories, _indicesStories)
                val _existingStories = TableInfo.read(connection, "stories")
                if (!_infoStories.equals(_existingStories)) {
                    return RoomOpenDelegate.ValidationResult(false, "stories(me.telranex.rpclient.libs.room.entity.Story).\n" +
                            " Expected:\n" + _infoStories + "\n" +
                            " Found:\n" + _existingStories)
                }
                val _columnsStoryVolumes = mutableMapOf<String, TableInfo.Column>()
                _columnsStoryVolumes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryVolumes.put("storyId", TableInfo.Column("storyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryVolumes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryVolumes.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysStoryVolumes = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysStoryVolumes.add(TableInfo.ForeignKey("stories", "CASCADE", "NO ACTION", listOf("storyId"), listOf("id")))
                val _indicesStoryVolumes = mutableSetOf<TableInfo.Index>()
                _indicesStoryVolumes.add(TableInfo.Index("index_story_volumes_storyId_sortOrder", false, listOf("storyId", "sortOrder"), listOf("ASC", "ASC")))
                val _infoStoryVolumes = TableInfo("story_volumes", _columnsStoryVolumes, _foreignKeysStoryVolumes, _indicesStoryVolumes)
                val _existingStoryVolumes = TableInfo.read(connection, "story_volumes")
                if (!_infoStoryVolumes.equals(_existingStoryVolumes)) {
                    return RoomOpenDelegate.ValidationResult(false, "story_volumes(me.telranex.rpclient.libs.room.entity.StoryVolume).\n" +
                            " Expected:\n" + _infoStoryVolumes + "\n" +
                            " Found:\n" + _existingStoryVolumes)
                }
                val _columnsStoryChapters = mutableMapOf<String, TableInfo.Column>()
                _columnsStoryChapters.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("storyId", TableInfo.Column("storyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // volumeId is the one nullable column in story_chapters, which is what lets SET
                // NULL clear it.
                _columnsStoryChapters.put("volumeId", TableInfo.Column("volumeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("continuationGuidance", TableInfo.Column("continuationGuidance", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("contentRevision", TableInfo.Column("contentRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryChapters.put("latestTime", TableInfo.Column("latestTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysStoryChapters = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysStoryChapters.add(TableInfo.ForeignKey("stories", "CASCADE", "NO ACTION", listOf("storyId"), listOf("id")))
                // The onDelete argument is SET NULL for the volume reference and CASCADE for the
                // story reference above, mirroring the two clauses of the CREATE statement.
                _foreignKeysStoryChapters.add(TableInfo.ForeignKey("story_volumes", "SET NULL", "NO ACTION", listOf("volumeId"), listOf("id")))
                val _indicesStoryChapters = mutableSetOf<TableInfo.Index>()
                // This index lists three columns with three sort orders, in the same order as
                // CREATE INDEX.
                _indicesStoryChapters.add(TableInfo.Index("index_story_chapters_storyId_volumeId_sortOrder", false, listOf("storyId", "volumeId", "sortOrder"), listOf("ASC", "ASC", "ASC")))
                _indicesStoryChapters.add(TableInfo.Index("index_story_chapters_volumeId", false, listOf("volumeId"), listOf("ASC")))
                val _infoStoryChapters = TableInfo("story_chapters", _columnsStoryChapters, _foreignKeysStoryChapters, _indicesStoryChapters)
                val _existingStoryChapters = TableInfo.read(connection, "story_chapters")
                if (!_infoStoryChapters.equals(_existingStoryChapters)) {
                    return RoomOpenDelegate.ValidationResult(false, "story_chapters(me.telranex.rpclient.libs.room.entity.StoryChapter).\n" +
                            " Expected:\n" + _infoStoryChapters + "\n" +
                            " Found:\n" + _existingStoryChapters)
                }
                val _columnsStoryCharacters = mutableMapOf<String, TableInfo.Column>()
                _columnsStoryCharacters.put("storyId", TableInfo.Column("storyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                // characterId is position 2 in the composite key, after storyId.
                _columnsStoryCharacters.put("characterId", TableInfo.Column("characterId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryCharacters.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryCharacters.put("activationMode", TableInfo.Column("activationMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysStoryCharacters = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysStoryCharacters.add(TableInfo.ForeignKey("stories", "CASCADE", "NO ACTION", listOf("storyId"), listOf("id")))
                _foreignKeysStoryCharacters.add(TableInfo.ForeignKey("character", "CASCADE", "NO ACTION", listOf("characterId"), listOf("id")))
                val _indicesStoryCharacters = mutableSetOf<TableInfo.Index>()
                _indicesStoryCharacters.add(TableInfo.Index("index_story_characters_characterId", false, listOf("characterId"), listOf("ASC")))
                _indicesStoryCharacters.add(TableInfo.Index("index_story_characters_storyId_sortOrder", false, listOf("storyId", "sortOrder"), listOf("ASC", "ASC")))
                val _infoStoryCharacters = TableInfo("story_characters", _columnsStoryCharacters, _foreignKeysStoryCharacters, _indicesStoryCharacters)
                val _existingStoryCharacters = TableInfo.read(connection, "story_characters")
                if (!_infoStoryCharacters.equals(_existingStoryCharacters)) {
                    return RoomOpenDelegate.ValidationResult(false, "story_characters(me.telranex.rpclient.libs.room.entity.StoryCharacter).\n" +
                            " Expected:\n" + _infoStoryCharacters + "\n" +
                            " Found:\n" + _existingStoryCharacters)
                }
                // Both key columns of story_lorebook_entries are also foreign keys, to stories and
                // to lorebook_entries.
                val _columnsStoryLorebookEntries = mutableMapOf<String, TableInfo.Column>()
                _columnsStoryLorebookEntries.put("storyId", TableInfo.Column("storyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryLorebookEntries.put("lorebookEntryId", TableInfo.Column("lorebookEntryId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                // The nullable state columns expect the default text NULL, matching the explicit
                // DEFAULT NULL in CREATE. A column declared without any DEFAULT clause would
                // instead be described with a null default.
                _columnsStoryLorebookEntries.put("activatedAtStep", TableInfo.Column("activatedAtStep", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryLorebookEntries.put("stickyUntilStep", TableInfo.Column("stickyUntilStep", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryLorebookEntries.put("cooldownUntilStep", TableInfo.Column("cooldownUntilStep", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
                _columnsStoryLorebookEntries.put("stateSignature", TableInfo.Column("stateSignature", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysStoryLorebookEntries = mutableSetOf<TableInfo.ForeignKey>()
                _foreignKeysStoryLorebookEntries.add(TableInfo.ForeignKey("stories", "CASCADE", "NO ACTION", listOf("storyId"), listOf("id")))
                _foreignKeysStoryLorebookEntries.add(TableInfo.ForeignKey("lorebook_entries", "CASCADE", "NO ACTION", listOf("lorebookEntryId"), listOf("id")))
                val _indicesStoryLorebookEntries = mutableSetOf<TableInfo.Index>()
                _indicesStoryLorebookEntries.add(TableInfo.Index("index_story_lorebook_entries_lorebookEntryId", false, listOf("lorebookEntryId"), listOf("ASC")))
                val _infoStoryLorebookEntries = TableInfo("story_lorebook_entries", _columnsStoryLorebookEntries, _foreignKeysStoryLorebookEntries, _indicesStoryLorebookEntries)
                val _existingStoryLorebookEntries = TableInfo.read(connection, "story_lorebook_entries")
                if (!_infoStoryLorebookEntries.equals(_existingStoryLorebookEntries)) {
                    return RoomOpenDelegate.ValidationResult(false, "story_lorebook_entries(me.telranex.rpclient.libs.room.entity.StoryLorebookEntry).\n" +
                            " Expected:\n" + _infoStoryLorebookEntries + "\n" +
                            " Found:\n" + _existingStoryLorebookEntries)
                }
                // Reached only when all 19 tables matched. A true result with no message lets Room
                // finish opening the file.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * Tells Room which tables to watch, so queries observing them can be re-run after writes. A
     * table left out of this list would never notify observers, even though its DAO still reads
     * and writes it.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        // The schema has no full-text-search shadow tables and no views, so both maps stay empty.
        val _shadowTablesMap = mutableMapOf<String, String>()
        val _viewTables = mutableMapOf<String, Set<String>>()
        // The names must match the CREATE statements exactly; room_master_table is not included.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "character", "character_llm_provider_associations", "lorebooks", "lorebook_entries", "chat_sessions", "chat_messages", "llm_providers", "files", "group_chat_sessions", "group_chat_members", "group_chat_messages", "group_chat_summaries", "regex_scripts", "regex_character_authorizations", "stories", "story_volumes", "story_chapters", "story_characters", "story_lorebook_entries")
    }

    /**
     * Deletes all rows from every listed app table while keeping the schema. The true argument
     * tells the base class these tables have foreign keys, which it takes into account while
     * deleting from them in the listed order.
     */
    public override fun clearAllTables() {
        super.performClear(true, "character", "character_llm_provider_associations", "lorebooks", "lorebook_entries", "chat_sessions", "chat_messages", "llm_providers", "files", "group_chat_sessions", "group_chat_members", "group_chat_messages", "group_chat_summaries", "regex_scripts", "regex_character_authorizations", "stories", "story_volumes", "story_chapters", "story_characters", "story_lorebook_entries")
    }

    /**
     * Maps each DAO interface to the type converter classes its implementation declares it needs,
     * so Room can check them against the converters supplied to the builder. A new map is built on
     * each call.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(CharacterDao::class, CharacterDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CharacterLLMProviderAssociationDao::class, CharacterLLMProviderAssociationDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(LorebookDao::class, LorebookDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(LorebookEntryDao::class, LorebookEntryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ChatSessionDao::class, ChatSessionDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ChatMessageDao::class, ChatMessageDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(LLMProviderDao::class, LLMProviderDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(FileDao::class, FileDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GroupChatSessionDao::class, GroupChatSessionDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GroupChatMemberDao::class, GroupChatMemberDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GroupChatMessageDao::class, GroupChatMessageDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GroupChatSummaryDao::class, GroupChatSummaryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(RegexScriptDao::class, RegexScriptDao_Impl.requiredConverters)
        _typeConvertersMap.put(StoryDao::class, StoryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(StoryVolumeDao::class, StoryVolumeDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(StoryChapterDao::class, StoryChapterDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(StoryCharacterDao::class, StoryCharacterDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(StoryLorebookEntryDao::class, StoryLorebookEntryDao_Impl.requiredConverters)
        return _typeConvertersMap
    }

    /**
     * No auto-migration here needs a spec class, so the set is empty and Room requires none to be
     * supplied.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    /**
     * Lists the migrations Room can chain to reach version 3; it picks a path from them by their
     * start and end versions.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
            AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = mutableListOf<Migration>()
        // A file at version 1 runs this step and then the 2-to-3 step; a file at version 2 runs
        // only the next one. onValidateSchema then checks the result.
        _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl())
        _autoMigrations.add(AppDatabase_AutoMigration_2_3_Impl())
        return _autoMigrations
    }

    /**
     * Each getter returns the lazily built DAO for this database object, and repeated calls return
     * the same instance.
     */
    public override fun getCharacterDao(): CharacterDao = _characterDao.value

    public override fun getCharacterLLMProviderAssociationDao(): CharacterLLMProviderAssociationDao = _characterLLMProviderAssociationDao.value

    public override fun getLorebookDao(): LorebookDao = _lorebookDao.value

    public override fun getLorebookEntryDao(): LorebookEntryDao = _lorebookEntryDao.value

    public override fun getChatSessionDao(): ChatSessionDao = _chatSessionDao.value

    public override fun getChatMessageDao(): ChatMessageDao = _chatMessageDao.value

    public override fun getLLMProviderDao(): LLMProviderDao = _lLMProviderDao.value

    public override fun getFileDao(): FileDao = _fileDao.value

    public override fun getGroupChatSessionDao(): GroupChatSessionDao = _groupChatSessionDao.value

    public override fun getGroupChatMemberDao(): GroupChatMemberDao = _groupChatMemberDao.value

    public override fun getGroupChatMessageDao(): GroupChatMessageDao = _groupChatMessageDao.value

    public override fun getGroupChatSummaryDao(): GroupChatSummaryDao = _groupChatSummaryDao.value

    public override fun getRegexScriptDao(): RegexScriptDao = _regexScriptDao.value

    public override fun getStoryDao(): StoryDao = _storyDao.value

    public override fun getStoryVolumeDao(): StoryVolumeDao = _storyVolumeDao.value

    public override fun getStoryChapterDao(): StoryChapterDao = _storyChapterDao.value

    public override fun getStoryCharacterDao(): StoryCharacterDao = _storyCharacterDao.value

    public override fun getStoryLorebookEntryDao(): StoryLorebookEntryDao = _storyLorebookEntryDao.value
}
