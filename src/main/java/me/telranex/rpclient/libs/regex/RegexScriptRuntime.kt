package me.telranex.rpclient.libs.regex

/**
 * Chooses which scripts run on a text and runs them in order; each script that matches is a hit. Display mode also runs scripts
 * placed on Display. A script whose pattern fails is recorded as an error and the rest still run.
 */
class RegexScriptRuntime(private val engine: RegexScriptEngine) {
    fun run(
        text: String,
        scripts: List<ScopedRegexScript>,
        placement: RegexPlacement,
        mode: RegexExecutionMode,
        depth: Int? = null,
        persisted: Boolean = mode == RegexExecutionMode.Direct,
        macros: (String) -> String = { it },
    ): RegexRunResult {
        val hits = mutableListOf<RegexExecutionHit>()
        val errors = mutableListOf<RegexExecutionError>()
        val result = scripts.filter { applies(it.script, placement, mode, depth) }.fold(text) { current, (script, scope) ->
            runCatching { engine.applyOrNull(script, current, macros) }.fold(
                onSuccess = { output ->
                    output?.also { hits += RegexExecutionHit(script.name, scope, placement, mode, persisted, it != current) } ?: current
                },
                onFailure = {
                    errors += RegexExecutionError(script.name, it.message.orEmpty())
                    current
                },
            )
        }
        return RegexRunResult(result, hits, errors)
    }

    private fun applies(script: RegexScript, placement: RegexPlacement, mode: RegexExecutionMode, depth: Int?): Boolean {
        if (script.disabled) return false
        val onDisplay = mode == RegexExecutionMode.Display && RegexPlacement.Display.value in script.placement
        if (placement.value !in script.placement && !onDisplay) return false
        val modeFits = when (mode) {
            RegexExecutionMode.Display -> script.markdownOnly || onDisplay
            RegexExecutionMode.Prompt -> script.promptOnly
            RegexExecutionMode.Direct -> !script.markdownOnly && !script.promptOnly
        }
        // A negative bound (the tavern's -1) means no bound.
        return modeFits && (depth == null ||
            (script.minDepth == null || script.minDepth < 0 || depth >= script.minDepth) &&
            (script.maxDepth == null || script.maxDepth < 0 || depth <= script.maxDepth))
    }
}
