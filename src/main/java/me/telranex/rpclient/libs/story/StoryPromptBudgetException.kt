/*
 * Thrown as an IllegalStateException when required story tokens exceed the prompt budget, listing
 * the largest characters' names.
 */
package me.telranex.rpclient.libs.story

class StoryPromptBudgetException(
    val requiredTokens: Int,
    val promptBudget: Int,
    val largestCharacterNames: List<String>,
) : IllegalStateException("Required story context exceeds the provider budget")
