/*
 * Stores the last upgraded version code in AppModel's lastUpgradeVersionCode, reading and writing
 * it directly.
 */
package me.telranex.rpclient.libs.upgrade

import me.telranex.rpclient.libs.AppModel

class AppModelUpgradeVersionStore : UpgradeVersionStore {
    override var lastVersionCode: Long
        get() = AppModel.lastUpgradeVersionCode
        set(value) {
            AppModel.lastUpgradeVersionCode = value
        }
}
