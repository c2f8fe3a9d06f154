package me.telranex.rpclient.feature.worldbookedit.model

/** FollowGlobal stores a token budget of 0; FixedTokens stores the typed number. */
enum class WorldBookBudgetMode {
    FollowGlobal,
    FixedTokens,
}
