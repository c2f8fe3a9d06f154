package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.groupchat.GroupChatSummaryPromptBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@Suppress("LocalVariableName")
internal inline fun GroupChatSummaryPromptBuilderProvider(
    _component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): GroupChatSummaryPromptBuilder {
    // Scoped components read from their own scope; plain components read from the root scope of
    // the Koin they belong to.
    val scope = if (_component is KoinScopeComponent) _component.scope else _component.getKoin().scopeRegistry.rootScope
    return scope.get<GroupChatSummaryPromptBuilder>(qualifier = qualifier, parameters = parameters)
}
