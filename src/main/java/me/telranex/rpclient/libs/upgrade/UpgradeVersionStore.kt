package me.telranex.rpclient.libs.upgrade

/**
 * The version code the upgrade steps last ran for; 0 before any run.
 */
interface UpgradeVersionStore {
    var lastVersionCode: Long
}
