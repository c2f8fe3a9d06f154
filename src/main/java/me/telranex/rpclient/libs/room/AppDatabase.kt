/*
 * Declares the Room database: the entity classes that become its tables, schema version 3, and the
 * two auto-migration steps with their spec classes. Auto-migrations compare exported schemas,
 * which is why exportSchema is on. A version 1 file runs 1→2 and then 2→3. Adding or changing an
 * entity needs a version bump and a matching migration, or opening an older file fails. Each
 * abstract getter hands out one DAO. Callers such as RegexScriptRepository fetch theirs once and
 * keep it.
 */
package me.telranex.rpclient.libs.room

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import me.telranex.rpclient.libs.room.dao.CharacterDao
import me.telranex.rpclient.libs.room.dao.CharacterLLMProviderAssociationDao
import me.telranex.rpclient.libs.room.dao.ChatMessageDao
import me.telranex.rpclient.libs.room.dao.ChatSessionDao
import me.telranex.rpclient.libs.room.dao.FileDao
import me.telranex.rpclient.libs.room.dao.GroupChatMemberDao
import me.telranex.rpclient.libs.room.dao.GroupChatMessageDao
import me.telranex.rpclient.libs.room.dao.GroupChatSessionDao
import me.telranex.rpclient.libs.room.dao.GroupChatSummaryDao
import me.telranex.rpclient.libs.room.dao.LLMProviderDao
import me.telranex.rpclient.libs.room.dao.LorebookDao
import me.telranex.rpclient.libs.room.dao.LorebookEntryDao
import me.telranex.rpclient.libs.room.dao.RegexScriptDao
import me.telranex.rpclient.libs.room.dao.StoryChapterDao
import me.telranex.rpclient.libs.room.dao.StoryCharacterDao
import me.telranex.rpclient.libs.room.dao.StoryDao
import me.telranex.rpclient.libs.room.dao.StoryLorebookEntryDao
import me.telranex.rpclient.libs.room.dao.StoryVolumeDao
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.CharacterLLMProviderAssociation
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession
import me.telranex.rpclient.libs.room.entity.FileEntity
import me.telranex.rpclient.libs.room.entity.GroupChatMember
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.GroupChatSummary
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.entity.RegexCharacterAuthorization
import me.telranex.rpclient.libs.room.entity.RegexScriptEntity
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.entity.StoryCharacter
import me.telranex.rpclient.libs.room.entity.StoryLorebookEntry
import me.telranex.rpclient.libs.room.entity.StoryVolume
import me.telranex.rpclient.libs.room.migration.AppDatabaseAutoMigration1To2Spec
import me.telranex.rpclient.libs.room.migration.AppDatabaseAutoMigration2To3Spec

/**
 * The main schema in primary.sqlite. Version 1 databases reach 3 through both auto-migrations.
 */
@Database(
    entities = [
        Character::class, CharacterLLMProviderAssociation::class, Lorebook::class, LorebookEntry::class,
        ChatSession::class, ChatMessage::class, LLMProvider::class, FileEntity::class, GroupChatSession::class,
        GroupChatMember::class, GroupChatMessage::class, GroupChatSummary::class, RegexScriptEntity::class,
        RegexCharacterAuthorization::class, Story::class, StoryVolume::class, StoryChapter::class,
        StoryCharacter::class, StoryLorebookEntry::class,
    ],
    version = 3,
    autoMigrations = [
        AutoMigration(from = 1, to = 2, spec = AppDatabaseAutoMigration1To2Spec::class),
        AutoMigration(from = 2, to = 3, spec = AppDatabaseAutoMigration2To3Spec::class),
    ],
    exportSchema = true
)
/**
 * Registered at database level, so every entity and DAO here can use the enum name mappings in
 * Converters.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Character rows are read and changed through this DAO, including clearing lorebook links when
     * a lorebook goes away.
     */
    abstract fun getCharacterDao(): CharacterDao
    /**
     * Binds each character to one LLM provider, keyed by characterId.
     */
    abstract fun getCharacterLLMProviderAssociationDao(): CharacterLLMProviderAssociationDao
    abstract fun getLorebookDao(): LorebookDao
    abstract fun getLorebookEntryDao(): LorebookEntryDao
    /**
     * Sessions and their messages have separate DAOs, and the group chat getters below follow the
     * same split.
     */
    abstract fun getChatSessionDao(): ChatSessionDao
    abstract fun getChatMessageDao(): ChatMessageDao
    /**
     * Provider rows. Before one is removed, callers can count the characters bound to it through
     * getCharacterLLMProviderAssociationDao.
     */
    abstract fun getLLMProviderDao(): LLMProviderDao
    abstract fun getFileDao(): FileDao
    abstract fun getGroupChatSessionDao(): GroupChatSessionDao
    abstract fun getGroupChatMemberDao(): GroupChatMemberDao
    abstract fun getGroupChatMessageDao(): GroupChatMessageDao
    abstract fun getGroupChatSummaryDao(): GroupChatSummaryDao
    /**
     * One DAO covers both RegexScriptEntity and RegexCharacterAuthorization, as
     * RegexScriptRepository uses it for scripts and authorization alike.
     */
    abstract fun getRegexScriptDao(): RegexScriptDao
    /**
     * Story data is split across volume, chapter, character and lorebook entry DAOs, one per
     * entity listed above.
     */
    abstract fun getStoryDao(): StoryDao
    abstract fun getStoryVolumeDao(): StoryVolumeDao
    abstract fun getStoryChapterDao(): StoryChapterDao
    abstract fun getStoryCharacterDao(): StoryCharacterDao
    abstract fun getStoryLorebookEntryDao(): StoryLorebookEntryDao
}
