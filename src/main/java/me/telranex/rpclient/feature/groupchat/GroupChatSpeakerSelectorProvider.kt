/*
 * Retrieves the GroupChatSpeakerSelector registered in Koin for a component, with an optional
 * qualifier and definition parameters.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.groupchat.GroupChatSpeakerSelector
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun GroupChatSpeakerSelectorProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): GroupChatSpeakerSelector {
    // KoinScopeComponent instances resolve in their own scope; any other component resolves in the
    // root scope of its Koin instance.
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    return scope.get<GroupChatSpeakerSelector>(qualifier = qualifier, parameters = parameters)
}
