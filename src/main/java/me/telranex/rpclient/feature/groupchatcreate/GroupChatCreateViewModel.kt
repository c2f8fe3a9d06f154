/*
 * Drives the creation of a new group chat. Init loads characters, with tags and greetings parsed
 * from JSON arrays, and the world-book groups; each selection, query, title, greeting and
 * world-book intent rewrites the Normal state through update, which also recomputes
 * visibleCharacters from characterQuery. Create validates the cast and the greeting plan, marks
 * the state Creating, saves the session with its members and opening messages, then starts the
 * chat activity and moves to Finished. Toggling a character rebuilds the greeting candidates, so
 * the greeting choice follows the current cast.
 */
package me.telranex.rpclient.feature.groupchatcreate

import androidx.core.os.bundleOf
import com.google.gson.Gson
import kotlin.coroutines.EmptyCoroutineContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchat.GroupChatActivity
import me.telranex.rpclient.feature.groupchat.model.loadLorebookGroups
import me.telranex.rpclient.feature.groupchat.model.toggleLorebook
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatCreateCharacterItem
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatCreateGreetingState
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingCharacterItem
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingMode
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateLoadState
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateUiIntent
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateUiState
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.groupchat.GroupChatGreetingPlanner
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.utils.toggle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Starts as Normal with empty lists, greeting index 0, contentVersion 0 and loadState Loading,
 * which is the only load state in which load() does any work.
 */
