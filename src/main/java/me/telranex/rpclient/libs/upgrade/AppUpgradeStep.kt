package me.telranex.rpclient.libs.upgrade

/**
 * A one-time step that runs on the first start of versionCode or later.
 */
interface AppUpgradeStep {
    val versionCode: Long

    suspend fun upgrade()
}
