package me.telranex.rpclient.feature.worldbookedit.model

/** The editable part of a world book; entries are saved one by one, not with the form. */
data class WorldBookEditForm(
    val name: String,
    val entries: List<WorldBookEntryListItem>,
    val tokenBudgetMode: WorldBookBudgetMode,
    val tokenBudgetInput: String,
) {
    /** The budget to store (0 = follow global), or null when the fixed value is not a positive number. */
    val resolvedTokenBudget: Int?
        get() = when (tokenBudgetMode) {
            WorldBookBudgetMode.FollowGlobal -> 0
            WorldBookBudgetMode.FixedTokens -> tokenBudgetInput.trim().toIntOrNull()?.takeIf { it > 0 }
        }

    companion object {
        val Empty = WorldBookEditForm("", emptyList(), WorldBookBudgetMode.FollowGlobal, "")
    }
}
