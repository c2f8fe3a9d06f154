/*
 * Obtains a GroupChatPromptBuilder from Koin for a component.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.groupchat.GroupChatPromptBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun GroupChatPromptBuilderProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): GroupChatPromptBuilder {
    // The scope chosen here decides which definitions are visible: the component's scope if it has
    // one, else the root scope.
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // A null qualifier asks for the unqualified definition; get throws when none is registered.
    return scope.get<GroupChatPromptBuilder>(qualifier = qualifier, parameters = parameters)
}
