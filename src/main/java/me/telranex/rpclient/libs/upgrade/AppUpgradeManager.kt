package me.telranex.rpclient.libs.upgrade

/**
 * Runs the upgrade steps once per version change.
 */
class AppUpgradeManager(
    private val mVersionCodeProvider: AppVersionCodeProvider,
    private val mVersionStore: UpgradeVersionStore,
    private val mSteps: List<AppUpgradeStep>,
) {
    /**
     * Runs, in version order, the steps newer than the stored version and not newer than the app,
     * then stores the app's version. A failing step throws before the version is stored, so the
     * steps run again on the next start.
     */
    suspend fun upgradeIfNeeded() {
        val current = mVersionCodeProvider.getVersionCode()
        val last = mVersionStore.lastVersionCode
        if (current == last) return
        mSteps.filter { it.versionCode > last && it.versionCode <= current }
            .sortedBy { it.versionCode }
            .forEach { it.upgrade() }
        mVersionStore.lastVersionCode = current
    }
}
