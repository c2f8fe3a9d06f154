/*
 * Gets the GroupChatSummaryPromptBuilder from Koin for the given component, resolving in its scope
 * when it has one and in the root scope otherwise.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.groupchat.GroupChatSummaryPromptBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun GroupChatSummaryPromptBuilderProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): GroupChatSummaryPromptBuilder {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // The parameters lambda, if given, is handed to the definition when it builds an instance.
    return scope.get<GroupChatSummaryPromptBuilder>(qualifier = qualifier, parameters = parameters)
}
