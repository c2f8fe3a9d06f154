/*
 * Supplies the app's current version code for upgrade checks.
 */
package me.telranex.rpclient.libs.upgrade

interface AppVersionCodeProvider {
    fun getVersionCode(): Long
}
