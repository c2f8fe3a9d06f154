/*
 * Runs the regex script screen as a small state machine. Init loads the chosen target's scripts
 * into Normal, every later intent is handled only while the state is Normal, and Back ends in
 * Finished. List changes go through store, which shows the expected state at once and then puts in
 * the list the repository saved. Loading, import, export and authorization run as background tasks
 * through async. The editor and the delete dialog live inside Normal, so opening or closing them
 * is only a state copy.
 */
package me.telranex.rpclient.feature.regexscript

import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptEditorState
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiIntent
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiState
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.regex.RegexPlacement
import me.telranex.rpclient.libs.regex.RegexScript
import me.telranex.rpclient.libs.regex.RegexScriptEngine
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.regex.RegexScriptTarget
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import org.koin.core.component.KoinComponent

/** Edits the global script list or one character's; every change is stored at once. */
class RegexScriptViewModel :
    CoreViewModel<RegexScriptUiState, RegexScriptUiIntent>(RegexScriptUiState.None),
    KoinComponent {
    /**
     * Each delegate resolves through its injection object on first access, and lazy keeps that
     * instance afterwards.
     */
    internal val mRepository: RegexScriptRepository by lazy(RegexScriptRepositoryInjection(this, null, null))
    private val mCharacterRepository: CharacterRepository by lazy(CharacterRepositoryInjection(this, null, null))
    private val mEngine: RegexScriptEngine by lazy(RegexScriptEngineInjection(this, null, null))

    /**
     * Intents that come in while loading (None) or after Finished are dropped, and a second Init
     * is ignored once loading has begun.
     */
    override fun handleIntent(intent: RegexScriptUiIntent) {
        val state = uiStateFlow.value
        if (intent is RegexScriptUiIntent.Init) {
            if (state is RegexScriptUiState.None) load(intent.characterId)
            return
        }
        if (state !is RegexScriptUiState.Normal) return
        val editor = state.editor
        when (intent) {
            is RegexScriptUiIntent.Init -> Unit
            // Keeps the last state inside Finished; the activity watches for Finished and closes.
            RegexScriptUiIntent.Back -> setup(RegexScriptUiState.Finished(state))
            is RegexScriptUiIntent.ImportJson -> async {
                // Any exception from reading, storing or the state update shows the failure toast,
                // and the exception itself is dropped.
                report(R.string.regex_import_success, R.string.regex_import_failed) {
                    val imported = ImportFromUriAction(this@RegexScriptViewModel, intent)()
                    val saved = UpdateScriptsAction(this@RegexScriptViewModel, state.target, imported)()
                    updateNormal { it.copy(scripts = saved) }
                }
            }
            is RegexScriptUiIntent.ExportJson -> async {
                report(R.string.regex_export_success, R.string.regex_export_failed) {
                    ExportJsonAction(this@RegexScriptViewModel, intent, state)()
                }
            }
            is RegexScriptUiIntent.SetAuthorized -> (state.target as? RegexScriptTarget.Character)?.let { target ->
                async {
                    // Only reached for a character list; on the global list this intent does
                    // nothing. The flag changes on screen after the repository call returns.
                    mRepository.setAuthorized(target.characterId, intent.authorized)
                    updateNormal { it.copy(authorized = intent.authorized) }
                }
            }
            // The new script gets a random UUID, empty name and patterns, and only the AiResponse
            // placement. It joins the list only when SaveEditor stores it.
            RegexScriptUiIntent.AddScript -> setup(
                state.copy(editor = RegexScriptEditorState(RegexScript(newId(), "", "", "", listOf(RegexPlacement.AiResponse.value)))),
            )
            is RegexScriptUiIntent.EditScript -> state.scripts.firstOrNull { it.id == intent.id }?.let {
                // An id not in the shown list opens nothing.
                setup(state.copy(editor = RegexScriptEditorState(it)))
            }
            is RegexScriptUiIntent.DuplicateScript -> store(state) { list ->
                list.flatMap { if (it.id == intent.id) listOf(it, it.copy(id = newId())) else listOf(it) }
            }
            is RegexScriptUiIntent.ToggleScriptEnabled -> store(state) { list ->
                list.map { if (it.id == intent.id) it.copy(disabled = !intent.enabled) else it }
            }
            is RegexScriptUiIntent.DeleteScript -> setup(state.copy(deletingScriptId = intent.id))
            // The dialog closes in the shown state at once, but the filter uses the
            // deletingScriptId of the state read before that copy.
            RegexScriptUiIntent.ConfirmDelete -> store(state.copy(deletingScriptId = null)) { list ->
                list.filter { it.id != state.deletingScriptId }
            }
            RegexScriptUiIntent.DismissDialog -> setup(state.copy(deletingScriptId = null))
            is RegexScriptUiIntent.MoveScript -> {
                // Both ids are looked up in the shown list, and a missing one leaves the list as
                // it is. For example, with [A,B,C], moving A onto C removes index 0 to give [B,C],
                // then inserts at 2 to give [B,C,A]. Nothing is stored here.
                val from = state.scripts.indexOfFirst { it.id == intent.fromId }
                val to = state.scripts.indexOfFirst { it.id == intent.toId }
                if (from >= 0 && to >= 0) setup(state.copy(scripts = state.scripts.toMutableList().apply { add(to, removeAt(from)) }))
            }
            RegexScriptUiIntent.SaveOrder -> {
                // The stored list is sorted by each id's position on screen. A stored id not on
                // screen gets index -1 and sorts to the front.
                val order = state.scripts.map { it.id }
                store(state) { list -> list.sortedBy { order.indexOf(it.id) } }
            }
            is RegexScriptUiIntent.ChangeDraft -> editor?.let { setup(state.copy(editor = it.copy(draft = intent.script, errorRes = null))) }
            is RegexScriptUiIntent.ChangeTestInput -> editor?.let { setup(state.copy(editor = it.copy(testInput = intent.value))) }
            // Three outcomes. No match keeps the input as output with testMatched false. A match
            // shows the engine's output with testMatched true. An exception clears the output and
            // shows its message.
            RegexScriptUiIntent.RunTest -> editor?.let {
                // applyOrNull is null when nothing matched; a bad pattern throws.
                val result = runCatching { mEngine.applyOrNull(it.draft, it.testInput) }
                val output = result.getOrNull()
                val tested = it.copy(
                    testOutput = if (result.isSuccess) output ?: it.testInput else null,
                    testMatched = output != null,
                    testError = result.exceptionOrNull()?.let { e -> e.message.orEmpty() },
                )
                setup(state.copy(editor = tested))
            }
            RegexScriptUiIntent.SaveEditor -> editor?.let {
                val draft = it.draft
                // Validation runs only on save, and the refusal reason stays until the next
                // ChangeDraft clears it.
                val error = validate(draft)
                // Because let is inline, this return leaves handleIntent, so nothing is stored and
                // the editor stays open.
                if (error != null) return setup(state.copy(editor = it.copy(errorRes = error.first, errorArg = error.second)))
                // Replaces the script with the same id, or appends the draft when it is new, as
                // with AddScript.
                store(state.copy(editor = null)) { list ->
                    if (list.any { s -> s.id == draft.id }) list.map { s -> if (s.id == draft.id) draft else s } else list + draft
                }
            }
            RegexScriptUiIntent.DismissEditor -> setup(state.copy(editor = null))
        }
    }

    /**
     * A character the repository can't find leaves characterName null. The global list has
     * authorized false without asking the repository, because of the short-circuit &&.
     */
    private fun load(characterId: Long?) = async {
        val target = characterId?.let { RegexScriptTarget.Character(it) } ?: RegexScriptTarget.Global
        setup(
            RegexScriptUiState.Normal(
                scripts = mRepository.getScripts(target),
                target = target,
                characterName = characterId?.let { mCharacterRepository.getCharacterById(it)?.name },
                authorized = characterId != null && mRepository.isAuthorized(characterId),
            ),
        )
    }

    /** Why a draft can't be saved (string id and its argument), or null. */
    private fun validate(script: RegexScript): Pair<Int, String>? = when {
        // The first failing check wins. For depth, a missing min counts as 0 and a missing max as
        // Int.MAX_VALUE. So min 5 with max 3 is refused, but min 5 with no max passes. Only macro
        // mode 0 gets the compile check, which returns the exception message as the argument.
        script.name.isBlank() -> R.string.regex_name_required to ""
        script.scriptRegex.isBlank() -> R.string.regex_find_required to ""
        script.placement.isEmpty() -> R.string.regex_placement_required to ""
        (script.minDepth ?: 0) > (script.maxDepth ?: Int.MAX_VALUE) -> R.string.regex_depth_invalid to ""
        // With macros in the pattern it is only complete once they are filled in.
        script.substituteRegex != 0 -> null
        else -> runCatching { mEngine.compile(script.scriptRegex) }.exceptionOrNull()?.let { R.string.regex_pattern_invalid to it.message.orEmpty() }
    }

    /** Shows [shown] at once, then stores transform(stored list) and shows the saved list. */
    private fun store(shown: RegexScriptUiState.Normal, transform: (List<RegexScript>) -> List<RegexScript>) {
        // The optimistic state goes out before the background write starts.
        setup(shown)
        async {
            // The transform gets the repository's list rather than the shown one, and the result
            // replaces the shown scripts.
            val saved = mRepository.updateScripts(shown.target, transform)
            // Only scripts changes, so an editor or dialog opened while saving stays open.
            updateNormal { it.copy(scripts = saved) }
        }
    }

    /**
     * Reads the state at the moment it runs rather than a captured one. If the screen has left
     * Normal by then, the change is dropped.
     */
    private fun updateNormal(change: (RegexScriptUiState.Normal) -> RegexScriptUiState.Normal) {
        (uiStateFlow.value as? RegexScriptUiState.Normal)?.let { setup(change(it)) }
    }

    private suspend fun report(success: Int, failure: Int, block: suspend () -> Unit) {
        // The toast shows the success or failure string; nothing else of the outcome is kept.
        val ok = runCatching { block() }.isSuccess
        tryEmit(AppViewEvent.PopupToastMessageByResId(if (ok) success else failure))
    }

    private fun newId() = UUID.randomUUID().toString()

    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))
}
