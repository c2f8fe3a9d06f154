package me.telranex.rpclient

import android.app.Application
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.upgrade.AppUpgradeManager
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with appModules, then runs the pending upgrade steps once, off the main thread.
 */
class RPClientApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppModel.init(this)
        startKoin {
            androidContext(this@RPClientApp)
            modules(appModules)
        }
        val upgradeManager = get<AppUpgradeManager>()
        // A failed step leaves the stored version as it was, so the steps run again on the next start.
        MainScope().launch(Dispatchers.IO) {
            runCatching { upgradeManager.upgradeIfNeeded() }.onFailure { Log.e("RPClientApp", "Upgrade failed", it) }
        }
    }
}
