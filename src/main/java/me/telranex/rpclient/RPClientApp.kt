/*
 * Declares the app's Koin dependency graph as one module of singletons: an HTTP client and JSON
 * parser, the language-model clients, the prompt, chat, group-chat and story builders, the regex
 * script tools, the upgrade machinery, two Room databases and the repositories over them. Each
 * get() is resolved by the constructor's parameter type, so every type may be declared only once
 * for lookups to stay unambiguous. Koin builds a single lazily, on first request, so the order of
 * declarations here does not matter. Once built, every consumer shares the same instance.
 */
package me.telranex.rpclient

import androidx.room.Room
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.character.CharacterCardRepository
import me.telranex.rpclient.libs.chat.ChatArchiveCodec
import me.telranex.rpclient.libs.chat.ChatArchiveRepository
import me.telranex.rpclient.libs.groupchat.GroupChatGreetingPlanner
import me.telranex.rpclient.libs.groupchat.GroupChatOutputSanitizer
import me.telranex.rpclient.libs.groupchat.GroupChatPromptBuilder
import me.telranex.rpclient.libs.groupchat.GroupChatSpeakerSelector
import me.telranex.rpclient.libs.groupchat.GroupChatSummaryPromptBuilder
import me.telranex.rpclient.libs.llm.LLMClientFactory
import me.telranex.rpclient.libs.llm.LLMProviderSelectionResolver
import me.telranex.rpclient.libs.llm.catalog.LLMModelCatalogClientFactory
import me.telranex.rpclient.libs.llm.catalog.LLMModelCatalogRepository
import me.telranex.rpclient.libs.prompt.ChatPromptBuilder
import me.telranex.rpclient.libs.prompt.ExampleDialogueBehavior
import me.telranex.rpclient.libs.prompt.ExampleDialogueBehaviorProvider
import me.telranex.rpclient.libs.prompt.FormattedHistoryBuilder
import me.telranex.rpclient.libs.prompt.PromptMacroResolver
import me.telranex.rpclient.libs.prompt.PromptRequestFinalizer
import me.telranex.rpclient.libs.prompt.PromptTokenizerRegistry
import me.telranex.rpclient.libs.prompt.SummaryPromptBuilder
import me.telranex.rpclient.libs.prompt.WorldBookActivator
import me.telranex.rpclient.libs.regex.RegexScriptCodec
import me.telranex.rpclient.libs.regex.RegexScriptEngine
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.regex.RegexScriptRuntime
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.RequestLogDatabase
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.room.repository.StoryRepository
import me.telranex.rpclient.libs.story.StoryArchiveCodec
import me.telranex.rpclient.libs.story.StoryArchiveRepository
import me.telranex.rpclient.libs.story.StoryCharacterActivator
import me.telranex.rpclient.libs.story.StoryContextSelector
import me.telranex.rpclient.libs.story.StoryOutputSanitizer
import me.telranex.rpclient.libs.story.StoryPromptBuilder
import me.telranex.rpclient.libs.story.StorySummaryPromptBuilder
import me.telranex.rpclient.libs.upgrade.AndroidAppVersionCodeProvider
import me.telranex.rpclient.libs.upgrade.AppModelUpgradeVersionStore
import me.telranex.rpclient.libs.upgrade.AppUpgradeManager
import me.telranex.rpclient.libs.upgrade.steps.Upgrade20260103
import okhttp3.OkHttpClient
import org.koin.dsl.module

val appModules = module {
    // OkHttp applies these limits separately: 30 seconds to open a connection, 60 seconds per
    // write, and 120 seconds of silence between response bytes before a read fails.
    single { OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build() }
    single { Gson() }
    single { LLMClientFactory(get(), get()) }
    single { LLMProviderSelectionResolver(get(), get()) }
    single { LLMModelCatalogClientFactory(get()) }
    single { LLMModelCatalogRepository(get()) }
    single { FormattedHistoryBuilder() }
    single { PromptMacroResolver(get()) }
    single { WorldBookActivator() }
    single { PromptTokenizerRegistry() }
    // The registry type is named explicitly here, while every other get() in this module relies on
    // inference from the parameter type.
    single { PromptRequestFinalizer(get<PromptTokenizerRegistry>()) }
    single {
        // Falls back to the default behavior when the stored setting can't be read
        ExampleDialogueBehaviorProvider {
            // The lambda body runs on each call to the provider, not once when the singleton is
            // built, so a changed setting is picked up without restarting.
            ExampleDialogueBehavior.fromPersistedValue(
                runCatching { AppModel.exampleDialogueBehavior }
                    .getOrDefault(ExampleDialogueBehavior.default.persistedValue)
            )
        }
    }
    // Six dependencies are injected purely by position and type. Changing the constructor's
    // parameters means changing the number of get() calls here to match.
    single { ChatPromptBuilder(get(), get(), get(), get(), get(), get()) }
    single { SummaryPromptBuilder(get(), get(), get()) }
    single { ChatArchiveCodec(get()) }
    single { ChatArchiveRepository(get(), get(), get()) }
    single { GroupChatPromptBuilder(get(), get(), get(), get()) }
    single { GroupChatGreetingPlanner() }
    single { GroupChatSpeakerSelector() }
    single { GroupChatSummaryPromptBuilder(get()) }
    single { GroupChatOutputSanitizer() }
    single { StoryCharacterActivator() }
    single { StoryContextSelector() }
    single { StoryPromptBuilder(get(), get(), get(), get()) }
    single { StorySummaryPromptBuilder(get(), get()) }
    single { StoryOutputSanitizer() }
    single { StoryArchiveCodec(get()) }
    single { StoryArchiveRepository(get(), get(), get()) }
    single { RegexScriptCodec(get()) }
    single { RegexScriptEngine() }
    single { RegexScriptRuntime(get()) }
    single { AndroidAppVersionCodeProvider(get()) }
    single { AppModelUpgradeVersionStore() }
    single { Upgrade20260103(get(), get(), get()) }
    single {
        // The manager receives only the steps in this list. A new upgrade step must be declared as
        // a singleton above and also appended here, or it never runs.
        AppUpgradeManager(
            get<AndroidAppVersionCodeProvider>(),
            get<AppModelUpgradeVersionStore>(),
            listOf(get<Upgrade20260103>())
        )
    }

    single {
        // On a downgrade, where the file's schema version is higher than the app's, Room drops and
        // recreates every table, so stored data is lost. An upgrade without a registered migration
        // is not covered by this fallback and makes Room fail on open.
        Room.databaseBuilder(get(), AppDatabase::class.java, "primary.sqlite")
            .fallbackToDestructiveMigrationOnDowngrade(true)
            .build()
    }

    single {
        // Request logs live in a separate file from the primary data. This builder registers no
        // migrations and no fallback, so every schema version change here needs a migration added
        // to this builder.
        Room.databaseBuilder(get(), RequestLogDatabase::class.java, "request_logs.sqlite")
            .build()
    }

    // Repositories receive DAOs or databases by type. Each database is a distinct class, so there
    // is no ambiguity between the two files.
    single { CharacterRepository(get(), get(), get()) }
    single { LorebookRepository(get(), get(), get()) }
    single { ChatRepository(get(), get()) }
    single { LLMRepository(get(), get()) }
    single { LLMRequestLogRepository(get()) }
    single { FileRepository(get(), get()) }
    // Seven positional dependencies are injected here, and the count must track the constructor.
    single { CharacterCardRepository(get(), get(), get(), get(), get(), get(), get()) }
    single { GroupChatRepository(get(), get()) }
    single { RegexScriptRepository(get(), get(), get(), get()) }
    single { StoryRepository(get()) }
}
