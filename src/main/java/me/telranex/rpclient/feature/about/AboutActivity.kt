package me.telranex.rpclient.feature.about

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.about.presentation.AboutUiState
import me.telranex.rpclient.feature.about.ui.AboutLayout
import me.telranex.rpclient.libs.core.CoreActivity
import me.telranex.rpclient.libs.utils.copyToClipboard

class AboutActivity : CoreActivity() {
    private val mUiState by lazy {
        AboutUiState(
            packageManager.getPackageInfo(packageName, 0).versionName ?: getString(R.string.unknown_version),
            REPOSITORY_URL,
            REPOSITORY_LABEL,
            CONTACT_EMAIL,
            "$REPOSITORY_URL/issues",
        )
    }

    @Composable
    override fun ViewContent() {
        AboutLayout(
            mUiState,
            ::finish,
            { openUrl("https://play.google.com/store/apps/details?id=$packageName") },
            { openUrl(mUiState.issuesUrl) },
            { openUrl(mUiState.repositoryUrl) },
            { copyToClipboard(mUiState.contactEmail) },
        )
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private companion object {
        const val REPOSITORY_URL = "https://github.com/example-dev/RPClient"
        const val REPOSITORY_LABEL = "example-dev/RPClient"
        const val CONTACT_EMAIL = "developer@example.com"
    }
}
