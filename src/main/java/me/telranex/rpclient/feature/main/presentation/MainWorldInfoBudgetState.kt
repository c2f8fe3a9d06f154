/*
 * Immutable value holder for a budget percent, a budget cap and an overflow-alert flag.
 */
package me.telranex.rpclient.feature.main.presentation

data class MainWorldInfoBudgetState(
    val budgetPercent: Int,
    val budgetCap: Int,
    val overflowAlert: Boolean,
)
