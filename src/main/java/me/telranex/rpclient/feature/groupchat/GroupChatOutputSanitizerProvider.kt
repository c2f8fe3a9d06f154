/*
 * Resolves the GroupChatOutputSanitizer definition from Koin on behalf of a component, passing any
 * qualifier and parameters through to scope.get.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.groupchat.GroupChatOutputSanitizer
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun GroupChatOutputSanitizerProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): GroupChatOutputSanitizer {
    // Prefer the component's own scope when it is a KoinScopeComponent; plain KoinComponents fall
    // back to the root scope.
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    return scope.get<GroupChatOutputSanitizer>(qualifier = qualifier, parameters = parameters)
}
