/*
 * Wraps StoryRepository lookup in a no-argument function, so callers can resolve the repository
 * lazily without knowing how Koin is set up.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.room.repository.StoryRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * 解析 StoryRepository：组件自带作用域时从该作用域获取，否则从根作用域获取。
 */
class StoryRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null,
) : () -> StoryRepository {

    /**
     * A fresh lookup happens on each call, and the stored qualifier and parameters are used in
     * both branches.
     */
    override fun invoke(): StoryRepository =
        if (component is KoinScopeComponent) {
            // The smart cast works because component is a private val that cannot change between
            // the check and this call.
            component.scope.get<StoryRepository>(
                qualifier = qualifier,
                parameters = parameters,
            )
        } else {
            // Components without their own scope resolve through their Koin instance.
            component.getKoin().get<StoryRepository>(
                qualifier = qualifier,
                parameters = parameters,
            )
        }
}
