package me.telranex.rpclient.feature.tokenusage

import androidx.activity.ComponentActivity

/** The three producers of viewModels(): 0 the factory, 1 the store, 2 the creation extras. */
internal class ViewModelFactoryProvider(
    private val activity: ComponentActivity,
    private val id: Int,
) : () -> Any {
    override fun invoke(): Any = when (id) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
