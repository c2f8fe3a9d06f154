/*
 * Reads the installed app's version code as a long from the package manager, through
 * PackageInfoCompat on every Android version.
 */
package me.telranex.rpclient.libs.upgrade

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The installed package's versionCode.
 */
class AndroidAppVersionCodeProvider(
    private val mContext: Context,
) : AppVersionCodeProvider {
    override fun getVersionCode(): Long =
        PackageInfoCompat.getLongVersionCode(mContext.packageManager.getPackageInfo(mContext.packageName, 0))
}