class GroupChatCreateViewModel : CoreViewModel<GroupChatCreateUiState, GroupChatCreateUiIntent>(
    GroupChatCreateUiState.Normal(emptyList(), emptyList(), GroupChatCreateGreetingState(emptyList(), 0, 0), GroupChatCreateLoadState.Loading),
), KoinComponent {
    private val mCharacterRepository: CharacterRepository by inject()
    private val mLorebookRepository: LorebookRepository by inject()
    private val mGroupChatRepository: GroupChatRepository by inject()
    private val mGreetingPlanner: GroupChatGreetingPlanner by inject()
    private val mGson: Gson by inject()

    /**
     * Every intent other than Init, Back and Create goes through update or greeting, so it is
     * dropped once the state is no longer Normal.
     */
    override fun handleIntent(intent: GroupChatCreateUiIntent) {
        when (intent) {
            GroupChatCreateUiIntent.Init -> load()
            // Back only sets Finished; the activity's effect then finishes.
            GroupChatCreateUiIntent.Back -> setup(GroupChatCreateUiState.Finished)
            GroupChatCreateUiIntent.Create -> create()
            is GroupChatCreateUiIntent.ToggleCharacter -> update { state ->
                state.copy(characters = state.characters.map { if (it.id == intent.characterId) it.copy(selected = !it.selected) else it })
                    .withGreetingCandidates()
            }
            is GroupChatCreateUiIntent.ChangeCharacterQuery -> update { it.copy(characterQuery = intent.value) }
            is GroupChatCreateUiIntent.ChangeTitle -> update { it.copy(title = intent.value) }
            is GroupChatCreateUiIntent.SelectGreetingMode -> greeting { copy(mode = intent.mode) }
            is GroupChatCreateUiIntent.SelectGreetingCharacter -> greeting { copy(selectedCharacterId = intent.characterId, selectedGreetingIndex = 0) }
            is GroupChatCreateUiIntent.SelectGreeting -> greeting { copy(selectedGreetingIndex = intent.index) }
            is GroupChatCreateUiIntent.ChangeCustomGreeting -> greeting { copy(customGreeting = intent.value) }
            is GroupChatCreateUiIntent.ChangeLorebookQuery -> update { it.copy(lorebookQuery = intent.value) }
            is GroupChatCreateUiIntent.ToggleLorebook -> update {
                // Gets the full lorebookGroups, not the filtered list, together with the book id.
                it.copy(selectedLorebookEntryIds = it.selectedLorebookEntryIds.toggleLorebook(it.lorebookGroups, intent.lorebookId))
            }
            is GroupChatCreateUiIntent.ToggleLorebookEntry -> update { it.copy(selectedLorebookEntryIds = it.selectedLorebookEntryIds.toggle(intent.entryId)) }
        }
    }

    private fun load() {
        // Does nothing once the state is Finished.
        val state = uiStateFlow.value as? GroupChatCreateUiState.Normal ?: return
        // A recreated activity sends Init again to the same view model.
        if (state.loadState != GroupChatCreateLoadState.Loading) return
        // The current state goes to the AsyncTask as its restore state.
        async(state) {
            val characters = mCharacterRepository.getAllCharacters().map {
                GroupChatCreateCharacterItem(it.id, it.name, it.description, strings(it.characterTags),
                    (strings(it.firstMessages) + strings(it.alternateGreetings)).filter(String::isNotBlank), false)
            }
            val groups = mLorebookRepository.loadLorebookGroups()
            // loadState becomes None only here, and create() needs None to proceed.
            update { it.copy(characters = characters, lorebookGroups = groups, loadState = GroupChatCreateLoadState.None) }
        }
    }

    private fun create() {
        val state = uiStateFlow.value as? GroupChatCreateUiState.Normal ?: return
        // Refuses while loading or already creating; since Creating is set synchronously below, a
        // second tap cannot start a second write.
        if (state.loadState != GroupChatCreateLoadState.None) return
        val members = state.characters.filter { it.selected }
        val greeting = state.greetingState
        // Planned before validating because the third check depends on whether the plan is empty.
        val plan = mGreetingPlanner.plan(
            greeting.mode, greeting.candidates, greeting.selectedCharacterId, greeting.selectedGreetingIndex, greeting.customGreeting,
        )
        // Checks run in order and the first match wins: fewer than two members, then Manual mode
        // with a selected character that is not a candidate or has no greetings, then an empty
        // plan in Manual or Custom mode. Other modes pass even with an empty plan.
        val error = when {
            members.size < 2 -> R.string.group_chat_select_at_least_two
            greeting.mode == GroupChatGreetingMode.Manual && greeting.candidates.none { it.id == greeting.selectedCharacterId && it.greetings.isNotEmpty() } ->
                R.string.group_chat_greeting_character_has_none
            greeting.mode in setOf(GroupChatGreetingMode.Manual, GroupChatGreetingMode.Custom) && plan.isEmpty() -> R.string.group_chat_greeting_incomplete
            else -> null
        }
        // Shows the toast and returns with the state unchanged, so the user can fix the choice and
        // tap Create again.
        if (error != null) return tryEmit(AppViewEvent.PopupToastMessageByResId(error))
        // Set before the coroutine starts, so Create is blocked while the session is written.
        setup(state.copy(loadState = GroupChatCreateLoadState.Creating))
        async(state) {
            val now = System.currentTimeMillis()
            val names = members.associate { it.id to it.name }
            // A blank title falls back to the member names joined, e.g. "Ann, Bob"; the other
            // fields start empty or at fixed choices such as Natural, Swap and trimOtherSpeakers
            // on.
            val session = GroupChatSession(
                title = state.title.trim().ifEmpty { names.values.joinToString(", ") }, createTime = now, latestTime = now,
                userName = AppModel.userName, userDescription = AppModel.userDescription, scenario = "", userNote = "",
                lorebookEntrySet = "[]", worldInfoStateJson = "[]", systemPromptOverride = "", groupNudgePromptOverride = "",
                newGroupChatPromptOverride = "", activationStrategy = GroupChatSession.ActivationStrategy.Natural, allowSelfResponses = false,
                characterCardMode = GroupChatSession.CharacterCardMode.Swap, includeMutedCards = false, autoModeEnabled = false,
                trimOtherSpeakers = true, autoSummaryPaused = false,
            )
            // A plan item without a character becomes a System message with an empty speaker name;
            // sessionId is 0 on these messages, which go to createSession together with the
            // session.
            val greetings = plan.map {
                GroupChatMessage(
                    sessionId = 0, createTime = now, content = it.content, speakerCharacterId = it.characterId,
                    source = if (it.characterId == null) GroupChatMessage.Source.System else GroupChatMessage.Source.Character,
                    speakerNameSnapshot = names[it.characterId].orEmpty(), generationBatchId = null,
                )
            }
            // Member ids are passed in the order of the characters list, since they come from
            // filtering it.
            val id = mGroupChatRepository.createSession(
                mGroupChatRepository.withLorebookEntryIds(session, state.selectedLorebookEntryIds), members.map { it.id }, greetings,
            )
            // The new session id is passed to GroupChatActivity as a string extra.
            tryEmit(AppViewEvent.StartActivity(GroupChatActivity::class.java, bundleOf(GroupChatActivity.EXTRA_SESSION_ID to id.toString())))
            setup(GroupChatCreateUiState.Finished)
        }
    }

    /**
     * Any parse failure or null result gives an empty list, e.g. "not json" yields [].
     */
    private fun strings(json: String): List<String> =
        runCatching { mGson.fromJson(json, Array<String>::class.java)?.toList() }.getOrNull().orEmpty()

    /** Rebuilds the greeting candidates from the selection, keeping the picked character while it stays selected. */
    private fun GroupChatCreateUiState.Normal.withGreetingCandidates(): GroupChatCreateUiState.Normal {
        // Candidates follow the order of the characters list, not the order in which they were
        // toggled.
        val candidates = characters.filter { it.selected }.map { GroupChatGreetingCharacterItem(it.id, it.name, it.greetings) }
        // Example: if character 7 was picked and is still selected, it is kept with its greeting
        // index; if it was deselected, the first candidate is picked with index 0; with no
        // candidates the pick becomes null.
        val kept = greetingState.selectedCharacterId?.takeIf { id -> candidates.any { it.id == id } }
        // contentVersion goes up on every character toggle, even when the candidate list comes out
        // unchanged.
        return copy(
            greetingState = greetingState.copy(
                candidates = candidates,
                contentVersion = greetingState.contentVersion + 1,
                selectedCharacterId = kept ?: candidates.firstOrNull()?.id,
                selectedGreetingIndex = if (kept != null) greetingState.selectedGreetingIndex else 0,
            ),
        )
    }

    /**
     * Rewrites only the greeting sub-state, still through update so the character filter is
     * reapplied.
     */
    private fun greeting(transform: GroupChatCreateGreetingState.() -> GroupChatCreateGreetingState) =
        update { it.copy(greetingState = it.greetingState.transform()) }

    /** Applies transform to the current state and refilters the characters by the query. */
    private fun update(transform: (GroupChatCreateUiState.Normal) -> GroupChatCreateUiState.Normal) {
        // Ignored when the state is not Normal, e.g. after Finished.
        val state = uiStateFlow.value as? GroupChatCreateUiState.Normal ?: return
        val next = transform(state)
        // Example: the query " ann " trims to "ann" and keeps "Anna" or any character tagged
        // "Annoyed", case-insensitively; an empty query keeps every character.
        val query = next.characterQuery.trim()
        setup(next.copy(visibleCharacters = next.characters.filter { query.isEmpty() || it.name.contains(query, true) || it.tags.any { tag -> tag.contains(query, true) } }))
    }

    /**
     * Wraps the block in an AsyncTask carrying restoreState and hands it to the base class's
     * launch.
     */
    private fun async(restoreState: GroupChatCreateUiState, block: suspend () -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, restoreState) { block() })
}
