/*
 * Appends imported scripts after a target's current scripts through the repository's updateScripts
 * and returns whatever that call returns.
 */
package me.telranex.rpclient.feature.regexscript

import java.util.UUID

import me.telranex.rpclient.libs.regex.RegexScript
import me.telranex.rpclient.libs.regex.RegexScriptTarget

internal class UpdateScriptsAction(
    private val viewModel: RegexScriptViewModel,
    private val target: RegexScriptTarget,
    private val imported: List<RegexScript>,
) {
    suspend operator fun invoke(): List<RegexScript> =
        viewModel.mRepository.updateScripts(target) { current ->
            val currentIds = current.mapTo(HashSet()) { it.id }
            // Imported scripts with a blank or already used id get a fresh random id
            val toAppend = imported.map { script ->
                if (script.id.isBlank() || !currentIds.add(script.id))
                    // Because add also records each kept id, duplicates within the import are
                    // caught too: with current id b and imported ids a, a, the first a is kept and
                    // the second gets a random UUID.
                    script.copy(id = UUID.randomUUID().toString())
                else script
            }
            current + toAppend
        }
}
