/*
 * Holds the editor's working copy of one lorebook entry and decides which typed numbers are
 * acceptable. Each required number has a validity flag that the layout turns into an error mark.
 * The optional counts share one rule through the companion, so the layout's blank-allowed inputs
 * and this form agree.
 */
package me.telranex.rpclient.feature.worldbookentryedit.model

/**
 * One `lorebook_entries` row as the editor holds it: numbers as typed text (blank = unset where
 * the column is nullable), position/role/selectiveLogic as their stored codes.
 */
data class WorldBookEntryEditForm(
    val worldBookId: Long,
    val entryId: Long,
    val name: String,
    val primaryKeys: List<String>,
    val secondaryKeys: List<String>,
    val categories: List<String>,
    val content: String,
    val constant: Boolean = false,
    val disabled: Boolean = false,
    val selectiveLogic: Int = 0,
    val position: Int = 0,
    val role: Int = 0,
    val order: String = "100",
    val depth: String = "4",
    val probability: String = "100",
    val scanDepth: String = "",
    val caseSensitive: Boolean? = null,
    val matchWholeWords: Boolean? = null,
    val group: String = "",
    val groupOverride: Boolean = false,
    val groupWeight: String = "100",
    val useGroupScoring: Boolean = false,
    val preventRecursion: Boolean = false,
    val delayUntilRecursion: Boolean = false,
    val sticky: String = "",
    val cooldown: String = "",
    val delay: String = "",
    val ignoreBudget: Boolean = false,
    val outletName: String = "",
    val matchPersonaDescription: Boolean = false,
    val matchCharacterDescription: Boolean = false,
    val matchCharacterPersonality: Boolean = false,
    val matchCharacterDepthPrompt: Boolean = false,
    val matchScenario: Boolean = false,
    val matchCreatorNotes: Boolean = false,
) {
    /**
     * Any whole number passes, negative ones too; the text is trimmed first, so " 12 " is valid
     * while "1.5" and "" are not.
     */
    val orderValid get() = order.trim().toIntOrNull() != null
    /**
     * Depth needs a whole number of 0 or more and probability one in 0..100, and blank fails both:
     * "0" and "100" pass, while a depth of "-1" or a probability of "101" fails.
     */
    val depthValid get() = depth.trim().toIntOrNull()?.let { it >= 0 } == true
    val probabilityValid get() = probability.trim().toIntOrNull()?.let { it in 0..100 } == true

    /** The optional counts that are typed but not a number of 0 or more. */
    val invalidOptionals get() = listOf(scanDepth, groupWeight, sticky, cooldown, delay).filterNot { optionalValid(it) }

    companion object {
        /**
         * Blank means unset and passes; otherwise the trimmed text must be a whole number of 0 or
         * more, so "" and " 3 " pass and "-2" fails.
         */
        fun optionalValid(text: String) = text.isBlank() || text.trim().toIntOrNull()?.let { it >= 0 } == true
    }
}
