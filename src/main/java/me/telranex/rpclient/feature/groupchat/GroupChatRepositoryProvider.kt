/*
 * Resolves the GroupChatRepository from Koin for a component, drawing on the component's own scope
 * when available and the root scope otherwise.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun GroupChatRepositoryProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): GroupChatRepository {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // Qualifier and parameters pass straight to the definition lookup; a missing definition makes
    // get throw.
    return scope.get<GroupChatRepository>(qualifier = qualifier, parameters = parameters)
}
